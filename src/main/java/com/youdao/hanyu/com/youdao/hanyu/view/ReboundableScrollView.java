/*
 * Lets the content follow a drag past either scroll edge and springs it back when the finger
 * lifts. The content is moved with translationY, not by scrolling. Over-scroll starts only when
 * the scroll view can't scroll further in the drag's direction, and it continues while a
 * translation is already in place. offset holds the current translation and lastY the previous
 * finger position. Both are updated on every move event, so the effect depends on receiving the
 * whole gesture. A release or cancel animates the content back and notifies the listener once.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/** ScrollView whose content follows a drag past either end at half speed and springs back on release. */
public class ReboundableScrollView extends ScrollView {
    public interface OnOverScrollListener {
        void overScroll(int deltaY);

        void endOverScroll();
    }

    private OnOverScrollListener onOverScrollListener;
    /**
     * Finger Y from the previous event. It is reset on each down so that a new gesture's first
     * move is measured from where the finger landed.
     */
    private float lastY;
    /**
     * Current translation of the content in pixels. It is positive when the content was pulled
     * down from the top and negative when pushed up from the bottom, and 0 means at rest.
     */
    private int offset;

    public ReboundableScrollView(Context context) {
        super(context);
    }

    public ReboundableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        this.onOverScrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is recorded here too, because a down that a child consumes never reaches
        // onTouchEvent, and the first move would otherwise be measured from a stale lastY.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The content moves half as far as the finger: a 30 px move gives 15. The int cast
                // truncates toward zero, so a 1 px move gives 0.
                int deltaY = (int) ((ev.getY() - lastY) / 2);
                lastY = ev.getY();
                // A positive deltaY means the finger moves down. At the top, where
                // canScrollVertically(-1) is false, that is an over-scroll. The same holds for a
                // negative deltaY at the bottom.
                if (offset != 0 || (deltaY > 0 && !canScrollVertically(-1)) || (deltaY < 0 && !canScrollVertically(1))) {
                    int next = offset + deltaY;
                    // the content never passes back over its rest position
                    if ((offset > 0 && next < 0) || (offset < 0 && next > 0)) {
                        next = 0;
                    }
                    offset = next;
                    content.setTranslationY(offset);
                    // The listener gets the half-distance step, even when the clamp above
                    // shortened the actual change.
                    if (onOverScrollListener != null && deltaY != 0) {
                        onOverScrollListener.overScroll(deltaY);
                    }
                    // While the content is displaced the event is consumed, so the scroll view
                    // does not scroll. Once offset is back to 0 the move falls through to super,
                    // and normal scrolling resumes in the same gesture.
                    if (offset != 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset != 0) {
                    offset = 0;
                    content.animate().translationY(0).setDuration(200).start();
                    if (onOverScrollListener != null) {
                        onOverScrollListener.endOverScroll();
                    }
                    // The release is consumed, so super never sees this up or cancel and starts no
                    // fling from it.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
