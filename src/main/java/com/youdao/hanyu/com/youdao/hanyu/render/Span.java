/*
 * Draws one piece of text, usually a single character, as a layout element. onMeasure sizes it
 * once from its paint and places it, and onDraw writes it vertically centred inside its padding. A
 * single-character line feed takes no space and is not drawn, and a fixed set of closing
 * punctuation is recognised so that layout and selection code can treat it specially.
 */
package com.youdao.hanyu.com.youdao.hanyu.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class Span extends Ele {

    /**
     * Closing punctuation in ASCII and full-width forms; only single-character spans are tested
     * against it.
     */
    private static final Set<Character> lineSufferPunctuation = new HashSet<>();
    static{
        char[] lineSufferPunctuationChars = new char[]{',', '.', '\'', '?', ';', ':', '!', ')', ']', '}', '>', '|', '，', '。', '”', '？', '；', '：', '！', '）', '】', '》'};
        for(char c : lineSufferPunctuationChars){
            lineSufferPunctuation.add(c);
        }
    }

    public String txt;
    public Paint paint;

    private boolean measured;

    public Span(@NonNull String txt, @Nullable Paint paint) {
        this.txt = txt;
        this.paint = paint;
    }

    public Span(@NonNull char c, @Nullable Paint paint) {
        this.txt = String.valueOf(c);
        this.paint = paint;
    }

    @Override
    public void onMeasure(int l, int t, int maxWidth) {
        // Size is computed on the first call only, while every call repositions the span, so
        // changing txt or paint afterwards keeps the old size.
        if (!measured) {
            if (isLineFeed()) {
                width = 0;
                height = 0;
            } else {
                if (paint == null) {
                    // A default Paint is created when none was given, and onDraw then uses it too.
                    paint = new Paint();
                }
                width = (int) paint.measureText(txt);
                height = (int) paint.getTextSize();
            }
        }
        caculateLocationInBody(l, t);
        measured = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isLineFeed()) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Centres the font's glyph box within height: for height 40, top -37 and bottom 10 the
            // baseline is (40-47)/2+37 = 33.5, truncated to 33.
            int baseline = (int) ((height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
            canvas.drawText(txt, locationInBody.left + padding.left, locationInBody.top + padding.top + baseline, paint);
        }
    }

    @Override
    public boolean isLineFeed() {
        boolean result = false;
        if (txt.length() == 1) {
            char c = txt.charAt(0);
            if (c == '\r' || c == '\n') {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isLineSufferPunctuation(){
        boolean result = false;
        if(txt.length() == 1){
            char c = txt.charAt(0);
            result = lineSufferPunctuation.contains(c);
        }
        return result;
    }

    @Override
    public String toString() {
        return "span:" + txt + "[" + width() + "," + height() + "]," + locationInBody.toString();
    }

    /**
     * Text rect inside the padding, shifted by the body's position on screen.
     */
    public Rect getTxtAbsoluteLocationInBody(BodyLayout body){
        int[] bodyLocation = new int[2];
        body.getLocationOnScreen(bodyLocation);
        Rect location = new Rect(locationInBody.left + padding.left, locationInBody.top + padding.top, locationInBody.right - padding.right, locationInBody.bottom - padding.bottom);
        location.offset(bodyLocation[0], bodyLocation[1]);
        return location;
    }

}
