/*
 * Draws a horizontal underline beneath an element's content, using its location in body
 * coordinates.
 */
package com.youdao.hanyu.com.youdao.hanyu.render;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BodyUtils {

    public void drawUnderline(Canvas canvas, Ele ele , Paint paint ,
                              int offsetLeft , int offsetRight){
        // The line sits one stroke width below the content bottom; the offsets inset its ends from
        // the padding box edges.
        int divUnderlineY =
                (int)(ele.locationInBody.top + ele.padding.top + ele.height + paint.getStrokeWidth());
        canvas.drawLine(ele.locationInBody.left + offsetLeft,
                divUnderlineY ,
                ele.locationInBody.right - offsetRight ,
                divUnderlineY ,
                paint);
    }

}
