/*
 * Renders a string as one Span per character and paints the first occurrence of an optional
 * keyword in a highlight colour. Because each character is its own element, BodyLayout can wrap
 * the text at any character.
 */
package com.youdao.hanyu.render;

import android.graphics.Paint;
import android.text.TextUtils;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.com.youdao.hanyu.render.Ele;
import com.youdao.hanyu.com.youdao.hanyu.render.Span;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//可高亮关键字的文本
public class RenderText implements Renderer.Render {
  public static final int ArgText = 1;
  public static final int ArgKeyword = 2; //要高亮的关键字

  Paint normalPaint, highLightPaint;
  int charPadBottom, defCharPad;

  @Override
  public void render(BodyLayout body, Map<Integer, Object> args) {
    String text = (String) args.get(ArgText);
    String keyword = (String) args.get(ArgKeyword);
    checkAndInitStyle();

    // With both bounds at -1, the check i >= -1 && i < -1 fails for every i, so nothing is
    // highlighted.
    int keywordStart = -1, keywordEnd = -1;
    if (!TextUtils.isEmpty(keyword)) {
      // Only the first match counts. Example: text "abcab" with keyword "ab" gives start 0 and end
      // 2, so only characters 0 and 1 are highlighted.
      keywordStart = text.indexOf(keyword);
      if (keywordStart != -1) keywordEnd = keywordStart + keyword.length();
    }

    List<Ele> eles = new ArrayList<>();
    // The text must be non-null; each character gets the same bottom padding.
    for (int i = 0; i < text.length(); i++) {
      Paint paint = i >= keywordStart && i < keywordEnd ? highLightPaint : normalPaint;
      Span c = new Span(String.valueOf(text.charAt(i)), paint);
      c.padding.set(0, 0, 0, charPadBottom);
      eles.add(c);
    }

    body.setEles(eles);
    body.requestLayout();
  }

  private void checkAndInitStyle() {
    if (normalPaint == null) {
      normalPaint = Renderer.paint(R.dimen.render_text_txt, R.color.render_text_normal);
      highLightPaint = Renderer.paint(R.dimen.render_text_txt, R.color.render_text_highlight);
      defCharPad = Renderer.dimenPx(R.dimen.render_char_pad);
      charPadBottom = Renderer.dimenPx(R.dimen.render_classical_portrait_char_pad_bottom);
    }
  }
}
