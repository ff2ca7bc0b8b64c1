/*
 * Builds Paint objects from resource ids; a null id leaves that property at the Paint default.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.content.Context;
import android.graphics.Paint;

public class PaintUtils {
    
    /**
     * Text paints are anti-aliased and left-aligned, and getDimension returns the size resource in
     * pixels.
     */
    public static Paint paint(Context mContext, Integer txtSizeResId, Integer colorResId){
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        if(txtSizeResId!=null){
            paint.setTextSize(mContext.getResources().getDimension(txtSizeResId));
        }
        if(colorResId!=null){
            paint.setColor(mContext.getResources().getColor(colorResId));
        }
        paint.setAntiAlias(true);
        return paint;
    }
    
    public static Paint linePaint(Context mContext, Integer lineWidthResId, Integer colorResId){
        // Line paints get only a stroke width and a color, with no anti-aliasing.
        Paint paint = new Paint();
        if(lineWidthResId!=null){
            paint.setStrokeWidth(mContext.getResources().getDimension(lineWidthResId));
        }
        if(colorResId != null){
            paint.setColor(mContext.getResources().getColor(colorResId));
        }
        return paint;
    }
}
