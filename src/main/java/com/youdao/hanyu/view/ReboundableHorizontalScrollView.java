/*
 * Gives a horizontal scroll view a rubber-band pull at its scroll edges, and snaps the content
 * back when the finger lifts. The view needs exactly one child after inflation, otherwise it
 * scrolls normally. On touch-down, dispatchTouchEvent saves the child's layout bounds and checks
 * which edges allow pulling. On move, it shifts the child by a fraction of the finger's travel
 * from those bounds and reports the offset to the listener. On release, it puts the bounds back
 * and plays a slide-back animation; every event still reaches the superclass afterwards.
 */
package com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

/**
 * 
 * 说明：一个自带回弹效果的HorizontalScrollView
 */
public class ReboundableHorizontalScrollView extends HorizontalScrollView {
    
    /**
     * Scales finger travel into child shift, e.g. a 100 px drag moves the child 30 px.
     */
    private static final float MoveFactor = 0.3f;
    private static final int AnimTime = 300;
    private View contentView;
    /**
     * Child bounds saved at touch-down; every move offsets from them and release restores them.
     */
    private Rect originalRect = new Rect();
    private boolean canPullRight = false;
    private boolean canPullLeft = false;
    private boolean isMoved = false;
    private float startX;
    private OnOverScrollListener onOverScrollListener;
    
    public ReboundableHorizontalScrollView(Context context) {
        super(context);
        // Turns off the built-in edge glow, so only the rebound shows at the edges.
        setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
    }
    
    public ReboundableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
    }
    
    protected void onFinishInflate() {
        // With zero or several children contentView stays null, and dispatchTouchEvent then only
        // forwards events.
        if (getChildCount() == 1) {
            contentView = getChildAt(0);
        }
        super.onFinishInflate();
    }
    
    public void setOnOverScrollListener(OnOverScrollListener onOverScrollListener) {
        this.onOverScrollListener = onOverScrollListener;
    }
    
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                canPullRight = isCanPullRight();
                canPullLeft = isCanPullLeft();
                startX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPullRight || canPullLeft) {
                    boolean shouldMove = false;
                    final float nowX = ev.getX();
                    final int deltaX = (int) (nowX - startX);
                    
                    // When both edges allow pulling (e.g. content narrower than the view at
                    // scrollX 0), a drag in either direction moves the child.
                    if (canPullRight && deltaX > 0 || canPullLeft && deltaX < 0 || canPullLeft && canPullRight) shouldMove = true;
                    if (shouldMove) {
                        // The int cast truncates toward zero, e.g. deltaX -7 gives -2.1, then -2.
                        int offset = (int) (deltaX * MoveFactor);
                        contentView.layout(originalRect.left + offset, originalRect.top, originalRect.right + offset, originalRect.bottom);
                        isMoved = true;
                        if (onOverScrollListener != null) {
                            onOverScrollListener.overScroll(offset);
                        }
                    }
                } else {
                    // Until an edge is reached, the start point and edge flags are re-taken on
                    // each move, so drag distance counts from where pulling became possible.
                    startX = ev.getX();
                    canPullRight = isCanPullRight();
                    canPullLeft = isCanPullLeft();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMoved) {
                    // The animation's x deltas come from the shifted left and the saved left; the
                    // layout is then reset at once to the saved rect.
                    TranslateAnimation anim = new TranslateAnimation(contentView.getLeft(), originalRect.left, 0, 0);
                    anim.setDuration(AnimTime);
                    anim.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
                    contentView.startAnimation(anim);
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    // Clears the flags so the next gesture starts from a fresh touch-down check.
                    canPullRight = false;
                    canPullLeft = false;
                    isMoved = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * 说明：子view是否离“右”移动
     */
    private boolean isCanPullRight() {
        // True at scrollX 0, or when the visible right edge lies past the content width.
        if (getScrollX() == 0 || contentView.getWidth() < getWidth() + getScrollX()) {
            return true;
        } else return false;
    }
    
    /**
     * 说明：子view是否离“左”移动
     */
    private boolean isCanPullLeft() {
        // True once scrolled to the end, e.g. content 1000, view 400, scrollX 600 gives 1000 <=
        // 1000.
        if (contentView.getWidth() <= getWidth() + getScrollX()) {
            return true;
        } else return false;
    }
    
    public interface OnOverScrollListener {
        
        /**
         * Receives the child's shift in pixels, positive while dragging right.
         */
        void overScroll(int x);
        
    }
}
