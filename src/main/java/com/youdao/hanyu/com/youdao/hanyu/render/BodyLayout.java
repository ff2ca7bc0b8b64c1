/*
 * Lays out a list of Ele boxes as left-to-right rows that wrap at the view's right padding, draws
 * them in list order and routes gestures to them. onMeasure is where elements get their
 * locationInBody, so drawing and hit-testing rely on a prior measure pass. A GestureDetector turns
 * touches into callbacks, and each callback forwards to the first element containing the point,
 * passing the one TouchHolder this view keeps.
 */
package com.youdao.hanyu.com.youdao.hanyu.render;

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

public class BodyLayout extends View implements GestureDetector.OnGestureListener{
    private GestureDetector gestureDetector;
    /**
     * List order is layout order, draw order (later elements paint over earlier ones) and hit-test
     * priority (earlier ones win).
     */
    private List<Ele> eles = new LinkedList<>();
    private TouchHolder touchHolder = new TouchHolder();

    public BodyLayout(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context,this);
        testInEditMode();
    }

    public BodyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context,this);
        testInEditMode();
    }

    public BodyLayout append(Ele ele){
        eles.add(ele);
        return this;
    }

    public BodyLayout append(List<Ele> eles){
        this.eles.addAll(eles);
        return this;
    }

    public BodyLayout setEles(List<Ele> eles){
        this.eles.clear();
        this.eles.addAll(eles);
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec's size is used; the height spec is ignored and the view is as tall
        // as its rows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;

        // l is the x where the next element starts, maxL the right content edge, t the current
        // row's top and maxHeight the tallest fullHeight in that row.
        int l = getPaddingLeft();
        int maxL = width - getPaddingRight();

        int t = getPaddingTop();
        int maxHeight = 0;
        {
            for (Ele ele : eles) {
                // A row already filled to the edge is closed before measuring, except for line
                // feeds, which wrap below, and punctuation, which stays on the full row.
                if ( l >= maxL && !ele.isLineFeed() && !ele.isLineSufferPunctuation()) {
                    l = getPaddingLeft();
                    t += maxHeight;
                    maxHeight = 0;
                }
                // Each element is offered only the width left on its row: with width 100, no
                // padding or margins and two 40-wide elements placed, the third gets 20.
                ele.onMeasure(l + ele.margin.left, t + ele.margin.top, maxL - l - ele.margin.left - ele.margin.right);
                // && binds tighter than ||, so a line feed always wraps while other elements wrap
                // only when they overflow and are not punctuation. A wrapped element is moved
                // without being measured again; in the example, 80 + 40 > 100 moves the third
                // element to x 0 on a row 40 lower, where its size then counts.
                if (ele.isLineFeed() || (l + ele.fullWidth()) > maxL && !ele.isLineSufferPunctuation()) {
                    l = getPaddingLeft();
                    t += maxHeight;
                    maxHeight = 0;
                    ele.caculateLocationInBody(l + ele.margin.left, t + ele.margin.top);
                }
                l += ele.fullWidth();
                if (maxHeight < ele.fullHeight()) {
                    maxHeight = ele.fullHeight();
                }
            }
        }

        height = t + maxHeight + getPaddingBottom();

        setMeasuredDimension(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        {
            for (Ele ele : eles) {
                ele.onDraw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a down event this returns what onDown returned, so a down that no element takes is
        // reported unconsumed by this view.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        Point point = new Point((int)event.getX(),(int)event.getY());
        Ele ele = getTouchedEle(point);
        if (ele != null && ele.onTouchDown(this,point,touchHolder)){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onShowPress(MotionEvent event) {
        Point point = new Point((int)event.getX(),(int)event.getY());
        Ele ele = getTouchedEle(point);
        if (ele != null) {
            ele.onShowPress(this,point,touchHolder);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        Point point = new Point((int)event.getX(),(int)event.getY());
        Ele ele = getTouchedEle(point);
        if (ele != null && ele.onSingleTapUp(this,point,touchHolder)) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        Point point = new Point((int)event.getX(),(int)event.getY());
        Ele ele = getTouchedEle(point);
        if (ele != null) {
            ele.onLongPress(this,point,touchHolder);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * These fields start null and are never set by this view itself.
     */
    public static class TouchHolder{
        public Ele lastTouchDownEle;
        public Ele lastLongPressEle;
        public Ele lastSingleTapUpEle;
    }

    /**
     * Returns the first element in list order whose rect from the last measure contains the point,
     * or null; Rect.contains excludes the right and bottom edges.
     */
    private Ele getTouchedEle(Point point){
        Ele touchedEle = null;
        for (Ele ele : eles){
            if (ele.locationInBody.contains(point.x,point.y)){
                touchedEle = ele;
                break;
            }
        }
        return touchedEle;
    }

    /**
     * locationInBody is relative to this view, so offsetting it by the view's screen position
     * gives the element's padding box in screen coordinates.
     */
    public Rect getEleAbsoluteLocation(Ele ele){
        int[] arr = new int[2];
        getLocationOnScreen(arr);
        Rect rect = new Rect(ele.locationInBody);
        rect.offset(arr[0],arr[1]);
        return rect;
    }

    /**
     * Same, but inset by the element's padding to give its content box.
     */
    public Rect getEleAbsoluteLocationInnerPad(Ele ele){
        int[] arr = new int[2];
        getLocationOnScreen(arr);
        Rect rect = new Rect(
                ele.locationInBody.left + ele.padding.left,
                ele.locationInBody.top + ele.padding.top,
                ele.locationInBody.right - ele.padding.right,
                ele.locationInBody.bottom - ele.padding.bottom);
        rect.offset(arr[0],arr[1]);
        return rect;
    }

    private void testInEditMode(){
        if (!isInEditMode()){

        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(
                "body["+getMeasuredWidth()+","+getMeasuredHeight()+"]"+","+eles.size());
        builder.append('\n');
        for (Ele ele : eles){
            builder.append(ele).append('\n');
        }
        return builder.toString();
    }
}
