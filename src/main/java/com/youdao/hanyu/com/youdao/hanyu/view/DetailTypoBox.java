/*
 * Lays out its children in two columns, left to right and top to bottom, inside the padding.
 * onMeasure and onLayout both run the same doUI pass, so the rows counted for the height are the
 * rows used for placement. Each child starts at the current x. If its right edge passes the middle
 * of the content area, the next child wraps to a new row; otherwise the next child moves to the
 * middle column.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DetailTypoBox extends ViewGroup{

    public DetailTypoBox(Context context) {
        super(context);
    }

    public DetailTypoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout repeats the measuring pass with the final width so child positions match the
        // height already reported.
        doUI(false, true, r - l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width size is read; the height comes from the rows, whatever heightMeasureSpec
        // asked for.
        doUI(true, false, width);
    }

    private void doUI(boolean isMeasure, boolean isLayout, int width){
        int l = getPaddingLeft();
        int t = getPaddingTop();
        // Left edge of the second column, the middle of the content area: width 400 with padding
        // 20 on each side gives 20 + 360 / 2 = 200.
        int Ceil_l = getPaddingLeft()
                + (width - getPaddingLeft() - getPaddingRight()) / 2;
        int perRaw_MaxName_MaxY = 0;
        for (int q = 0; q < getChildCount(); q++) {
            View v = getChildAt(q);
            // A spec of 0 is UNSPECIFIED with size 0, so each child takes its natural size
            // whatever the box width.
            v.measure(0, 0);
            int v_width = v.getMeasuredWidth();
            int v_height = v.getMeasuredHeight();

            int bbb_l = l;
            int bbb_t = t;
            int bbb_r = bbb_l + v_width;
            int bbb_b = bbb_t + v_height;

            if (isLayout) {
                v.layout(bbb_l, bbb_t, bbb_r, bbb_b);
            }

            l = bbb_r;

            // Row height is the tallest child seen in the current row.
            perRaw_MaxName_MaxY = perRaw_MaxName_MaxY < v_height ? v_height
                    : perRaw_MaxName_MaxY;

            // With Ceil_l 200: a child 150 wide at x 0 ends at 150, so the next goes to x 200. A
            // child ending at 300 wraps, and t grows by the row height. A first child 250 wide
            // wraps at once and sits alone in its row.
            if (l > Ceil_l) {
                l = getPaddingLeft();
                t = t + perRaw_MaxName_MaxY;
                perRaw_MaxName_MaxY = 0;
            } else {
                l = Ceil_l;
            }
        }

        if (isMeasure) {
            // If the last row did not wrap, its height is still in perRaw_MaxName_MaxY and is
            // added here; a wrapped row was already added to t.
            setMeasuredDimension(width, t + perRaw_MaxName_MaxY
                    + getPaddingBottom());
        }
    }
}
