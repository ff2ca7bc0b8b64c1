/*
 * Renders related words from a JSON object into labelled rows of tappable spans, one row for each
 * of the keys first, middle and end, with at most three words shown per row. The public render
 * reads the object and a listener from the args, builds the shared paints once, and installs a
 * label Div and a words Div for each non-empty group. When any group holds more than three words,
 * the listener's onNeedMore is called once with the whole object. Taps go through RelatedWords
 * spans, which draw a pressed background and report the tapped text.
 */
package com.youdao.hanyu.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.com.youdao.hanyu.render.Div;
import com.youdao.hanyu.com.youdao.hanyu.render.Ele;
import com.youdao.hanyu.com.youdao.hanyu.render.Span;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenderRelated implements Renderer.Render {
	/**
	 * ArgRelatedWords maps to a JSONObject and ArgRelatedListener to a RelatedListener; either may
	 * be null.
	 */
	public static final int ArgRelatedWords = 1, ArgRelatedListener = 2;

	public interface RelatedListener {
		void onRelatedWordsClick(String words);
		void onNeedMore(JSONObject relatedWords);
	}

	@Override
	public void render(BodyLayout body, Map<Integer, Object> args) {
		JSONObject relatedWords = (JSONObject)args.get(ArgRelatedWords);
		RelatedListener listener = (RelatedListener)args.get(ArgRelatedListener);

		checkAndInitStyle();

		List<Ele> divs = render(relatedWords, listener);
		body.setEles(divs);
		body.requestLayout();
	}

	private List<Ele> render(JSONObject relatedWords, RelatedListener listener) {
		List<Ele> divs = new ArrayList<Ele>();

		if (relatedWords != null) {
			// relates and lbls are parallel arrays; index i pairs a JSON key with its label, so
			// their order fixes the row order.
			JSONArray[] relates = {
					relatedWords.optJSONArray("first"),
					relatedWords.optJSONArray("middle"),
					relatedWords.optJSONArray("end")
			};
			String[] lbls = {"开头：", "中间：", "结尾："};
			boolean needMore = false;
			for (int i = 0; i < lbls.length; i++) {
				JSONArray relate = relates[i];
				if (relate == null || relate.length() == 0)
					continue;

				// Checked against the full length before the cap of three. For example, groups of
				// sizes 2, 5 and 0 show 2 and 3 words and still trigger onNeedMore.
				needMore |= relate.length() > 3;

				Div lblDiv = new Div(-2).append(lbls[i], lblPaint, new Rect(0, 0, 0, charPadBottom), null);
				divs.add(lblDiv);

				Div wordsDiv = new Div(-1);
				int len = Math.min(relate.length(), 3);
				for (int rI = 0; rI < len; rI++) {
					String words = relate.optString(rI);
					if (TextUtils.isEmpty(words))
						continue;
					RelatedWords wordsSpan = new RelatedWords(words, wordPaint, listener);
					wordsSpan.padding.set(0, 0, 0, charPadBottom);
					wordsDiv.append(wordsSpan);

					// Dividers go between the shown words only, so three words produce w|w|w with
					// no trailing bar.
					if (rI < len - 1) {
						Span wordDivider = new Span('|', lblPaint);
						wordDivider.padding.set(0, 0, 0, charPadBottom);
						wordsDiv.append(wordDivider);
					}
				}
				divs.add(wordsDiv);
			}

			// Called at most once per render, after every row is built and before the rows are
			// installed in the body.
			if (needMore && listener != null)
				listener.onNeedMore(relatedWords);
		}

		return divs;
	}

	private void checkAndInitStyle() {
		if (lblPaint == null) {
			lblPaint = Renderer.paint(R.dimen.render_related_txt, R.color.render_related_lbl);
			wordPaint = Renderer.paint(R.dimen.render_related_txt, R.color.render_related_word);
			pressBgPaint = Renderer.paint(null, R.color.render_related_word_pressed_bg);

			charPadBottom = Renderer.dimenPx(R.dimen.render_classical_portrait_char_pad_bottom);

			pressBgRadius = Renderer.dimenFloat(R.dimen.render_related_related_pressed_bg_radius);
		}
	}

	int charPadBottom;
	Paint lblPaint, wordPaint, pressBgPaint;
	float pressBgRadius;

	/**
	 * An inner class, so it reads the outer pressBgPaint and pressBgRadius. onTouchDown sets
	 * isPressed and records the span in TouchHolder.lastTouchDownEle. The flag is cleared by
	 * onShowPress, by onSingleTapUp, or when another span of this type is touched.
	 */
	class RelatedWords extends Span {
		private RelatedListener listener;
		private boolean isPressed;
		public RelatedWords(String words, Paint paint, RelatedListener listener) {
			super(words, paint);
			this.listener = listener;
		}

		@Override
		public void onDraw(Canvas canvas) {
			if (isPressed) {
				// The pressed background fills the span bounds inset by padding, leaving the
				// bottom padding under the text unshaded.
				canvas.drawRoundRect(new RectF(locationInBody.left + padding.left, locationInBody.top + padding.top, locationInBody.right - padding.right, locationInBody.bottom - padding.bottom),
						pressBgRadius, pressBgRadius, pressBgPaint);
			}
			super.onDraw(canvas);
		}

		@Override
		public boolean onTouchDown(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
			cancelLastTouch(touchHolder);
			touchHolder.lastTouchDownEle = this;
			isPressed = true;
			body.postInvalidate();
			return true;
		}

		@Override
		public void onShowPress(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
			cancelLastTouch(touchHolder);
			body.postInvalidate();
			isPressed = false;
		}

		@Override
		public boolean onSingleTapUp(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
			cancelLastTouch(touchHolder);
			touchHolder.lastTouchDownEle = null;
			isPressed = false;
			body.postInvalidate();
			if (listener != null)
				listener.onRelatedWordsClick(txt);
			return true;
		}

		/**
		 * instanceof names this class's own nested type, so a recorded element of any other type
		 * is left in the holder untouched.
		 */
		private void cancelLastTouch(BodyLayout.TouchHolder touchHolder) {
			if (touchHolder.lastTouchDownEle != null && touchHolder.lastTouchDownEle instanceof RelatedWords) {
				((RelatedWords)touchHolder.lastTouchDownEle).isPressed = false;
				touchHolder.lastTouchDownEle = null;
			}
		}
	}
}
