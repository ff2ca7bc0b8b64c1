/*
 * Shows its text as a grid of square boxes, one character per box and six per row, each box as
 * wide and tall as the text size. onMeasure sizes the view from the character count. onDraw draws
 * a full box image at the start of each row and a half box image for the other positions, with
 * each character drawn at two thirds of the box size. When the text runs past one row, the last
 * row is padded with empty half boxes.
 */
package com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youdao.hanyu.R;

public class DetailWordsBox extends TextView {

    /**
     * Characters per row.
     */
    private static final int LineFeedThreshold = 6;

    public DetailWordsBox(Context context) {
        super(context);
    }

    public DetailWordsBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DetailWordsBox(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String words = this.getText().toString();
        int length = TextUtils.isEmpty(words) ? 0 : words.length();
        if (length == 0)
            this.setMeasuredDimension(0, 0);
        else {
            int bgWidth = (int) this.getTextSize(), bgHeight = bgWidth;
            // Row width in boxes is the length itself below six, and six otherwise. For example, 3
            // characters give 3 and 14 give 6.
            int innerWidth = length < LineFeedThreshold ? length % LineFeedThreshold : LineFeedThreshold;
            int interval = this.getPaddingTop();

            // The top padding is also the gap between rows. With padding 4, box size 40 and 7
            // characters, the 2 rows give 4 + 44 * 2 = 92.
            int height = interval + (interval + bgHeight) * (int) Math.ceil((double) length
                    / (double) LineFeedThreshold);

            this.setMeasuredDimension(this.getPaddingLeft() + this.getPaddingRight()
                    + (bgWidth * innerWidth) + (interval * 2), height + this.getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();

        // draw background boxes
        int bgWidth = (int) this.getTextSize(), bgHeight = bgWidth;
        // Glyphs are drawn at two thirds of the box size and inset one sixth of the box from its
        // left edge.
        int textWidth = (int) (bgWidth / 1.5);
        paint.setTextSize(textWidth);
        int textHeight = (int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top);
        int interval = this.getPaddingTop();
        String words = this.getText().toString();
        int length = TextUtils.isEmpty(words) ? 0 : words.length();
        Rect dst;
        Bitmap bitmap = null;
        Bitmap bitmap2 = null;
        int testLength = length;
        int i;
        for (i = 0; i < testLength; i++) {
            Bitmap box;
            if (i % LineFeedThreshold == 0) {
                if (bitmap == null) {
                    bitmap = BitmapFactory
                            .decodeResource(this.getContext().getResources(), R.drawable.detail_word_box);
                }
                box = bitmap;
            } else {
                if (bitmap2 == null) {
                    bitmap2 = BitmapFactory.decodeResource(this.getContext().getResources(),
                            R.drawable.detail_word_box_half);
                }
                box = bitmap2;
            }

            dst = new Rect();
            dst.left = (i % LineFeedThreshold * bgWidth) + interval + this.getPaddingLeft();
            // 1-based row index: i = 6 gives row 2.
            int line = (int) Math.ceil((double) (i + 1) / (double) LineFeedThreshold);
            dst.top = (line - 1) * (bgHeight + interval) + interval;
            dst.right = dst.left + bgWidth;
            dst.bottom = dst.top + bgHeight;
            canvas.drawBitmap(box, null, dst, null);

            int x = dst.left + (bgWidth / 6);
            // Centers the glyph's full top-to-bottom extent in the box; subtracting the negative
            // top metric converts that position into a baseline.
            int y = dst.top + ((bgHeight - textHeight) / 2)
                    - (int) paint.getFontMetrics().top;
            canvas.drawText(words, i, i + 1, x, y, paint);
        }

        // fill the rest of the last row with empty boxes
        testLength = length;
        // Runs only when the text is longer than one row, and carries i on to the next multiple of
        // six. For example, 8 characters add 4 empty boxes. bitmap2 is already loaded by then,
        // because such text has characters outside the first column.
        while (testLength > LineFeedThreshold && i % LineFeedThreshold != 0) {

            dst = new Rect();
            dst.left = (i % LineFeedThreshold * bgWidth) + interval + this.getPaddingLeft();
            int line = (int) Math.ceil((double) (i + 1) / (double) LineFeedThreshold);
            dst.top = (line - 1) * (bgHeight + interval) + interval;
            dst.right = dst.left + bgWidth;
            dst.bottom = dst.top + bgHeight;
            canvas.drawBitmap(bitmap2, null, dst, null);

            i++;
        }
    }
}
