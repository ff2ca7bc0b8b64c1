/*
 * Renders a flat JSON array of related words as up to two labelled rows of tappable spans. One row
 * holds the entries of exactly four characters and the other holds everything else. The public
 * render reads the array and a listener from the args, builds the shared paints once, splits the
 * entries, and installs a label Div and a words Div for each non-empty group in the BodyLayout.
 * Every entry is shown and there is no request for more. Taps reach the listener through
 * RelatedWords spans that draw a rounded pressed background.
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

public class RenderRelatedDetail implements Renderer.Render {
	/**
	 * ArgRelatedWords must map to a JSONArray of strings and ArgRelatedListener to a
	 * RelatedDetailListener; both may be null.
	 */
	public static final int ArgRelatedWords = 1, ArgRelatedListener = 2;

	public interface RelatedDetailListener {
		void onRelatedWordsClick(String words);
	}

	@Override
	public void render(BodyLayout body, Map<Integer, Object> args) {
		JSONArray relatedWords = (JSONArray)args.get(ArgRelatedWords);
		RelatedDetailListener listener = (RelatedDetailListener)args.get(ArgRelatedListener);

		checkAndInitStyle();

		List<Ele> divs = render(relatedWords, listener);
		body.setEles(divs);
		body.requestLayout();
	}

	private List<Ele> render(JSONArray relatedWords, RelatedDetailListener listener) {
		List<Ele> divs = new ArrayList<Ele>();

		if (relatedWords != null && relatedWords.length() != 0) {
			List<String> wordses = new ArrayList<String>();
			List<String> idioms = new ArrayList<String>();
			// Empty or missing entries are skipped, length is counted in UTF-16 chars, and input
			// order is kept within each list. For example, [好人, 一心一意, 人] gives other words [好人, 人]
			// and four-character words [一心一意].
			for (int i = 0; i < relatedWords.length(); i++) {
				String words = relatedWords.optString(i);
				if (TextUtils.isEmpty(words))
					continue;
				(words.length() == 4 ? idioms : wordses).add(words);
			}

			String[] lbls = {"词语：", "成语："};
			// Parallel to lbls: the list of other words comes first, then the four-character
			// words.
			List<String>[] arrs = new List[] {wordses, idioms};

			for (int i = 0; i < lbls.length; i++) {
				List<String> arr = arrs[i];
				if (arr.isEmpty())
					continue;

				Div lblDiv = new Div(-2).append(lbls[i], lblPaint, new Rect(0, 0, 0, charPadBottom), null);
				divs.add(lblDiv);

				Div wordsDiv = new Div(-1);
				int len = arr.size();
				for (int rI = 0; rI < arr.size(); rI++) {
					String words = arr.get(rI);
					RelatedWords wordsSpan = new RelatedWords(words, wordPaint, listener);
					wordsSpan.padding.set(0, 0, 0, charPadBottom);
					wordsDiv.append(wordsSpan);

					// Empty entries were removed earlier, so every word is shown and the bars fall
					// strictly between words.
					if (rI < len - 1) {
						Span wordDivider = new Span('|', lblPaint);
						wordDivider.padding.set(0, 0, 0, charPadBottom);
						wordsDiv.append(wordDivider);
					}
				}
				divs.add(wordsDiv);
			}
		}

		return divs;
	}

	private void checkAndInitStyle() {
		// lblPaint is the initialization marker; every style field is filled on the first render.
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
	 * onTouchDown un-presses any recorded span of this type, records itself in
	 * TouchHolder.lastTouchDownEle and sets isPressed. onShowPress and onSingleTapUp clear the
	 * flag, and a tap-up also passes txt to the listener.
	 */
	class RelatedWords extends Span {
		private RelatedDetailListener listener;
		private boolean isPressed;
		public RelatedWords(String words, Paint paint, RelatedDetailListener listener) {
			super(words, paint);
			this.listener = listener;
		}

		@Override
		public void onDraw(Canvas canvas) {
			if (isPressed) {
				// The rounded background fills the bounds inset by padding, so the bottom padding
				// under the text stays unshaded.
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

		private void cancelLastTouch(BodyLayout.TouchHolder touchHolder) {
			// This instanceof names this file's nested type, which is a different type from
			// RenderRelated.RelatedWords, so only its own spans are reset.
			if (touchHolder.lastTouchDownEle != null && touchHolder.lastTouchDownEle instanceof RelatedWords) {
				((RelatedWords)touchHolder.lastTouchDownEle).isPressed = false;
				touchHolder.lastTouchDownEle = null;
			}
		}
	}
}
