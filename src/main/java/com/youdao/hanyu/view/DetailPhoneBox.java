/*
 * A ViewGroup that uses one shared routine for measuring and for layout. A single child is
 * centered horizontally. Two or more children go in rows that start 5% in from the left, on
 * columns each a third of 95% of the width, and a new row starts when a child would pass the right
 * edge. Children are measured unconstrained, so their preferred sizes decide placement. The box
 * takes the whole given width and the total height of its rows.
 */
package com.youdao.hanyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DetailPhoneBox extends ViewGroup {

    public DetailPhoneBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailPhoneBox(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        doUI(false, true, r - l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int warp = MeasureSpec.getSize(widthMeasureSpec);
        doUI(true, false, warp);
    }

    private void doUI(boolean isMeasure, boolean isLayout, int wrap) {
        // 5% left inset: with a width of 400, l starts at 20.
        int l = (int) (wrap * 0.05);
        int t = 0;

        int childCnt = getChildCount();
        if (childCnt == 0) {
            if (isMeasure) {
                this.setMeasuredDimension(wrap, 0);
            }
        } else if (this.getChildCount() == 1) {
            View child = this.getChildAt(0);
            // A spec of 0 is UNSPECIFIED, so the child takes its natural size.
            child.measure(0, 0);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int childL = (wrap - w) / 2;
            int childT = t;
            int childR = childL + w;
            int childB = t + h;

            if (isLayout) {
                child.layout(childL, childT, childR, childB);
            }

            if (isMeasure) {
                this.setMeasuredDimension(wrap, h);
            }
        } else {
            // Column step: a width of 400 gives 380 / 3 = 126.
            int w = (int) ((wrap * 0.95) / 3);
            int h = 0;
            int childH = 0;
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                child.measure(0, 0);
                int childW = child.getMeasuredWidth();
                childH = child.getMeasuredHeight();

                if (l + childW > wrap) {
                    l = (int) (wrap * 0.05);
                    t = t + h;
                    h = 0;
                }

                int childL = l;
                int childT = t;
                int childR = childL + childW;
                int childB = t + childH;

                if (isLayout) {
                    child.layout(childL, childT, childR, childB);
                }

                if (h < childH)
                    h = childH;

                // advance to the next column that starts after this child
                while (w > 0 && childR > l) {
                    // Jumps by whole columns until l passes the child's right edge, so a wide
                    // child spans several columns. For example, l = 20 and childR = 200 with step
                    // 126 go to 146, then 272. The w > 0 check keeps a zero step from looping
                    // forever.
                    l = l + w;
                }
            }

            t = t + h;

            if (isMeasure) {
                this.setMeasuredDimension(wrap, t);
            }
        }
    }
}
