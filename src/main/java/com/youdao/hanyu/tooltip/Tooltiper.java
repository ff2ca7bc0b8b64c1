package com.youdao.hanyu.tooltip;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youdao.hanyu.R;

/** Shows a content view in a layer over a container, beside a rectangle on screen, with an arrow pointing at it. */
public class Tooltiper {
    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;

    private final FrameLayout layer;
    private final Arrow arrow;
    private View cnt;
    private ViewGroup container;
    private int align = ALIGN_CENTER;
    private boolean dismissOnTouchOutSide;

    public Tooltiper(Activity activity) {
        layer = new FrameLayout(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                // the touch is not consumed, so the views under the layer still get it
                if (e.getAction() == MotionEvent.ACTION_DOWN && dismissOnTouchOutSide && !onCnt(e)) {
                    dismiss();
                }
                return false;
            }
        };
        layer.setVisibility(View.GONE);
        arrow = new Arrow(activity);
        layer.addView(arrow, new FrameLayout.LayoutParams(arrow.size * 2, arrow.size));
    }

    public void setCnt(View cnt) {
        if (this.cnt != null) {
            layer.removeView(this.cnt);
        }
        this.cnt = cnt;
        ViewGroup.LayoutParams lp = cnt.getLayoutParams();
        layer.addView(cnt, lp != null ? new FrameLayout.LayoutParams(lp)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setDismissOnTouchOutSide(boolean dismiss) {
        this.dismissOnTouchOutSide = dismiss;
    }

    public void attachTo(ViewGroup container) {
        if (layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        this.container = container;
        container.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the content under the rectangle (screen coordinates), or over it when there is more room above. */
    public void showAsVerticalArrow(Rect target) {
        int[] at = new int[2];
        container.getLocationOnScreen(at);
        int width = container.getWidth();
        int height = container.getHeight();
        ViewGroup.LayoutParams lp = cnt.getLayoutParams();
        cnt.measure(lp.width > 0 ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        int cntWidth = cnt.getMeasuredWidth();
        int cntHeight = cnt.getMeasuredHeight();
        int centerX = target.centerX() - at[0];
        int top = target.top - at[1];
        int bottom = target.bottom - at[1];
        int left = align == ALIGN_CENTER ? centerX - cntWidth / 2 : target.left - at[0];
        left = Math.max(0, Math.min(left, width - cntWidth));
        boolean below = height - bottom >= top;
        cnt.setX(left);
        cnt.setY(below ? bottom + arrow.size : top - arrow.size - cntHeight);
        arrow.pointsUp = below;
        arrow.setX(centerX - arrow.size);
        arrow.setY(below ? bottom : top - arrow.size);
        arrow.invalidate();
        layer.setVisibility(View.VISIBLE);
        layer.bringToFront();
    }

    public void dismiss() {
        layer.setVisibility(View.GONE);
    }

    private boolean onCnt(MotionEvent e) {
        return cnt != null && e.getX() >= cnt.getX() && e.getX() < cnt.getX() + cnt.getWidth()
                && e.getY() >= cnt.getY() && e.getY() < cnt.getY() + cnt.getHeight();
    }

    private static class Arrow extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int size;
        boolean pointsUp;

        Arrow(Activity activity) {
            super(activity);
            size = (int) (8 * activity.getResources().getDisplayMetrics().density);
            paint.setColor(ContextCompat.getColor(activity, R.color.tooltip_background));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.moveTo(size, pointsUp ? 0 : size);
            path.lineTo(0, pointsUp ? size : 0);
            path.lineTo(size * 2, pointsUp ? size : 0);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
