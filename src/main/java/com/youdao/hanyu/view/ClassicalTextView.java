/*
 * Draws the view's text as vertical columns, one character per row, and each newline starts a new
 * column further left. A first pass finds the total width of all columns. A second pass draws them
 * with the whole block centered in the view's width.
 */
package com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ClassicalTextView extends TextView {
    private TextPaint textPaint;

    public ClassicalTextView(Context context) {
        super(context);
    }

    public ClassicalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = this.getHeight();
        Float lineHeight = this.getTextSize();
        Float horSpace = lineHeight/2;
        char[] text = this.getText().toString().toCharArray();
        float x, y;

        // x starts one text size left of zero, so after the pass 0 - x is the width of all
        // columns. With text size 20 and one newline, x ends at -20 - 20 - 10 = -50, giving a
        // width of 50.
        x = 0-lineHeight;
        y = lineHeight + this.getPaddingTop();

        // first pass: measure the width of the vertical columns
        for (char c : text) {
            if ('\n' == c) {
                x = x - lineHeight - horSpace;
                y = lineHeight + this.getPaddingTop();
            } else {
                y += lineHeight;
            }
        }

        int textAreaWidth = (int) (0 - x);
        int maxWidth = this.getWidth();
        // Puts the first, rightmost column so the block is centered. Each later column steps left
        // by the text size plus half of it.
        x = (maxWidth / 2.0f) + (textAreaWidth / 2) - lineHeight;
        y = lineHeight + this.getPaddingTop();

        // second pass: draw characters top to bottom, columns right to left
        for (char c : text) {
            if ('\n' == c) {
                x = x - lineHeight - horSpace;
                y = lineHeight + this.getPaddingTop();
            } else {
                String cTxt = String.valueOf(c);
                canvas.drawText(cTxt, x, y, getPaint());
                y += lineHeight;
            }
        }
    }
}
