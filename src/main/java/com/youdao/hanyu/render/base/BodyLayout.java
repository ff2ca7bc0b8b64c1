/*
 * Custom View that flows a flat list of Ele objects into rows, like text. onMeasure places each
 * element left to right, wraps when a row overflows or a line feed appears, and records each
 * element's position in locationInBody. onDraw and touch hit-testing both read that position.
 * Touch events go through a GestureDetector, and each down, show-press, tap or long-press goes to
 * the first element whose rectangle contains the point, along with one shared TouchHolder. After
 * setEles, callers request a layout so that positions are recomputed.
 */
package com.youdao.hanyu.render.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

//ele控件盒子, 与viewgroup不同, 不见得所有ele的宽高正好覆盖了view的矩形区域
//ele应当尽量自绘, 在onDraw内直接调用canvas绘制即可
public class BodyLayout extends View implements GestureDetector.OnGestureListener {
  /**
   * List order is both layout order and draw order.
   */
  private List<Ele> eles = new LinkedList<>();
  private GestureDetector gestureDetector;
  /**
   * One holder for the view's lifetime, so elements can see and reset each other's touch state.
   */
  private TouchHolder touchHolder = new TouchHolder();

  public BodyLayout(Context context) {
    super(context);
    gestureDetector = new GestureDetector(context, this);
    testInEditMode();
  }

  public BodyLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    gestureDetector = new GestureDetector(context, this);
    testInEditMode();
  }

  public BodyLayout append(Ele ele) {
    eles.add(ele);
    return this;
  }

  public BodyLayout append(List<Ele> eles) {
    this.eles.addAll(eles);
    return this;
  }

  public BodyLayout setEles(List<Ele> eles) {
    this.eles.clear();
    this.eles.addAll(eles);
    return this;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Only the width spec is used; the height comes from the content, whatever the height spec
    // says.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int l = getPaddingLeft();   //初始化的l和t包含了body的左右pad和上pad
    int maxL = width - getPaddingRight();
    int t = getPaddingTop();
    int rowMaxHeight = 0;

    for (Ele ele : eles) {
      //剩余的宽度不足维持该ele, 那么这一行ele结束
      if (l >= maxL && !ele.isLineFeed() && !ele.isLineSufferPunctuation()) {
        l = getPaddingLeft();
        t += rowMaxHeight;
        rowMaxHeight = 0;
      }

      //测量一下ele, 然后知道ele的宽高及处于行内的坐标是多少了
      ele.onMeasure(ele.margin.left + l, ele.margin.top + t, maxL - l - ele.margin.left - ele.margin.right);

      //这里maxL状态有三种, l == maxL, l < maxL和l > maxL
      if (ele.isLineFeed() || ele.fullWidth() + l > maxL && !ele.isLineSufferPunctuation()) {       //超过了最宽处, 换行
        l = getPaddingLeft(); //中途换行
        t += rowMaxHeight;
        rowMaxHeight = 0;

        // The element was measured at the old row position, so it is moved to the start of the new
        // row.
        ele.caculateLocationInBody(ele.margin.left + l, ele.margin.top + t);  //测量完了以后, 重新修正ele的绘制位置
      }

      l += ele.fullWidth();  //宽度包含margin
      if (rowMaxHeight < ele.fullHeight()) rowMaxHeight = ele.fullHeight();   //高度也包含margin
    }

    // t is only the top of the last row, so that row's height must be added.
    int height = t + rowMaxHeight + getPaddingBottom();  //我们要足够把最后一行留出来
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    for (Ele ele : eles) {
      ele.onDraw(canvas);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return gestureDetector.onTouchEvent(event);
  }

  @Override
  public boolean onDown(MotionEvent e) {
    Point point = new Point((int) e.getX(), (int) e.getY());
    Ele ele = getTouchedEle(point);
    // Returning false when no element is hit lets the gesture go unconsumed.
    return ele != null && ele.onTouchDown(this, point, touchHolder);
  }

  @Override
  public void onShowPress(MotionEvent e) {
    Point point = new Point((int) e.getX(), (int) e.getY());
    Ele ele = getTouchedEle(point);
    if (ele != null) ele.onShowPress(this, point, touchHolder);
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    Point point = new Point((int) e.getX(), (int) e.getY());
    Ele ele = getTouchedEle(point);
    return ele != null && ele.onSingleTapUp(this, point, touchHolder);
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    Point point = new Point((int) e.getX(), (int) e.getY());
    Ele ele = getTouchedEle(point);
    if (ele != null) ele.onLongPress(this, point, touchHolder);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  //获取点击的ele
  private Ele getTouchedEle(Point point) {
    for (Ele ele : eles) {
      // The first containing element in list order wins; positions come from the last onMeasure.
      if (ele.locationInBody.contains(point.x, point.y)) return ele;
    }
    return null;
  }

  //body 内某个ele的绝对位置（相对于手机屏幕）
  public Rect getEleAbsoluteLocation(Ele ele) {
    // getLocationOnScreen gives meaningful values only once the view is attached and laid out.
    int[] bodyLocation = new int[2];
    getLocationOnScreen(bodyLocation);
    Rect location = new Rect(ele.locationInBody);
    location.offset(bodyLocation[0], bodyLocation[1]);
    return location;
  }

  //获取某个ele(不包含ele的内间距)的绝对位置（相对于手机屏幕）
  public Rect getEleAbsoluteLocationInnerPad(Ele ele) {
    int[] bodyLocation = new int[2];
    getLocationOnScreen(bodyLocation);
    Rect location = new Rect(ele.locationInBody.left + ele.padding.left, ele.locationInBody.top + ele.padding.top, ele.locationInBody.right - ele.padding.right, ele.locationInBody.bottom - ele.padding.bottom);
    location.offset(bodyLocation[0], bodyLocation[1]);
    return location;
  }

  private void testInEditMode() {
    if (!isInEditMode()) {
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("body[" +
        getMeasuredWidth() + "," + getMeasuredHeight() + "]," + eles.size())
        .append('\n');
    for (Ele ele : eles) {
      sb.append(ele).append('\n');
    }
    return sb.toString();
  }

  public static class TouchHolder {
    /**
     * Public fields that Ele touch callbacks read and write directly.
     */
    public Ele lastTouchDownEle, lastSingleTapUpEle, lastLongPressEle;
  }
}
