/*
 * Draws its text as a grid of square tiles, one character per tile and at most LineFeedThreshold
 * tiles per row. The side of each tile equals the text size. The gap between tiles and rows is the
 * top padding. onMeasure sizes the view to that grid. onDraw paints a full-box bitmap for the
 * first tile of each row and a half-box bitmap for the others. When there is more than one row, it
 * fills the rest of the last row with empty half tiles.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youdao.hanyu.R;

public class DetailWordsBox extends TextView {

	public DetailWordsBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DetailWordsBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DetailWordsBox(Context context) {
		super(context);
	}

	/**
	 * 一行放几个渲染框
	 */
	private static final int LineFeedThreshold = 6;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		String words = getText().toString();
		// Empty or missing text measures as 0 by 0, so nothing is drawn.
		int wLen = TextUtils.isEmpty(words) ? 0 : words.length();
		if (wLen == 0) {
			setMeasuredDimension(0, 0);
		} else {
			int bgSize = (int) getTextSize();
			int interval = getPaddingTop();
			// For fewer than 6 characters, wLen % 6 equals wLen, so this is min(wLen, 6) tiles: 4
			// characters give 4 tiles and 10 give 6.
			int width = bgSize
					* (wLen < LineFeedThreshold ? wLen % LineFeedThreshold
							: LineFeedThreshold);
			// Left & Top/Bottom & Right 值一样
			width += interval * 2;
			// Example: textSize 60, paddingTop 10, 10 characters gives 2 rows. Width is 360 + 20 +
			// left and right padding. Height is 2*60 + 3*10 + bottom padding.
			int lineNum = (int) Math.ceil(wLen / (double) LineFeedThreshold);
			int height = lineNum * bgSize + interval * (lineNum + 1);
			width += getPaddingLeft() + getPaddingRight();
			height += getPaddingBottom();
			setMeasuredDimension(width, height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(getCurrentTextColor());
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		int bgSize = (int) getTextSize();
		// Glyphs are two thirds of the tile side.
		int wordSize = (int) (bgSize / 1.5);
		paint.setTextSize(wordSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int wordHeight = (int) (fm.bottom - fm.top);
		int interval = getPaddingTop();
		String words = getText().toString();
		int wLen = TextUtils.isEmpty(words) ? 0 : words.length();
		// 2 张渲染底板
		Bitmap wordBox = null;
		Bitmap wordBoxHalf = null;

		// 一块块绘制
		int i = 0;
		for (; i < wLen; i++) {
			Bitmap bgBitmap;
			// Column 0 of each row uses the full box. Each bitmap is decoded at most once per
			// draw, and only if some tile needs it.
			if (i % LineFeedThreshold == 0) {
				// 完整一块?
				if (wordBox == null) {
					wordBox = BitmapFactory.decodeResource(getContext()
							.getResources(), R.drawable.detail_word_box);
				}

				bgBitmap = wordBox;
			} else {
				// 半块?
				if (wordBoxHalf == null) {
					wordBoxHalf = BitmapFactory.decodeResource(getContext()
							.getResources(), R.drawable.detail_word_box_half);
				}

				bgBitmap = wordBoxHalf;
			}

			Rect dstRect = new Rect();

			dstRect.left = i % LineFeedThreshold * bgSize + interval
					+ getPaddingLeft();
			int lineNum = (int) Math.ceil((i + 1) / (double) LineFeedThreshold);
			// Row k starts at k*(bgSize+interval)+interval, matching the height onMeasure
			// reserved.
			dstRect.top = (lineNum - 1) * (bgSize + interval) + interval;
			dstRect.right = dstRect.left + bgSize;
			dstRect.bottom = dstRect.top + bgSize;

			canvas.drawBitmap(bgBitmap, null, dstRect, null);

			// 上下居中
			int x = dstRect.left + bgSize / LineFeedThreshold;
			// fm.top is negative, so subtracting it moves the baseline down, which vertically
			// centers the glyph's full height in the tile.
			int y = dstRect.top + (bgSize - wordHeight) / 2
					- (int) paint.getFontMetrics().top;
			canvas.drawText(words, i, i + 1, x, y, paint);
		}
		// 绘制渲染板
		while (wLen > LineFeedThreshold && i % LineFeedThreshold != 0) {
			Rect dstRect = new Rect();

			dstRect.left = i % LineFeedThreshold * bgSize + interval
					+ getPaddingLeft();
			int lineNum = (int) Math.ceil((i + 1) / (double) LineFeedThreshold);
			dstRect.top = (lineNum - 1) * (bgSize + interval) + interval;
			dstRect.right = dstRect.left + bgSize;
			dstRect.bottom = dstRect.top + bgSize;
			canvas.drawBitmap(wordBoxHalf, null, dstRect, null);
			i++;
		}
	}
}
