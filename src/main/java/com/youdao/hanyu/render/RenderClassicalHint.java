/*
 * Builds the classical-hint block for a BodyLayout. render() reads the hints and the listener from
 * the args map, creates the paints once, turns each hint into a title row plus an optional excerpt
 * row, and hands the rows to the body to lay out. Taps are handled by HintTitle through the body's
 * shared TouchHolder. TouchHolder remembers the last pressed element, so only one title is shaded
 * at a time.
 */
package com.youdao.hanyu.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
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

/**
 * Renders the texts a word appears in: a JSON array of {search, type, title, author, dynasty,
 * shortCut}, each as a tappable title line "《title》 dynasty·author" and its excerpt below.
 */
public class RenderClassicalHint implements Renderer.Render {
	/**
	 * Keys into the args map. The values must be a JSONArray and an OnHintClickListener, and
	 * either may be absent.
	 */
	public static final int ArgClassicalHint = 1, ArgHintClickListener = 2;

	public interface OnHintClickListener {
		void onHintClick(String search);
	}

	@Override
	public void render(BodyLayout body, Map<Integer, Object> args) {
		JSONArray hints = (JSONArray)args.get(ArgClassicalHint);
		OnHintClickListener listener = (OnHintClickListener)args.get(ArgHintClickListener);

		// This must run before the rows are built, because HintTitle's constructor and the padding
		// read these fields.
		checkAndInitStyle();

		body.setEles(render(hints, listener));
		body.requestLayout();
	}

	private List<Ele> render(JSONArray hints, OnHintClickListener listener) {
		List<Ele> divs = new ArrayList<Ele>();
		// Without hints the body receives an empty list, so earlier content is replaced by
		// nothing.
		if (hints == null)
			return divs;
		for (int i = 0; i < hints.length(); i++) {
			JSONObject hint = hints.optJSONObject(i);
			// Entries that are not JSON objects are skipped.
			if (hint == null)
				continue;
			// Title T, author A and dynasty D give "《T》 D·A". Without a dynasty the line is "《T》
			// A". Without an author no dynasty is shown either, and a missing title gives "《》".
			String title = "《" + hint.optString("title") + "》";
			String author = hint.optString("author");
			if (!TextUtils.isEmpty(author)) {
				String dynasty = hint.optString("dynasty");
				title += " " + (TextUtils.isEmpty(dynasty) ? author : dynasty + "·" + author);
			}
			// The title is one span, so the whole line is the tap target.
			HintTitle titleSpan = new HintTitle(title, hint.optString("search"), listener);
			titleSpan.padding.set(0, 0, 0, charPadBottom);
			Div titleDiv = new Div(Div.MatchParent).append(titleSpan);
			// Only the rows after the first get a top margin, which separates consecutive hints.
			titleDiv.margin.set(0, i == 0 ? 0 : hintMarginTop, 0, 0);
			divs.add(titleDiv);

			String shortCut = hint.optString("shortCut");
			// An empty excerpt adds no row. The excerpt uses the same bottom padding as the title.
			if (!TextUtils.isEmpty(shortCut))
				divs.add(new Div(Div.MatchParent).append(shortCut, txtPaint, new Rect(0, 0, 0, charPadBottom), null));
		}
		return divs;
	}

	/**
	 * Set together by checkAndInitStyle and then shared by every HintTitle this renderer creates.
	 */
	int charPadBottom, hintMarginTop;
	Paint titlePaint, txtPaint, pressBgPaint;

	private void checkAndInitStyle() {
		// titlePaint doubles as the once-only flag: all five fields are set in the same branch.
		if (titlePaint == null) {
			titlePaint = Renderer.paint(R.dimen.render_classical_hint_txt, R.color.render_classical_hint_title);
			txtPaint = Renderer.paint(R.dimen.render_classical_hint_txt, R.color.render_classical_hint_txt);
			pressBgPaint = Renderer.paint(null, R.color.render_classical_hint_pressed_bg);

			charPadBottom = Renderer.dimenPx(R.dimen.render_classical_hint_char_pad_bottom);
			hintMarginTop = Renderer.dimenPx(R.dimen.render_classical_hint_margintop);
		}
	}

	/**
	 * A title line that is shaded while pressed and reports a tap with its search key.
	 */
	class HintTitle extends Span {
		private String search;
		private OnHintClickListener listener;
		/**
		 * Drives the shading in onDraw. Only this class's touch callbacks change it.
		 */
		private boolean isPressed;

		public HintTitle(String title, String search, OnHintClickListener listener) {
			super(title, titlePaint);
			this.search = search;
			this.listener = listener;
		}

		@Override
		public void onDraw(Canvas canvas) {
			// While pressed, the span's locationInBody rectangle is filled before the text is
			// drawn over it.
			if (isPressed)
				canvas.drawRect(locationInBody, pressBgPaint);
			super.onDraw(canvas);
		}

		@Override
		public boolean onTouchDown(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
			// Any title pressed earlier, even another instance, is unshaded first, and then this
			// one is recorded as pressed.
			release(touchHolder);
			touchHolder.lastTouchDownEle = this;
			isPressed = true;
			body.postInvalidate();
			return true;
		}

		@Override
		public void onShowPress(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
			// The show-press callback clears the shading and the recorded element.
			release(touchHolder);
			body.postInvalidate();
		}

		@Override
		public boolean onSingleTapUp(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
			release(touchHolder);
			body.postInvalidate();
			// The tap is reported only with a listener and a non-empty search key. It is consumed
			// either way.
			if (listener != null && !TextUtils.isEmpty(search))
				listener.onHintClick(search);
			return true;
		}

		private void release(BodyLayout.TouchHolder touchHolder) {
			// The recorded element may be another HintTitle, so its flag is reset along with this
			// one's.
			if (touchHolder.lastTouchDownEle instanceof HintTitle)
				((HintTitle)touchHolder.lastTouchDownEle).isPressed = false;
			touchHolder.lastTouchDownEle = null;
			isPressed = false;
		}
	}
}
