/*
 * Lays out children two to a row. Each child starts either at the left padding or at the middle of
 * the content width, and a row ends once a child extends past that middle. The same routine serves
 * measuring and layout. The height is the sum of the row heights plus the top and bottom padding.
 */
package com.youdao.hanyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DetailTypoBox extends ViewGroup {

    public DetailTypoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailTypoBox(Context context) {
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
        int l = this.getPaddingLeft(), t = this.getPaddingTop();
        int l2 = this.getPaddingLeft() + ((wrap - this.getPaddingLeft() - this.getPaddingRight()) / 2);

        int h = 0;
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            child.measure(0, 0);
            int w = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();

            int childL = l, childT = t;
            int childR = childL + w, childB = t + childH;
            if (isLayout)
                child.layout(childL, childT, childR, childB);

            l = childR;
            if (h < childH)
                h = childH;

            // A child ending past the midpoint closes the row; otherwise the next child starts at
            // the midpoint. A child placed at the midpoint always ends past it, so it always
            // closes the row.
            if (l > l2) {
                l = this.getPaddingLeft();
                t = t + h;
                h = 0;
            } else {
                l = l2;
            }
        }

        if (isMeasure)
            this.setMeasuredDimension(wrap, t + h + this.getPaddingBottom());
    }
}
