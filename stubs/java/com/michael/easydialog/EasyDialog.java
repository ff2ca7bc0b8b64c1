// Stand-in for the EasyDialog library (not served): a full-window dialog holding a layout, with show/dismiss animations.
package com.michael.easydialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class EasyDialog {
    private final Dialog dialog;
    private final Context context;
    private final FrameLayout outside;
    private View layout;
    private int backgroundColor = Color.WHITE;
    private boolean matchParent;
    private int marginLeft, marginRight;
    private final List<Animator> showAnimators = new ArrayList<>();
    private final List<Animator> dismissAnimators = new ArrayList<>();
    private boolean dismissing;

    public EasyDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        outside = new FrameLayout(context);
        dialog.setContentView(outside);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public EasyDialog setLayout(View layout) {
        this.layout = layout;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        outside.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(final boolean dismiss) {
        outside.setOnClickListener(dismiss ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        } : null);
        return this;
    }

    public EasyDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
        showAnimators.add(translation(direction, duration, values));
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        showAnimators.add(ObjectAnimator.ofFloat(null, "alpha", values).setDuration(duration));
        return this;
    }

    public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
        dismissAnimators.add(translation(direction, duration, values));
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        dismissAnimators.add(ObjectAnimator.ofFloat(null, "alpha", values).setDuration(duration));
        return this;
    }

    /** Direction 0 moves the layout vertically, any other value horizontally. */
    private static Animator translation(int direction, int duration, float... values) {
        return ObjectAnimator.ofFloat(null, direction == 0 ? "translationY" : "translationX", values).setDuration(duration);
    }

    public EasyDialog show() {
        if (layout != null && layout.getParent() == null) {
            layout.setBackgroundColor(backgroundColor);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            lp.leftMargin = marginLeft;
            lp.rightMargin = marginRight;
            outside.addView(layout, lp);
            layout.setClickable(true);
        }
        dismissing = false;
        dialog.show();
        run(showAnimators, null);
        return this;
    }

    public void dismiss() {
        if (!dialog.isShowing() || dismissing) return;
        dismissing = true;
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            dialog.dismiss();
            return;
        }
        run(dismissAnimators, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
    }

    private void run(List<Animator> animators, AnimatorListenerAdapter end) {
        if (layout == null || animators.isEmpty()) {
            if (end != null) end.onAnimationEnd(null);
            return;
        }
        AnimatorSet set = new AnimatorSet();
        List<Animator> copies = new ArrayList<>();
        for (Animator a : animators) {
            Animator c = a.clone();
            c.setTarget(layout);
            copies.add(c);
        }
        set.playTogether(copies);
        if (end != null) set.addListener(end);
        set.start();
    }
}
