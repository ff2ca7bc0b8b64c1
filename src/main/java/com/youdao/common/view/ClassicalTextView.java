/*
 * Replaces TextView rendering with vertical text. Characters stack downward one text size apart,
 * each newline starts a new column to the left, and the whole block is centered horizontally.
 * super.onDraw is not called, so nothing else of the TextView is drawn.
 */
package com.youdao.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 古风阅读时的竖向文本框
 */
public class ClassicalTextView extends TextView {
    public ClassicalTextView(Context context) {
        super(context);
    }

    public ClassicalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextPaint textPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        // s is the text size, used as both column width and row height; i is the gap between
        // columns, half a character.
        float h = getHeight(), x = 0, y, s = getTextSize(), i = s / 2;
        char[] cs = getText().toString().toCharArray();
        for (char c : cs) if ('\n' == c) {
            x -= s + i;
        }
        x-=s;
        y = s + getPaddingTop();

        // The first pass moved x left by s+i per newline, then by s for the last column, so its
        // negation is the block width: with s=40 and two newlines that is 3*40+2*20=160, and the
        // first column starts at width/2+80-40.
        int mW = (int) (0 - x);//计算宽度
        x = (getWidth()) / 2f + mW / 2 - s;//重新从右向左画
        y = s + getPaddingTop();
        for (char c : cs) {
            if ('\n' == c) {
                y = s + getPaddingTop();
                x -= s + i;
                continue;
            }
            String cTxt = String.valueOf(c);
            canvas.drawText(cTxt, x, y, getPaint());
            y += s;
        }

    }
}
