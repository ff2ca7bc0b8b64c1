/*
 * Holds one shared instance of each renderer, plus static helpers that build Paints and read
 * dimensions from the application's Resources. init must run before any helper is used, because
 * res stays null until then.
 */
package com.youdao.hanyu.render;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Paint;

import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;

import java.util.Map;

public class Renderer {
  /**
   * Created when the class loads; each instance keeps its lazily loaded style for every caller.
   */
  public static RenderClassical2_0Portrait classical2_0Portrait = new RenderClassical2_0Portrait(); //竖版
  public static RenderClassical2_0Lanscape classical2_0Landscape = new RenderClassical2_0Lanscape(); //横版
  public static RenderText text = new RenderText();
  public static RenderClassicalExplan classicalExplan = new RenderClassicalExplan();
  public static RenderParaphrase paraphrase = new RenderParaphrase();
  public static RenderRelated related = new RenderRelated();
  public static RenderRelatedDetail relatedDetail = new RenderRelatedDetail();
  public static RenderSynos synos = new RenderSynos(); //近义词, 反义词等
  public static RenderBaikeSummarys baikeSummarys = new RenderBaikeSummarys();      //百科摘要
  public static RenderClassicalHint classicalHint = new RenderClassicalHint();  //提示信息
  public static RenderHH hh = new RenderHH();


  protected static Application app;
  protected static Resources res;

  //初始化
  public static void init(Application app) {
    Renderer.app = app;
    res = app.getResources();
  }


  //渲染到body
  public interface Render {
    /**
     * args is keyed by the Arg constants of the chosen renderer, and each renderer casts the
     * values it expects.
     */
    void render(BodyLayout body, Map<Integer, Object> args);
  }

  /**
   * A null id leaves that Paint default in place; text paints are always left-aligned and
   * anti-aliased.
   */
  protected static Paint paint(Integer txtSizeResId, Integer colorResId) {
    Paint paint = new Paint();
    paint.setTextAlign(Paint.Align.LEFT);
    if (txtSizeResId != null) paint.setTextSize(res.getDimension(txtSizeResId));
    if (colorResId != null) paint.setColor(res.getColor(colorResId));
    paint.setAntiAlias(true);
    return paint;
  }

  protected static Paint linePaint(Integer lineWidthResId, Integer colorResId) {
    Paint paint = new Paint();
    if (lineWidthResId != null) paint.setStrokeWidth(res.getDimension(lineWidthResId));
    if (colorResId != null) paint.setColor(res.getColor(colorResId));
    return paint;
  }

  /**
   * getDimensionPixelSize rounds to whole pixels, while dimenFloat keeps the fractional value.
   */
  protected static int dimenPx(int dimenResId) {
    return res.getDimensionPixelSize(dimenResId);
  }

  protected static float dimenFloat(int dimenResId) {
    return res.getDimension(dimenResId);
  }
}
