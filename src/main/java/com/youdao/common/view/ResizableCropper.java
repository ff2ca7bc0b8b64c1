/*
 * Lets the user widen or narrow this view by dragging near either edge. A touch within hotPotW
 * pixels of the left or right edge starts a resize. Each following move sets the layout width from
 * the drag distance, clamps it between minWidth and maxWidth, and notifies the callback. If
 * maxWidth was not set beforehand, it is taken from the parent's inner width on the first touch.
 */
package com.youdao.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可调整大小的截图窗口
 */
public class ResizableCropper extends View {
    private static final float hotPotW = 80;
    private OnResizeCallback onResizeCallback;
    private Integer maxWidth;
    private Integer minWidth = 160;
    private boolean isResizing;
    private boolean isStartLeft;

    public ResizableCropper(Context context) {
        super(context);
    }

    public ResizableCropper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableCropper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // setWidth compares against maxWidth, so it must be set, here or via setMaxWidth,
                // before any width change.
                if(maxWidth == null){
                    View parent = (View) getParent();
                    maxWidth = parent.getWidth();
                    maxWidth -= parent.getPaddingLeft();
                    maxWidth -= parent.getPaddingRight();
                }

                // Touches between the two edge zones start no resize.
                if(event.getX() < hotPotW){//左边
                    isResizing = true;
                    isStartLeft = true;
                }else if (event.getX() > getWidth() - hotPotW){//右边
                    isResizing = true;
                    isStartLeft = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(isResizing){
                    if(isStartLeft){
                        // Event x is relative to the view, so dragging left past the left edge
                        // gives a negative x: x=-10 adds 20 to the width, while x=10 removes 20.
                        float changed = -event.getX();
                        setWidth( (int) (getWidth() + changed * 2) );
                    }else{
                        // Distance past the right edge, doubled: a width of 300 and x=315 gives
                        // 330.
                        float changed = event.getX() - getWidth();
                        setWidth( (int) (getWidth() + changed * 2) );
                    }
                    if(onResizeCallback!=null)
                        onResizeCallback.resize(this);
                }
                break;
            // Any other action, including up and cancel, ends the resize.
            default:
                isResizing = false;
                break;
        }
        // Always consuming the event keeps move events coming to this view.
        return true;
    }

    public void setMaxWidth(Integer maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMinWidth(Integer minWidth) {
        this.minWidth = minWidth;
    }

    public void setOnResizeCallback(OnResizeCallback onResizeCallback) {
        this.onResizeCallback = onResizeCallback;
    }

    public void setWidth(int width){
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The minimum is applied last, so it wins when minWidth exceeds maxWidth: with max 100 and
        // min 160 the width becomes 160.
        if(width > maxWidth)
            width = maxWidth;
        if(width < minWidth)
            width = minWidth;
        layoutParams.width = width;
        setLayoutParams(layoutParams);
    }


    public interface OnResizeCallback{
        public void resize(View view);
    }
}
