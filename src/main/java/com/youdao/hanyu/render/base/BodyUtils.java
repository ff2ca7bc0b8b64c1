/*
 * Draws a line one stroke width below an element's padded text height, inset from its left and
 * right edges by the given pads.
 */
package com.youdao.hanyu.render.base;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BodyUtils {
  public void drawUnderline(Canvas c, Ele ele, Paint paint, int padLeft, int padRight) {
    int lineY = (int) (ele.locationInBody.top + ele.padding.top + ele.height + paint.getStrokeWidth());
    c.drawLine(ele.locationInBody.left + padLeft, lineY, ele.locationInBody.right - padRight, lineY, paint);
  }
}
