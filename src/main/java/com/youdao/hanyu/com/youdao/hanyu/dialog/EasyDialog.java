/*
 * Shows content in a rounded bubble inside a full-screen translucent dialog, with a small triangle
 * pointing at an anchor view. The setters only record options and return this for chaining, so
 * they must all be called before show(). show() posts place() until the root has been laid out.
 * place() measures the box, converts the anchor's screen position into root coordinates, clamps
 * the box between the margins and gives both triangles the tip offset. Taps on the root outside
 * the box lead to dismiss(), which can run a fade first.
 */
package com.youdao.hanyu.com.youdao.hanyu.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** A bubble dialog placed above or below a view, with a triangle pointing at it. */
public class EasyDialog {
    /**
     * The box goes above the anchor, and only the bottom triangle is shown, pointing down.
     */
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;

    public interface OnEasyDialogDismissed {
        void onDismissed();
    }

    private final Dialog dialog;
    private final FrameLayout root;
    private final LinearLayout box;
    private final FrameLayout holder;
    private final Triangle topTriangle;
    private final Triangle bottomTriangle;
    /**
     * One drawable is shared by holder for its fill and corners; setBackgroundColor also gives the
     * triangles the same colour so the bubble and its pointer match.
     */
    private final GradientDrawable background = new GradientDrawable();
    private View contentView;
    private View attachedView;
    /**
     * The default puts the box under the anchor, with the top triangle pointing up at it.
     */
    private int gravity = GRAVITY_BOTTOM;
    private boolean matchParent = true;
    private boolean triangleHide;
    private boolean touchOutsideDismiss = true;
    /**
     * These are in pixels, since place() subtracts them straight from pixel widths.
     */
    private int marginLeft, marginRight;
    private ObjectAnimator showAnimator, dismissAnimator;

    public EasyDialog(Context context) {
        // The translucent no-title theme lets root fill the window, so the outside colour and
        // outside taps cover the whole screen.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        root = new FrameLayout(context);
        // Every tap that reaches root counts as outside the bubble, because box consumes its own
        // clicks.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchOutsideDismiss) {
                    dismiss();
                }
            }
        });
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        // Without this, taps inside the bubble would fall through to root and close the dialog.
        box.setClickable(true);
        topTriangle = new Triangle(context, true);
        bottomTriangle = new Triangle(context, false);
        holder = new FrameLayout(context);
        // This is 4dp in pixels: with density 2.0 it is 8px. The same value is the padding, so the
        // content stays clear of the rounded corners.
        int radius = (int) (4 * context.getResources().getDisplayMetrics().density);
        background.setCornerRadius(radius);
        holder.setBackground(background);
        holder.setPadding(radius, radius, radius, radius);
        box.addView(topTriangle);
        box.addView(holder);
        box.addView(bottomTriangle);
        // Wrap-content parameters here are only a starting point; place() rewrites the width and
        // sets the position by x/y.
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
    }

    public EasyDialog setOnEasyDialogDismissed(final OnEasyDialogDismissed listener) {
        // Passing null clears any earlier listener. Otherwise the callback runs whenever the
        // dialog is dismissed, after any fade.
        dialog.setOnDismissListener(listener == null ? null : new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismissed();
            }
        });
        return this;
    }

    public EasyDialog setLayoutResourceId(int layoutId) {
        // Inflating against holder with attachToRoot false gives the view holder's layout params.
        // Clearing holder first means each call replaces the previous content instead of stacking.
        contentView = LayoutInflater.from(dialog.getContext()).inflate(layoutId, holder, false);
        holder.removeAllViews();
        holder.addView(contentView);
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public EasyDialog setBackgroundColor(int color) {
        background.setColor(color);
        topTriangle.paint.setColor(color);
        bottomTriangle.paint.setColor(color);
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        root.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        attachedView = view;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        // The values are alpha keyframes for box, for example (300, 0f, 1f) fades in over 300 ms.
        // A null animator means show() just makes the box visible.
        showAnimator = ObjectAnimator.ofFloat(box, "alpha", values).setDuration(duration);
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        dismissAnimator = ObjectAnimator.ofFloat(box, "alpha", values).setDuration(duration);
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        touchOutsideDismiss = dismiss;
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setTriangleHide(boolean hide) {
        triangleHide = hide;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog show() {
        // A box below the anchor needs the top triangle and a box above needs the bottom one.
        // setTriangleHide(true) hides both.
        topTriangle.setVisibility(!triangleHide && gravity == GRAVITY_BOTTOM ? View.VISIBLE : View.GONE);
        bottomTriangle.setVisibility(!triangleHide && gravity == GRAVITY_TOP ? View.VISIBLE : View.GONE);
        // The box stays invisible until place() has positioned it, so it never flashes at its
        // default spot.
        box.setVisibility(View.INVISIBLE);
        dialog.show();
        // Posting to root runs place() after the dialog's first layout. Before that,
        // root.getWidth() and getHeight() are 0.
        root.post(new Runnable() {
            @Override
            public void run() {
                place();
                box.setVisibility(View.VISIBLE);
                if (showAnimator != null) {
                    showAnimator.start();
                }
            }
        });
        return this;
    }

    public void dismiss() {
        // This guards repeated calls, such as a second tap while the fade is still running.
        if (!dialog.isShowing()) {
            return;
        }
        if (dismissAnimator == null) {
            dialog.dismiss();
            return;
        }
        // Clearing old listeners keeps a single end listener, however many times dismiss() has
        // started the animator.
        dismissAnimator.removeAllListeners();
        dismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dialog.dismiss();
            }
        });
        dismissAnimator.start();
    }

    // places the box over or under the attached view, centred on it and kept within the margins
    private void place() {
        int rootWidth = root.getWidth();
        int width = rootWidth - marginLeft - marginRight;
        // With matchParent the box takes exactly the width between the margins; otherwise it wraps
        // its content up to that width. Its height is capped at the root's.
        box.measure(View.MeasureSpec.makeMeasureSpec(width, matchParent ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        // The width is written back so the next layout pass keeps the size that was just measured.
        lp.width = matchParent ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        box.setLayoutParams(lp);
        int boxWidth = box.getMeasuredWidth();
        int boxHeight = box.getMeasuredHeight();
        int[] rootAt = new int[2];
        root.getLocationOnScreen(rootAt);
        // With no attached view, the bubble centres horizontally and its anchor edges are 0, so it
        // sits at the top of the root.
        int anchorX = rootWidth / 2, anchorTop = 0, anchorBottom = 0;
        if (attachedView != null) {
            int[] at = new int[2];
            attachedView.getLocationOnScreen(at);
            // Screen coordinates minus the root's screen position give root-local coordinates; the
            // anchor point is the view's horizontal centre.
            anchorX = at[0] - rootAt[0] + attachedView.getWidth() / 2;
            anchorTop = at[1] - rootAt[1];
            anchorBottom = anchorTop + attachedView.getHeight();
        }
        // The box is centred on the anchor, then kept inside the margins. Example: rootWidth 1080,
        // no margins, boxWidth 600, anchorX 100 gives min(-200, 480) = -200, raised to 0 by max.
        int x = Math.max(marginLeft, Math.min(anchorX - boxWidth / 2, rootWidth - marginRight - boxWidth));
        box.setX(x);
        // For TOP, the box's bottom edge meets the anchor's top; otherwise its top edge meets the
        // anchor's bottom.
        box.setY(gravity == GRAVITY_TOP ? anchorTop - boxHeight : anchorBottom);
        // tipX is relative to the box. In the example above it is 100 - 0 = 100, so the tip still
        // points at the anchor after clamping.
        topTriangle.tipX = anchorX - x;
        bottomTriangle.tipX = anchorX - x;
    }

    /**
     * Draws an isosceles triangle whose base spans the full strip height, 2*size wide, centred at
     * tipX.
     */
    private static class Triangle extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final boolean pointsUp;
        final int size;
        int tipX;

        Triangle(Context context, boolean pointsUp) {
            super(context);
            this.pointsUp = pointsUp;
            // 8dp is both the strip height and the half-width of the base.
            size = (int) (8 * context.getResources().getDisplayMetrics().density);
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            // An upward triangle has its tip at the top edge and its base on the bottom edge; a
            // downward one is the mirror image.
            path.moveTo(tipX, pointsUp ? 0 : size);
            path.lineTo(tipX - size, pointsUp ? size : 0);
            path.lineTo(tipX + size, pointsUp ? size : 0);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
