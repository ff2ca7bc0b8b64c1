/*
 * Extends the reboundable scroll view with a height cap applied at measure time, a lock that drops
 * scroll position changes, and hooks that report every scroll change and see each touch event
 * before the scroll view does.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Reboundable scroll view with a height cap, a lock that holds the scroll position, and scroll and touch listeners. */
public class MyScrollView extends ReboundableScrollView {
    public interface OnScrollChangeListener {
        void onScrollChange(View v, int l, int t, int oldl, int oldt);
    }

    public interface OnDispatchTouchEventListener {
        boolean onDispatchTouchEvent(MotionEvent ev);
    }

    private OnScrollChangeListener onScrollChangeListener;
    private OnDispatchTouchEventListener onDispatchTouchEventListener;
    /**
     * Negative means no cap; a value of zero or more caps the measured height.
     */
    private int maxHeight = -1;
    /**
     * While true, scrollTo and onOverScrolled do nothing, so the scroll position stays where it
     * was.
     */
    private boolean locked;
    private Object viewClass;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setViewClass(Object viewClass) {
        this.viewClass = viewClass;
    }

    public void lock() {
        locked = true;
    }

    public void unLock() {
        locked = false;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        this.onDispatchTouchEventListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // An unspecified height, or one above the cap, is replaced by AT_MOST cap: a parent
            // offering 800 with a cap of 500 gives at most 500, while 300 passes through
            // unchanged.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (!locked) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (!locked) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is told after the superclass has handled the change, and receives the new
        // and old scroll positions.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A listener that returns true consumes the event, and the scroll view never sees it.
        if (onDispatchTouchEventListener != null && onDispatchTouchEventListener.onDispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
