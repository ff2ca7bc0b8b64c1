/*
 * Puts a clear icon in the EditText's right compound drawable slot whenever it has text, and
 * empties the field when that icon is tapped; a text watcher keeps the icon in step with every
 * edit.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** EditText with a clear button at its right end while it holds text. */
public class ClearableEditText extends EditText {
    private final Drawable clearIcon;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // Bounds are set once here because setCompoundDrawables draws a drawable at the bounds it
        // already has.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearIcon(s.length() > 0);
            }
        });
        // Covers text set during the superclass constructor, before the watcher existed.
        showClearIcon(getText().length() > 0);
    }

    private void showClearIcon(boolean show) {
        Drawable[] d = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // are.
        setCompoundDrawables(d[0], d[1], show ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap counts as a clear when it ends within the icon's width from the right padding
        // edge, and only while the icon is shown; other events go to EditText.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // Clearing triggers afterTextChanged, which removes the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
