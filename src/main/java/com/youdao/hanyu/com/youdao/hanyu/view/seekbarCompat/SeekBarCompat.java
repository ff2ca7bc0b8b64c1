/*
 * Adds nothing to AppCompatSeekBar. It gives the player's progress bar its own class name, with
 * the constructors used for inflation and direct creation.
 */
package com.youdao.hanyu.com.youdao.hanyu.view.seekbarCompat;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/** The player's progress bar: an AppCompat seek bar. */
public class SeekBarCompat extends AppCompatSeekBar {
    public SeekBarCompat(Context context) {
        super(context);
    }

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
