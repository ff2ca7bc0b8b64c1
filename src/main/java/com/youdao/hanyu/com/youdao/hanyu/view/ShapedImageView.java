/*
 * Adds nothing to the circular clipping of its parent. It only gives layouts this class name, with
 * the constructors that inflation and code use.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.util.AttributeSet;

/** The round image view, under the name the avatar layout uses. */
public class ShapedImageView extends RoundImageView {
    public ShapedImageView(Context context) {
        super(context);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
