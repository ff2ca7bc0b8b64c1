/*
 * Holds two rectangles in view pixels: bounds, where the image is drawn, and crop, the window. A
 * touch down records what it grabbed as edge bits or MOVE; each move applies the finger's change
 * since the last event, and a resize is kept only if the window stays inside bounds and above the
 * minimum size. Any change to bounds or to the aspect settings puts the window back in its default
 * place.
 */
package com.youdao.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The crop window over the image: a frame dragged by its edges and corners, or moved from inside, kept on the image. */
public class CropOverlayView extends View {
    public interface OnFirstTouchListener {
        void onFirstTouch();
    }

    /**
     * Edges are bits so a corner is two of them, e.g. LEFT|TOP is 3; MOVE is only ever used alone.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final RectF bounds = new RectF();
    private final RectF crop = new RectF();
    private final Paint dim = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minSize;
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    private OnFirstTouchListener onFirstTouchListener;
    private boolean touched;
    private int grabbed;
    private float lastX, lastY;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Both are in dp, e.g. 48px and 80px at density 2.
        touchRadius = 24 * density;
        minSize = 40 * density;
        dim.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * density);
    }

    public void setOnFirstTouchListener(OnFirstTouchListener listener) {
        this.onFirstTouchListener = listener;
    }

    /** The area the image takes in this view; the crop window is reset inside it. */
    public void setBitmapRect(RectF rect) {
        bounds.set(rect);
        resetCropWindow();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCropWindow();
    }

    public void setAspectRatio(int x, int y) {
        // Non-positive sides are ignored and the old ratio stays, keeping the aspect divisions
        // away from zero.
        if (x > 0 && y > 0) {
            aspectX = x;
            aspectY = y;
            resetCropWindow();
        }
    }

    public RectF getCropRect() {
        return new RectF(crop);
    }

    private void resetCropWindow() {
        // The window starts centred at 80% of the image; with a fixed ratio the side that is too
        // long shrinks, e.g. bounds 1000x500 at 1:1 give 800x400, then 400x400.
        float w = bounds.width() * 0.8f;
        float h = bounds.height() * 0.8f;
        if (fixedAspectRatio) {
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        crop.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Top and bottom strips span the full width, left and right ones only the window's height,
        // so no area is dimmed twice.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, crop.top, dim);
        canvas.drawRect(bounds.left, crop.bottom, bounds.right, bounds.bottom, dim);
        canvas.drawRect(bounds.left, crop.top, crop.left, crop.bottom, dim);
        canvas.drawRect(crop.right, crop.top, bounds.right, crop.bottom, dim);
        canvas.drawRect(crop, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Fires once in the view's life, on the first touch down, even when that touch
                // misses the window.
                if (!touched) {
                    touched = true;
                    if (onFirstTouchListener != null) {
                        onFirstTouchListener.onFirstTouch();
                    }
                }
                grabbed = grab(x, y);
                lastX = x;
                lastY = y;
                // Returning false when nothing is grabbed means the view receives no further
                // events of that gesture.
                return grabbed != 0;
            case MotionEvent.ACTION_MOVE:
                if (grabbed != 0) {
                    drag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                grabbed = 0;
                return true;
        }
        return false;
    }

    private int grab(float x, float y) {
        int edges = 0;
        boolean inY = y > crop.top - touchRadius && y < crop.bottom + touchRadius;
        boolean inX = x > crop.left - touchRadius && x < crop.right + touchRadius;
        // Left is tried before right and top before bottom, so on a window narrower than two touch
        // radii the left or top edge wins.
        if (inY && Math.abs(x - crop.left) < touchRadius) edges |= LEFT;
        else if (inY && Math.abs(x - crop.right) < touchRadius) edges |= RIGHT;
        if (inX && Math.abs(y - crop.top) < touchRadius) edges |= TOP;
        else if (inX && Math.abs(y - crop.bottom) < touchRadius) edges |= BOTTOM;
        if (edges == 0 && crop.contains(x, y)) edges = MOVE;
        return edges;
    }

    private void drag(float dx, float dy) {
        if (grabbed == MOVE) {
            // Moving clamps the offset rather than rejecting it, e.g. crop.left 100, bounds.left 0
            // and dx -150 move the window by only -100.
            dx = Math.max(bounds.left - crop.left, Math.min(dx, bounds.right - crop.right));
            dy = Math.max(bounds.top - crop.top, Math.min(dy, bounds.bottom - crop.bottom));
            crop.offset(dx, dy);
            return;
        }
        RectF next = new RectF(crop);
        if ((grabbed & LEFT) != 0) next.left += dx;
        if ((grabbed & RIGHT) != 0) next.right += dx;
        if ((grabbed & TOP) != 0) next.top += dy;
        if ((grabbed & BOTTOM) != 0) next.bottom += dy;
        if (fixedAspectRatio) {
            // the width leads when a side edge is held; the opposite edge stays put
            if ((grabbed & (LEFT | RIGHT)) != 0) {
                float h = next.width() * aspectY / aspectX;
                if ((grabbed & TOP) != 0) next.top = next.bottom - h;
                else next.bottom = next.top + h;
            } else {
                // With only top or bottom held, the height leads and the right edge follows while
                // the left stays put.
                next.right = next.left + next.height() * aspectX / aspectY;
            }
        }
        // A rejected step leaves the window unchanged while lastX and lastY still advance, so
        // motion past a limit is not carried over.
        if (next.width() >= minSize && next.height() >= minSize && bounds.contains(next)) {
            crop.set(next);
        }
    }
}
