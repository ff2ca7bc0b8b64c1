/*
 * Draws an animated ripple that is driven from onDraw itself. Each frame draws every ring with a
 * radius and opacity set by its progress. While started, it then advances the rings, drops the
 * finished ones, spawns a new ring and schedules the next frame. With STEP 0.02 every 30 ms, a
 * ring takes 50 frames (about 1.5 s) to reach the edge. A new ring starts about every 18 frames,
 * so roughly three rings are visible at once. stop() only clears the flag, which leaves the
 * current rings frozen on screen until clear().
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.hanyu.R;

import java.util.ArrayList;
import java.util.List;

/** Rings that grow from the centre and fade while started (the recording ripple). */
public class WhewView extends View {
    private static final int FRAME_MS = 30;
    private static final float STEP = 0.02f;
    /**
     * The newest ring must have reached this progress before the next ring is added. This sets the
     * spacing between rings.
     */
    private static final float NEW_RING_AT = 0.35f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // each ring's progress, 0 (at the centre) to 1 (at the edge, gone)
    private final List<Float> rings = new ArrayList<Float>();
    private boolean starting;

    public WhewView(Context context) {
        this(context, null);
    }

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.whew_ring));
    }

    public void start() {
        starting = true;
        // A ring is seeded only when none exist. Restarting after stop therefore resumes the
        // frozen rings rather than adding an extra one.
        if (rings.isEmpty()) {
            rings.add(0f);
        }
        invalidate();
    }

    public void stop() {
        starting = false;
    }

    public boolean isStarting() {
        return starting;
    }

    public void clear() {
        rings.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (float p : rings) {
            // Opacity falls linearly with progress: at p = 0.5 the alpha is 127.
            paint.setAlpha((int) (255 * (1 - p)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * p, paint);
        }
        if (!starting) {
            return;
        }
        // The loop runs backwards so that removing a finished ring does not skip the one after it.
        for (int i = rings.size() - 1; i >= 0; i--) {
            float p = rings.get(i) + STEP;
            if (p >= 1) {
                rings.remove(i);
            } else {
                rings.set(i, p);
            }
        }
        // New rings are appended, so the last element is always the newest and smallest.
        if (rings.isEmpty() || rings.get(rings.size() - 1) >= NEW_RING_AT) {
            rings.add(0f);
        }
        // The next frame is scheduled only while started, so after stop() the loop ends by itself.
        postInvalidateDelayed(FRAME_MS);
    }
}
