/*
 * Span is an indivisible text element. It measures its size once (width from measureText, height
 * from text size), then places the text vertically centred inside its padding. A single-character
 * line break takes zero size and forces a row break in BodyLayout. Single-character closing
 * punctuation is flagged so that layout keeps it on the current row.
 */
package com.youdao.hanyu.render.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

//文字表述, 无法再拆分
public class Span extends Ele {
  /**
   * One static set shared by all spans, filled once by the static block below.
   */
  private static final Set<Character> lineSufferPunctuation = new HashSet<>();

  public String txt;
  public Paint paint;

  /**
   * Size is cached after the first measure, so later changes to txt or paint do not change width
   * or height.
   */
  private boolean measured;

  static {
    char[] lineSufferPunctuationChars = new char[]{',', '.', '\'', '?', ';', ':', '!', ')', ']', '}', '>', '|', '，', '。', '”', '？', '；', '：', '！', '）', '】', '》'};
    for (char c : lineSufferPunctuationChars) lineSufferPunctuation.add(c);
  }

  public Span(@NonNull String txt, @Nullable Paint paint) {
    this.txt = txt;
    this.paint = paint;
  }

  public Span(@NonNull char c, @Nullable Paint paint) {
    this.txt = String.valueOf(c);
    this.paint = paint;
  }

  @Override
  public void onMeasure(int l, int t, int maxWidth) {
    if (!measured) {  //宽高只在第一次测量时计算
      if (isLineFeed()) {
        width = 0;
        height = 0;
      } else {
        // A default Paint replaces null so onDraw has one; line-feed spans keep null but are never
        // drawn.
        if (paint == null) paint = new Paint();  //防空
        width = (int) paint.measureText(txt);   //暂时不考虑换行的情况
        height = (int) paint.getTextSize();
      }
    }
    // Position is recomputed on every call, so BodyLayout can move a span without remeasuring it.
    caculateLocationInBody(l, t); //除了measure, 每次调用都要计算, 以方便viewgroup计算位置, 不然得先layout才能onDraw
    measured = true;
  }

  @Override
  public void onDraw(Canvas c) {
    if (!isLineFeed()) {
      //垂直居中的baseline
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      // Centres the glyph box in height: (height - (bottom - top)) / 2 - top. Example: top -30,
      // bottom 8, height 36 gives -1 + 30 = 29.
      int baseline = (int) ((height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
      c.drawText(txt, locationInBody.left + padding.left, locationInBody.top + padding.top + baseline, paint);
    }
  }

  @Override
  public boolean isLineFeed() {
    // Only a one-character string counts, so "\r\n" as one span is not a line feed.
    if (txt.length() == 1) {
      char c = txt.charAt(0);
      return c == '\r' || c == '\n';
    }
    return false;
  }

  @Override
  public boolean isLineSufferPunctuation() {
    if (txt.length() == 1) {
      char c = txt.charAt(0);
      return lineSufferPunctuation.contains(c);
    }
    return false;
  }

  @Override
  public String toString() {
    return "span:" + txt + "[" + width() + "," + height() + "]," + locationInBody.toString();
  }

  //文字在body中的绝对位置(相对与屏幕), 注意body一定要在activity中最终渲染才行
  public Rect getTxtAbsoluteLocationInBody(BodyLayout body) {
    int[] bodyLocation = new int[2];
    body.getLocationOnScreen(bodyLocation);
    // Excludes padding, unlike locationInBody, then shifts by the body's screen offset.
    Rect location = new Rect(locationInBody.left + padding.left, locationInBody.top + padding.top, locationInBody.right - padding.right, locationInBody.bottom - padding.bottom);
    location.offset(bodyLocation[0], bodyLocation[1]);
    return location;
  }
}
