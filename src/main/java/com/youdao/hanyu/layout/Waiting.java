/*
 * Shows a loading view, an animated image with a hint, inside a given container. The view can
 * later be turned into a status message, removed, or restored to loading. The constructor adds the
 * view immediately and starts the frame animation, so the status_image drawable in the layout must
 * be an AnimationDrawable.
 */
package com.youdao.hanyu.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Waiting {
    private View view;
    @ViewInject(id = R.id.status_hint)
    private TextView hint;
    @ViewInject(id = R.id.status_image)
    private ImageView image;
    private ViewGroup container;

    public Waiting(Context context, ViewGroup viewGroup) {
        container = viewGroup;
        view = LayoutInflater.from(context).inflate(R.layout.waiting, null);
        container.addView(view);
        FinalActivity.initInjectedView(this, view);
        AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
        animationDrawable.start();
    }

    /**
     * A null drawable hides the image. When movement is true, links in the hint become clickable.
     */
    public void set(Integer drawable, CharSequence text, boolean movement) {
        if (drawable == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageResource(drawable);
        }
        hint.setText(text);
        if (movement) {
            hint.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** Shows an html hint whose links all run onLinkClick. */
    public void set(Integer drawable, String html, Runnable onLinkClick) {
        set(drawable, Html.fromHtml(html), false);
        // Runs after the HTML text is set, so the spans parsed from it are already present in
        // hint.
        TK12yuwen.setUrlSpan(hint, onLinkClick);
    }

    /**
     * Restores the loading image, animation and hint, then adds the view back to the container. It
     * detaches the view first if it has a parent, because a view can belong to only one parent.
     */
    public void reWait() {
        image.setImageResource(R.drawable.loading_cloud);
        AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
        animationDrawable.start();
        hint.setText("加载中");
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
    }

    public void remove(){
        container.removeView(view);
    }
}
