/*
 * Lets the user resize a view's width by dragging near either of its edges. A touch-down within 80
 * px of the left or right edge starts resizing. Each move then changes the width by twice the
 * distance the finger has passed that edge, and notifies the callback. setWidth keeps the result
 * between minWidth and maxWidth and stores it in the layout params.
 */
package com.youdao.hanyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ResizableCropper extends View {
    
    private static final float hotPotW = 80;
    private boolean isResizing;
    private boolean isStartLeft;
    /**
     * Null until setMaxWidth is called or the first touch-down reads it from the parent's width
     * minus its horizontal padding.
     */
    private Integer maxWidth;
    private Integer minWidth = 160;
    private OnResizeCallback onResizeCallback;
    
    public ResizableCropper(Context context) {
        super(context);
    }
    
    public ResizableCropper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ResizableCropper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (maxWidth == null) {
                    View parent = (View) getParent();
                    maxWidth = parent.getWidth();
                    maxWidth -= parent.getPaddingLeft();
                    maxWidth -= parent.getPaddingRight();
                }
                // A touch between the two edge zones starts no resize.
                if (event.getX() < hotPotW) {
                    isResizing = true;
                    isStartLeft = true;
                } else if (event.getX() > getWidth() - hotPotW) {
                    isResizing = true;
                    isStartLeft = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isResizing) {
                    if (isStartLeft) {
                        // x is relative to the view, so dragging past the left edge gives a
                        // negative x, e.g. x -10 widens the view by 20.
                        float changed = -event.getX();
                        setWidth((int) (getWidth() + 2 * changed));
                    } else {
                        // Past the right edge, e.g. x = width + 15, the view widens by 30; moving
                        // inward shrinks it.
                        float changed = event.getX() - getWidth();
                        setWidth((int) (getWidth() + 2 * changed));
                    }
                    if (onResizeCallback != null) onResizeCallback.resize(this);
                }
                break;
            default:
                // Up, cancel and any other action end the resize.
                isResizing = false;
                break;
        }
        // Every event is consumed, so move events keep arriving after the down.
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
    
    public void setWidth(int width) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // maxWidth must already be set, since it is unboxed here. The max check runs first, so if
        // minWidth exceeds maxWidth, minWidth wins.
        if (width > maxWidth) width = maxWidth;
        if (width < minWidth) width = minWidth;
        layoutParams.width = width;
        setLayoutParams(layoutParams);
    }
    
    public interface OnResizeCallback {
        
        void resize(View view);
        
    }
    
}
