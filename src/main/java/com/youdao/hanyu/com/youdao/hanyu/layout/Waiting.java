/*
 * Shows a loading placeholder in a given container. The constructor attaches it with its animation
 * running, set swaps in an outcome image and hint, reWait restores the loading state, and remove
 * detaches it.
 */
package com.youdao.hanyu.com.youdao.hanyu.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;

public class Waiting {
    private ViewGroup container;
    private View view;

    @ViewId(R.id.status_image)
    private ImageView image;
    @ViewId(R.id.status_hint)
    private TextView hint;

    public Waiting(Context context, ViewGroup container) {
        this.container = container;
        // Inflated with attachToRoot false so the container supplies layout params, then attached
        // by hand on the next line.
        view = LayoutInflater.from(context).inflate(R.layout.waiting_layout, container, false);
        container.addView(view);
        // Must run before image is used, since it fills the ViewId fields. The cast below throws
        // if the layout's drawable is not an AnimationDrawable.
        Injector.inject(this, view);
        AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
        animationDrawable.start();
    }

    public void set(Integer resourceId, CharSequence hint, boolean canClick) {
        // A null id hides the image, while a non-null id only replaces the drawable and leaves
        // visibility unchanged.
        if (resourceId == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageResource(resourceId);
        }
        this.hint.setText(hint);
        if (canClick) {
            this.hint.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void reWait() {
        image.setImageResource(R.drawable.loading_cloud);
        AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
        animationDrawable.start();
        hint.setText("加载中");
        ViewParent viewParent = view.getParent();
        // Detaching first avoids the exception addView throws for a child that already has a
        // parent. Re-adding also places the view last in the container.
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(view);
        }
        container.addView(view);
    }

    public void remove() {
        container.removeView(view);
    }
}
