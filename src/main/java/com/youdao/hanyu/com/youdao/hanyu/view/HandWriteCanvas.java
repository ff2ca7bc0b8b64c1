/*
 * View that records finger strokes twice: as Paths for drawing and as lists of integer Points for
 * the listener. Touch-down starts a stroke and adds it to both lists at once, so it is drawn while
 * being written. Move events extend it. Any other action ends it and reports every stroke through
 * onWriteOnce. undo and clean edit both lists, redraw, and report the remaining strokes the same
 * way.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.youdao.hanyu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * paths and pathPoints are parallel: index k in each is stroke k, and a stroke in progress is
 * already the last entry of both.
 */
public class HandWriteCanvas extends View {

    /**
     * 笔刷
     */
    private Paint brush = new Paint();

    /**
     * 所有轨迹
     */
    private List<Path> paths = new ArrayList<Path>();

    /**
     * 所有路径
     */
    private List<List<Point>> pathPoints = new ArrayList<List<Point>>();

    /**
     * 当前轨迹
     */
    private Path curPath;

    /**
     * 当前路径
     */
    private List<Point> curPoints = new ArrayList<Point>();

    /**
     * 书写回调
     */
    private OnWriteListener onWriteListener;

    public HandWriteCanvas(Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        // The shorter constructors chain here with style 0, so the brush is set up once.
        super(context, attrs, defStyleAttr);

        brush.setAntiAlias(true);
        brush.setColor(getResources().getColor(R.color.handwrite_bursh));
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        // Stroke width is in pixels.
        brush.setStrokeWidth(10);
    }

    /**
     * 回退一笔
     */
    public void undo() {
        // A stroke still in progress is the one removed. Nulling the current stroke makes later
        // move events of that touch be ignored.
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
            pathPoints.remove(pathPoints.size() - 1);
            curPath = null;
            curPoints = null;
            postInvalidate();
            if (onWriteListener != null) {
                onWriteListener.onWriteOnce(pathPoints);
            }
        }
    }

    /**
     * 清除笔迹
     */
    public void clean() {
        // Does nothing when already empty, and then the listener is not called.
        if (paths.size() != 0) {
            paths.clear();
            pathPoints.clear();
            curPath = null;
            curPoints = null;
            postInvalidate();
            if (onWriteListener != null) {
                onWriteListener.onWriteOnce(pathPoints);
            }
        }
    }

    public void setOnWriteListener(OnWriteListener onWriteListener) {
        this.onWriteListener = onWriteListener;
    }

    public HandWriteCanvas(Context context) {
        this(context, null, 0);
    }

    public HandWriteCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        float pointX = event.getX();
        float pointY = event.getY();
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            // 上一笔未结束时, 先保存上一笔
            if (curPath != null) {
                paths.add(curPath);
                pathPoints.add(curPoints);
            }

            // The new stroke goes into both lists at once so onDraw shows it while it is being
            // written.
            curPath = new Path();
            curPoints = new ArrayList<Point>();

            curPath.moveTo(pointX, pointY);
            curPoints.add(new Point((int) pointX, (int) pointY));

            paths.add(curPath);
            pathPoints.add(curPoints);

            // 通知书写中
            if (onWriteListener != null) {
                onWriteListener.onWriting();
            }

            // Returning true only for the down event is what makes the view receive the rest of
            // that gesture.
            result = true;
            break;
        case MotionEvent.ACTION_MOVE:
            // A move with no active stroke, such as after undo mid-stroke, only redraws.
            if (curPath != null) {
                curPath.lineTo(pointX, pointY);
                curPoints.add(new Point((int) pointX, (int) pointY));

                // 通知书写中
                if (onWriteListener != null) {
                    onWriteListener.onWriting();
                }
            }

            postInvalidate();
            break;
        // Covers UP, CANCEL and every other action value. The listener gets one report per stroke
        // because curPath is null afterwards.
        default:
            if (curPath != null) {
                curPath = null;
                curPoints = null;

                // 通知单次书写结束
                if (onWriteListener != null) {
                    onWriteListener.onWriteOnce(pathPoints);
                }
            }
            break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every stroke is redrawn each frame, including the one in progress.
        for (Path path : paths) {
            canvas.drawPath(path, brush);
        }
    }

    public interface OnWriteListener {

        /**
         * 一笔书写
         * @param pathPoints 路径点
         */
        void onWriteOnce(List<List<Point>> pathPoints);

        /**
         * 书写中
         */
        void onWriting();
    }
}
