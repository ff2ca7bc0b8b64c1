/*
 * Fills the view with a grid of copies of its bitmap, tile size taken from the left and top
 * padding. onDraw never calls the superclass, so the normal ImageView drawing is replaced.
 */
package com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TileImageView extends ImageView {
    
    public TileImageView(Context context) {
        super(context);
    }
    
    public TileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    protected void onDraw(Canvas canvas) {
        int x = 0;
        int y = 0;
        // the padding values give the size of one tile
        int eleWidth = getPaddingLeft();
        int eleHeight = getPaddingTop();
        // A non-positive tile size draws nothing; it also keeps the loop below from running
        // forever.
        if (eleWidth <= 0 || eleHeight <= 0) return;
        // The drawable must be a BitmapDrawable, or this cast throws.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        Bitmap ele = drawable.getBitmap();
        do {
            // Wraps to the next row, e.g. width 250 and tile 100 draw at x 0, 100, 200, the last
            // partly clipped.
            if (x >= getWidth()) {
                x = 0;
                y += eleHeight;
                if (y >= getHeight()) return;
            }
            Rect rect = new Rect();
            rect.left = x;
            rect.top = y;
            rect.right = (x+eleWidth);
            rect.bottom = (y+eleHeight);
            // The null source rect scales the whole bitmap into each tile.
            canvas.drawBitmap(ele, null, rect, null);
            x += eleWidth;
        } while (true);
    }
}
