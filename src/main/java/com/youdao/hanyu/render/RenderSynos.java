/*
 * Turns a JSON word entry into the element list of a BodyLayout. Synonyms and antonyms each become
 * a label div followed by a div of tappable word spans separated by '|' spans. The orthoepic,
 * analyStruct and analy strings each become a label div and a content div when they are non-empty.
 * Paints and sizes are loaded once, on the first render, and reused afterwards. Each word span
 * keeps a pressed flag, which the BodyLayout's shared TouchHolder uses to clear the previously
 * pressed word, and it reports taps to the listener.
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

//近义词+反义词
public class RenderSynos implements Renderer.Render {
  /**
   * Keys into the args map given to render: the JSON entry, and an optional SynoListener that may
   * be absent.
   */
  public static final int ArgSynoAntonymData = 1;
  public static final int ArgSynoListener = 2;

  /**
   * Filled by checkAndInitStyle; a null lblPaint means none of these fields has been loaded yet.
   */
  Paint lblPaint, wordPaint, cntPaint, pressBgPaint;
  int charPadBottom, cntCharMarginBottom;
  float pressBgRadius;

  @Override
  public void render(BodyLayout body, Map<Integer, Object> args) {
    // The data entry must be present, because the section builders call its opt methods directly.
    JSONObject data = (JSONObject) args.get(ArgSynoAntonymData);
    SynoListener listener = (SynoListener) args.get(ArgSynoListener);
    checkAndInitStyle();

    // The call order of the section builders fixes the on-screen order: synonyms, antonyms,
    // reading, glyph structure, meaning.
    List<Ele> divs = render(data, listener);
    body.setEles(divs);
    body.requestLayout();
  }

  private List<Ele> render(JSONObject data, SynoListener listener) {
    List<Ele> divs = new ArrayList<>();
    synosAntonyms(divs, data, listener);
    orthoepic(divs, data);
    analyStruct(divs, data);
    analy(divs, data);
    return divs;
  }

  private void synosAntonyms(List<Ele> divs, JSONObject data, SynoListener listener) {
    // optJSONArray gives null for a missing or non-array key; the arrays are indexed in parallel
    // with lbls.
    JSONArray[] arrs = new JSONArray[]{data.optJSONArray("synos"), data.optJSONArray("antonyms")};  //近义词数组，反义词数组
    String[] lbls = new String[]{"近义：",  "反义："};
    for (int i = 0; i < lbls.length; i++) {

      JSONArray arr = arrs[i];
      // A missing or empty array drops the whole section, label included.
      if (arr == null || arr.length() == 0) continue;

      //lbl
      Div lblDiv = new Div(-2).append(lbls[i], lblPaint, new Rect(0, 0, 0, charPadBottom), null);
      divs.add(lblDiv);

      //cnt
      Div wordsDiv = new Div(-1);
      for (int j = 0; j < arr.length(); j++) {
        String words = arr.optString(j);
        if (TextUtils.isEmpty(words)) continue;
        WordsSpan wordsSpan = new WordsSpan(words, wordPaint, listener);
        // The press background is inset by this padding, so the highlight does not cover the
        // bottom gap.
        wordsSpan.padding.set(0, 0, 0, charPadBottom);
        wordsDiv.append(wordsSpan);

        // The divider depends on the raw index, so a '|' follows every array entry except the
        // last, counting the skipped empty ones.
        if (j < arr.length() - 1) {
          // '|' is in Span's line-suffer punctuation set, so BodyLayout keeps it on the current
          // row instead of starting a new row with it.
          Span wordDivider = new Span('|', lblPaint);
          wordDivider.padding.set(0, 0, 0, charPadBottom);
          wordsDiv.append(wordDivider);
        }
      }
      divs.add(wordsDiv);
    }
  }

  private void orthoepic(List<Ele> divs, JSONObject data) {
    // optString returns an empty string for a missing key, so the section is skipped.
    String orthoepic = data.optString("orthoepic");
    if (!TextUtils.isEmpty(orthoepic)) {
      Div lblDiv = new Div(-2).append("读音：", lblPaint, null, new Rect(0, 0, 0, charPadBottom));
      divs.add(lblDiv);
      Div cntDiv = new Div(-1).append(orthoepic, cntPaint, null, new Rect(0, 0, 0, cntCharMarginBottom));
      divs.add(cntDiv);
    }
  }

  private void analyStruct(List<Ele> divs, JSONObject data) {
    String analyStruct = data.optString("analyStruct");
    if (!TextUtils.isEmpty(analyStruct)) {
      Div lblDiv = new Div(-2).append("字形：", lblPaint, null, new Rect(0, 0, 0, charPadBottom));
      divs.add(lblDiv);
      Div cntDiv = new Div(-1).append(analyStruct, cntPaint, null, new Rect(0, 0, 0, cntCharMarginBottom));
      divs.add(cntDiv);
    }
  }

  private void analy(List<Ele> divs, JSONObject data) {
    String analy = data.optString("analy");
    if (!TextUtils.isEmpty(analy)) {
      Div lblDiv = new Div(-2).append("语义：", lblPaint, null, new Rect(0, 0, 0, charPadBottom));
      divs.add(lblDiv);
      Div cntDiv = new Div(-1).append(analy, cntPaint, null, new Rect(0, 0, 0, cntCharMarginBottom));
      divs.add(cntDiv);
    }
  }

  /**
   * Renderer holds one shared instance, so these values persist across renders; Renderer.init must
   * have run first to supply the resources.
   */
  private void checkAndInitStyle() {
    if (lblPaint == null) {
      lblPaint = Renderer.paint(R.dimen.render_synos_txt, R.color.render_synos_lbl);
      wordPaint = Renderer.paint(R.dimen.render_synos_txt, R.color.render_synos_word);
      cntPaint = Renderer.paint(R.dimen.render_synos_txt, R.color.render_txt);
      pressBgPaint = Renderer.paint(null, R.color.render_synos_word_pressed_bg);
      charPadBottom = Renderer.dimenPx(R.dimen.render_classical_portrait_char_pad_bottom);
      pressBgRadius = Renderer.dimenFloat(R.dimen.render_synos_pressed_bg_radius);
      cntCharMarginBottom = Renderer.dimenPx(R.dimen.render_synos_cnt_char_marginbottom);
    }
  }

  /**
   * Inner class that reads the outer pressBgPaint and pressBgRadius when drawing.
   */
  class WordsSpan extends Span {

    private boolean isPressed;
    private SynoListener listener;

    public WordsSpan(String words, Paint paint, SynoListener listener) {
      super(words, paint);
      this.listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
      if (isPressed) {
        // The background is drawn before the text so the text stays on top; its rectangle is the
        // span's location minus its padding.
        canvas.drawRoundRect(new RectF(locationInBody.left + padding.left, locationInBody.top + padding.top, locationInBody.right - padding.right, locationInBody.bottom - padding.bottom), pressBgRadius, pressBgRadius, pressBgPaint);
      }
      super.onDraw(canvas);
    }

    @Override
    public boolean onTouchDown(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
      // Clears any earlier pressed word first. Returning true lets GestureDetector keep delivering
      // the rest of the gesture.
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
      // Resets the press state and redraws before notifying the listener with this span's text; a
      // null listener skips notification.
      cancelLastTouch(touchHolder);
      touchHolder.lastTouchDownEle = null;
      isPressed = false;
      body.postInvalidate();
      if (listener != null) listener.onSynoWordsClick(txt);
      return true;
    }

    private void cancelLastTouch(BodyLayout.TouchHolder touchHolder) {
      // Only a WordsSpan has a press flag to reset; any other Ele stored in the holder is left
      // there.
      if (touchHolder.lastTouchDownEle != null && touchHolder.lastTouchDownEle instanceof WordsSpan) {
        ((WordsSpan) touchHolder.lastTouchDownEle).isPressed = false;
        touchHolder.lastTouchDownEle = null;
      }
    }
  }

  /**
   * Called with the text of the tapped synonym or antonym.
   */
  public interface SynoListener {
    void onSynoWordsClick(String syno);
  }
}
