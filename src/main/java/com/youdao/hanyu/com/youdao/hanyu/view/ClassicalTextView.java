/*
 * Draws its text as vertical columns, one character per row, with each newline starting a new
 * column to the left of the previous one. It replaces TextView drawing entirely. A first pass over
 * the characters measures the total width of the block, and a second pass draws it centred
 * horizontally.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示古文中竖排文字的一个TextView
 */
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
        float textSize = getTextSize();
        float nSpacing = textSize / 2.f;
        String txt = getText().toString();
        char[] cs = txt.toCharArray();
        float start = 0;
        float yPos;
        float xPos;
        // 先计算所有列占用的总宽度
        xPos = start - textSize;
        yPos = textSize + getPaddingTop();
        for (char c : cs) {
            if ('\n' == c) {
                yPos = textSize + getPaddingTop();
                xPos = xPos - textSize - nSpacing;
            } else {
                yPos += textSize;
            }
        }
        int mW = (int) (start - xPos);
        int width = getWidth();
        yPos = textSize + getPaddingTop();
        // For example, textSize 20 and "ab\ncd" give mW 50; with a width of 300 the first column
        // is drawn at x 155 and the second at 125, spanning 125 to 175 around the centre at 150.
        xPos = width / 2.f + mW / 2 - textSize;
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        for (char c : cs) {
            if ('\n' == c) {
                yPos = textSize + getPaddingTop();
                xPos = xPos - textSize - nSpacing;
            } else {
                String cTxt = String.valueOf(c);
                canvas.drawText(cTxt, xPos, yPos, paint);
                yPos += textSize;
            }
        }
    }

}
