/*
 * Shows a tooltip in a full-size FrameLayout layer added to a container. The layer holds the
 * content view and an Arrow. Call setCnt and attachTo before either show method, and only after
 * the container is laid out, because its size and screen position are read then. Each show
 * converts the target's screen rectangle into container coordinates, measures the content, keeps
 * it inside the container, and puts it on the side with more room. The arrow is placed against the
 * target's edge. The layer stays GONE until shown, and dismiss() only hides it.
 */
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
    /**
     * ALIGN_CENTER centres the content on the target. ALIGN_START lines up its left edge (vertical
     * mode) or top edge (horizontal mode) with the target's.
     */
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
        // The layer is hidden until a show call, so it neither draws nor takes touches before
        // then.
        layer.setVisibility(View.GONE);
        arrow = new Arrow(activity);
        // The arrow is added once and only repositioned later. point() relies on the layout params
        // given here.
        layer.addView(arrow, new FrameLayout.LayoutParams(arrow.size * 2, arrow.size));
    }

    public void setCnt(View cnt) {
        // Replacing the content removes the old view, so the layer holds at most one.
        if (this.cnt != null) {
            layer.removeView(this.cnt);
        }
        this.cnt = cnt;
        // The content's own width and height are kept. measureCnt uses an explicit width exactly.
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
        // Attaching again moves the layer out of its previous parent.
        if (layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        this.container = container;
        container.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the content under the rectangle (screen coordinates), or over it when there is more room above. */
    public void showAsVerticalArrow(Rect target) {
        int[] at = measureCnt();
        int width = container.getWidth();
        int height = container.getHeight();
        int cntWidth = cnt.getMeasuredWidth();
        int cntHeight = cnt.getMeasuredHeight();
        int centerX = target.centerX() - at[0];
        int top = target.top - at[1];
        int bottom = target.bottom - at[1];
        // Example: container at screen (0, 100), 1080×1800; target (500, 400)–(600, 450); content
        // 300×200. That gives centerX 550, top 300, bottom 350, and left 400 after clamping to
        // 0..780.
        int left = align == ALIGN_CENTER ? centerX - cntWidth / 2 : target.left - at[0];
        left = Math.max(0, Math.min(left, width - cntWidth));
        // Ties go below. In the example 1450 ≥ 300, so the content goes at y 366 with a 16 px
        // arrow, and the arrow at (534, 350).
        boolean below = height - bottom >= top;
        cnt.setX(left);
        cnt.setY(below ? bottom + arrow.size : top - arrow.size - cntHeight);
        arrow.point(below ? Arrow.UP : Arrow.DOWN);
        // The arrow is centred on the target and not clamped. It keeps pointing at the target even
        // when clamping shifted the content.
        arrow.setX(centerX - arrow.size);
        arrow.setY(below ? bottom : top - arrow.size);
        show();
    }

    /** Shows the content right of the rectangle (screen coordinates), or left of it when there is more room on the left. */
    public void showAsHorizontalArrow(Rect target) {
        int[] at = measureCnt();
        int width = container.getWidth();
        int height = container.getHeight();
        int cntWidth = cnt.getMeasuredWidth();
        int cntHeight = cnt.getMeasuredHeight();
        int centerY = target.centerY() - at[1];
        int left = target.left - at[0];
        int right = target.right - at[0];
        int top = align == ALIGN_CENTER ? centerY - cntHeight / 2 : target.top - at[1];
        top = Math.max(0, Math.min(top, height - cntHeight));
        // Ties go to the right. The arrow's y is centred on the target in the same way.
        boolean onRight = width - right >= left;
        cnt.setX(onRight ? right + arrow.size : left - arrow.size - cntWidth);
        cnt.setY(top);
        arrow.point(onRight ? Arrow.LEFT : Arrow.RIGHT);
        arrow.setX(onRight ? right : left - arrow.size);
        arrow.setY(centerY - arrow.size);
        show();
    }

    // measures the content within the container and returns the container's place on screen
    private int[] measureCnt() {
        int[] at = new int[2];
        container.getLocationOnScreen(at);
        ViewGroup.LayoutParams lp = cnt.getLayoutParams();
        // Only a positive width is used exactly. WRAP_CONTENT and MATCH_PARENT are negative, so
        // the content is measured up to the container's width. The height is always capped by the
        // container's height.
        cnt.measure(lp.width > 0 ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(container.getHeight(), View.MeasureSpec.AT_MOST));
        return at;
    }

    private void show() {
        // The arrow is redrawn because its direction may have changed.
        arrow.invalidate();
        layer.setVisibility(View.VISIBLE);
        // The layer is brought above views added to the container after it.
        layer.bringToFront();
    }

    public void dismiss() {
        layer.setVisibility(View.GONE);
    }

    private boolean onCnt(MotionEvent e) {
        // The layer fills the container, so the event coordinates and the content's x and y are in
        // the same space.
        return cnt != null && e.getX() >= cnt.getX() && e.getX() < cnt.getX() + cnt.getWidth()
                && e.getY() >= cnt.getY() && e.getY() < cnt.getY() + cnt.getHeight();
    }

    private static class Arrow extends View {
        static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The arrow's short side is 8 dp. Its long side is twice that.
         */
        final int size;
        int direction;

        Arrow(Activity activity) {
            super(activity);
            size = (int) (8 * activity.getResources().getDisplayMetrics().density);
            paint.setColor(ContextCompat.getColor(activity, R.color.tooltip_background));
        }

        // an up or down arrow is 2 size wide and size high, a left or right one size wide and 2 size high
        void point(int direction) {
            this.direction = direction;
            // The arrow was added to the layer in the constructor, so its layout params exist
            // here.
            ViewGroup.LayoutParams lp = getLayoutParams();
            boolean vertical = direction == UP || direction == DOWN;
            lp.width = vertical ? size * 2 : size;
            lp.height = vertical ? size : size * 2;
            setLayoutParams(lp);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // An up arrow has its tip at (size, 0) and its base from (0, size) to (2 size, size).
            // A down arrow mirrors this vertically.
            Path path = new Path();
            if (direction == UP || direction == DOWN) {
                boolean up = direction == UP;
                path.moveTo(size, up ? 0 : size);
                path.lineTo(0, up ? size : 0);
                path.lineTo(size * 2, up ? size : 0);
            } else {
                boolean left = direction == LEFT;
                // A left arrow has its tip at (0, size) and its base along x = size. A right arrow
                // mirrors it.
                path.moveTo(left ? 0 : size, size);
                path.lineTo(left ? size : 0, 0);
                path.lineTo(left ? size : 0, size * 2);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
