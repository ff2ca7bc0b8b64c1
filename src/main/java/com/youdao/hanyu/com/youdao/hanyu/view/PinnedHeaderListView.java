/*
 * Keeps one header view that is neither an adapter row nor a child: it is measured and laid out
 * alongside the list and drawn last in dispatchDraw, so it sits over the rows. A caller moves it
 * with setHeaderViewLayout and can read its measured size to work out the position.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/** ListView that draws a header view pinned over its top; the scroll listener moves it with setHeaderViewLayout. */
public class PinnedHeaderListView extends ListView {
    private View headerView;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            // The header is measured through measureChild, which reads its LayoutParams, so it
            // gets a full-width, wrap-height set when it has none.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerView = view;
        requestLayout();
    }

    public int getHeaderViewWidth() {
        // Zero before a header is set; the measured size is known only after the next measure
        // pass.
        return headerView == null ? 0 : headerView.getMeasuredWidth();
    }

    public int getHeaderViewHeight() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    public void setHeaderViewLayout(int left, int top, int right, int bottom) {
        if (headerView != null) {
            headerView.layout(left, top, right, bottom);
            // Invalidate is needed because the header is drawn by this list, not by itself as a
            // child.
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // Each layout pass puts the header back at the top left, undoing any earlier
            // setHeaderViewLayout until it is called again.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null) {
            // Drawn after the rows so the header covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
