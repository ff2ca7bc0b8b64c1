/*
 * Records finger strokes on a drawing surface as both drawable paths and integer point lists.
 * Touch down opens a stroke and appends it to both lists at once, moves extend it and trigger a
 * redraw, and any other action closes it. Closing a stroke reports every stroke so far to the
 * OnWriteListener. undo and clean edit the same two lists, which stay index-aligned, and report
 * the result the same way.
 */
package com.zalleren.handwrite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WriteCanvas extends View {
    private OnWriteListener onWriteListener;
    private Paint brush = new Paint();
    /**
     * paths and pathPoints are parallel: index i in each holds the same stroke, which undo relies
     * on.
     */
    private List<Path> paths = new ArrayList<>();
    private List<List<Point>> pathPoints = new ArrayList<>();
    /**
     * The stroke under the finger, or null when none is open; it is already in both lists.
     */
    private Path curPath;
    private List<Point> curPoints = new ArrayList<>();

    public WriteCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        brush.setAntiAlias(true);
        brush.setColor(Color.BLUE);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeWidth(10f);
    }

    public void undo(){
        if(paths.size() > 0){
            paths.remove(paths.size()-1);
            pathPoints.remove(pathPoints.size()-1);
            curPath = null;
            // Cleared so a later move adds nothing to the removed stroke.
            curPoints = null;
            postInvalidate();
            if(onWriteListener != null){
                // The listener receives the remaining strokes, possibly an empty list.
                onWriteListener.onWriteOnce(pathPoints);
            }
        }
    }

    public void clean(){
        // An already empty canvas is left alone and the listener is not called.
        if(paths.size() != 0){
            paths.clear();

            pathPoints.clear();
            curPath = null;
            curPoints = null;
            postInvalidate();
            if(onWriteListener != null){
                onWriteListener.onWriteOnce(pathPoints);
            }
        }
    }

    public void setOnWriteListener(OnWriteListener onWriteListener) {
        this.onWriteListener = onWriteListener;
    }

    public WriteCanvas(Context context) {
        this(context, null, 0);
    }

    public WriteCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean handled = false;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(curPath != null){
                    paths.add(curPath);
                    pathPoints.add(curPoints);
                }
                curPath = new Path();
                curPoints = new ArrayList<>();
                curPath.moveTo(x, y);
                curPoints.add(new Point((int)x, (int)y));
                // Added at touch down so onDraw shows the stroke while it is still being written.
                paths.add(curPath);
                pathPoints.add(curPoints);
                if(onWriteListener != null){
                    onWriteListener.onWriting();
                }
                // Claiming the down event is what makes the view receive the following move and up
                // events.
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if(curPath != null){
                    curPath.lineTo(x, y);
                    curPoints.add(new Point((int)x, (int)y));
                    if(onWriteListener != null){
                        onWriteListener.onWriting();
                    }
                }
                postInvalidate();
                break;
            // Up, cancel and any other action end the stroke; the listener gets the pathPoints
            // field itself, not a copy.
            default:
                if(curPath != null){
                    curPath = null;
                    curPoints = null;
                    if(onWriteListener != null){
                        onWriteListener.onWriteOnce(pathPoints);
                    }
                }
                break;
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(Path path : paths){
            canvas.drawPath(path, brush);
        }
    }

    public interface OnWriteListener{
        /**
         * 书写过程中触发
         */
        public void onWriting();

        /**
         * 一次书写结束后触发
         * @param pathPoints 写入的轨迹中的点
         */
        public void onWriteOnce(List<List<Point>> pathPoints);
    }
}
