/*
 * Base box for everything BodyLayout and Div lay out: subclasses set the content width and height
 * in onMeasure, padding sits inside and margin outside, and containers place rows with fullWidth
 * and fullHeight. locationInBody holds the padding box in body coordinates.
 */
package com.youdao.hanyu.com.youdao.hanyu.render;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public abstract class Ele {

    public abstract void onMeasure(int l, int t, int maxWidth);

    public abstract void onDraw(Canvas canvas);

    protected int width;
    protected int height;

    public Rect padding = new Rect();
    public Rect margin = new Rect();
    /**
     * Covers padding and content but not margin; containers hit-test touches against it.
     */
    public Rect locationInBody = new Rect();

    public int width(){
        return padding.left + width + padding.right;
    }

    public int height(){
        return padding.top + height + padding.bottom;
    }

    public int fullWidth(){
        return margin.left + padding.left + width + padding.right + margin.right;
    }

    public int fullHeight(){
        return margin.top + padding.top + height + padding.bottom + margin.bottom;
    }

    /**
     * Needs width and height already set by onMeasure, since the right and bottom edges come from
     * width() and height().
     */
    public Rect caculateLocationInBody(int l , int t) {
        locationInBody.set(l, t, l + width(), t + height());
        return locationInBody;
    }

    /**
     * When true, containers start a new row and place this element at its start.
     */
    public boolean isLineFeed(){
        return false;
    }

    /**
     * 是否是标点符号
     * Punctuation is kept on the current line instead of starting a new one.
     */
    public boolean isLineSufferPunctuation(){
        return false;
    }

    /**
     * Returns whether the touch event is consumed.
     */
    public boolean onTouchDown(BodyLayout body, Point point, BodyLayout.TouchHolder holder){
        return false;
    }

    public void onShowPress(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder){

    }

    public boolean onSingleTapUp(BodyLayout body, Point point, BodyLayout.TouchHolder holder){
        return false;
    }

    public void onLongPress(BodyLayout body, Point point, BodyLayout.TouchHolder holder){

    }
}
