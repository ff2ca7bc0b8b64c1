/*
 * Lays out its children in rows across its width. A single child is centred; several children flow
 * left to right from 5% of the width, each starting on the next boundary of a three-column grid
 * and wrapping to a new row when it would pass the right edge. onMeasure and onLayout share doUI,
 * which measures every child at its natural size and then either sets the total height or
 * positions the children.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DetailPhoneBox extends ViewGroup{
    public DetailPhoneBox(Context context) {
        super(context);
    }

    public DetailPhoneBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        doUI(false, true, r-l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        doUI(true, false, measuredWidth);
    }

    private void doUI(boolean isMeasure, boolean isLayout, int width) {
        int currentX = (int) (width*0.05);
        int currentY = 0;
        int count = getChildCount();
        if (count == 0){
            if (isMeasure){
                setMeasuredDimension(width,0);
            }
            return;
        }else if (getChildCount() == 1){
            View child = getChildAt(0);
            // A spec of 0 means UNSPECIFIED with size 0, so the child reports its natural size.
            child.measure(0, 0);
            int childMeasuredWidth = child.getMeasuredWidth();
            int childMeasuredHeight = child.getMeasuredHeight();
            int left = (width-childMeasuredWidth)/2;
            int top = 0;
            int right = left +childMeasuredWidth;
            int bottom = 0 + childMeasuredHeight;
            if (isLayout){
                child.layout(left, top,right, bottom);
            }
            if (isMeasure){
                setMeasuredDimension(width,childMeasuredHeight);
            }
            return;
        }
        // Kept at least 1 so the alignment loop below always advances.
        int childMaxWidth = Math.max(1, (int) (width*0.95/3));
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(0, 0);
            int childMeasuredWidth = child.getMeasuredWidth();
            int childMeasuredHeight = child.getMeasuredHeight();
            if (currentX + childMeasuredWidth > width){
                currentX = (int) (width*0.05);
                currentY += maxHeight;
                maxHeight = 0;
            }
            int left = currentX;
            int top = currentY;
            int right = left +childMeasuredWidth;
            int bottom = top + childMeasuredHeight;
            if (isLayout){
                child.layout(left, top,right, bottom);
            }
            if (maxHeight < childMeasuredHeight){
                maxHeight = childMeasuredHeight;
            }

            // 下一个子View对齐到列宽的整数倍位置
            while(currentX < right){
                currentX +=childMaxWidth;
            }
        }
        // Adds the last row, so the measured height is the sum of the tallest child in each row.
        currentY += maxHeight;
        if (isMeasure){
            setMeasuredDimension(width,currentY);
        }


    }
}
