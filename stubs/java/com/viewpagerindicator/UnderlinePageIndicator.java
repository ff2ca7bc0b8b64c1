// Stand-in for ViewPagerIndicator's UnderlinePageIndicator (an apklib, not usable from Maven): a bar under the current page.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private boolean fades = true;
    private int current;
    private float offset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff33b5e5);
    }

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            // The bar vanishes in one step; the library's indicator lowers its alpha gradually
            // over a set fade length.
            paint.setAlpha(0);
            invalidate();
        }
    };

    public void setFades(boolean fades) {
        this.fades = fades;
        removeCallbacks(fadeOut);
        paint.setAlpha(255);
        invalidate();
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager view) {
        if (pager != null) pager.removeOnPageChangeListener(this);
        // Unlike the library, which throws IllegalStateException for a pager with no adapter, this
        // accepts one and draws nothing until an adapter is set.
        pager = view;
        current = view.getCurrentItem();
        view.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        current = position;
        offset = positionOffset;
        removeCallbacks(fadeOut);
        paint.setAlpha(255);
        invalidate();
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        offset = 0;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (fades && state == ViewPager.SCROLL_STATE_IDLE) postDelayed(fadeOut, 400);
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || pager.getAdapter() == null) return;
        int count = pager.getAdapter().getCount();
        if (count == 0) return;
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + width * (current + offset);
        canvas.drawRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom(), paint);
    }
}
