/*
 * Lets the user draw strokes with a finger and keeps each stroke twice: as a Path in paths for
 * drawing and as a Point list in pathPoints. The two lists stay in step, so index i is the same
 * stroke in both. A touch down adds the new stroke to both lists at once, so it is drawn while the
 * finger moves. The end of a gesture, undo and clean each pass the full point list to onWriteOnce.
 */
package com.youdao.hanyu.view;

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

public class HandWriteCanvas extends View {
	private Paint brush = new Paint();
	private Path curPath;
	private List<Path> paths = new ArrayList<Path>();
	/**
	 * Passed to onWriteOnce as this live list, not as a copy.
	 */
	private List<List<Point>> pathPoints = new ArrayList<List<Point>>();
	/**
	 * Null between strokes; it is set and cleared together with curPath.
	 */
	private List<Point> curPoints = new ArrayList<Point>();
	private OnWriteListener onWriteListener;

	public interface OnWriteListener {
		public void onWriting();
		public void onWriteOnce(List<List<Point>> pathPoints);
	}

	public HandWriteCanvas(Context context) {
		this(context, null);
	}

	public HandWriteCanvas(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HandWriteCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		brush.setAntiAlias(true);
		brush.setColor(getResources().getColor(R.color.handwrite_bursh));
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeJoin(Paint.Join.ROUND);
		brush.setStrokeWidth(10f);
	}

	public void undo() {
		if (paths.size() > 0) {
			// The last stroke is dropped from both lists together, keeping them in step.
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

	public void clean() {
		// When no stroke exists, nothing happens and no callback runs.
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

	public void setOnWriteListener(OnWriteListener onWriteListener){
		this.onWriteListener = onWriteListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean state = false;
		float pointX = event.getX();
		float pointY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (curPath != null) {
				paths.add(curPath);
				pathPoints.add(curPoints);
			}
			curPath = new Path();
			curPoints = new ArrayList<Point>();
			curPath.moveTo(pointX, pointY);
			curPoints.add(new Point((int) pointX, (int) pointY));
			paths.add(curPath);
			pathPoints.add(curPoints);
			if (onWriteListener != null) {
				onWriteListener.onWriting();
			}
			state = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (curPath != null) {
				curPath.lineTo(pointX, pointY);
				// Coordinates are cut to whole pixels, so 12.7 becomes 12.
				curPoints.add(new Point((int) pointX, (int) pointY));
				if (onWriteListener != null) {
					onWriteListener.onWriting();
				}
			}
			postInvalidate();
			break;
		// Any other action, such as up or cancel, ends the current stroke.
		default:
			if (curPath != null) {
				curPath = null;
				curPoints = null;
				if (onWriteListener != null) {
					onWriteListener.onWriteOnce(pathPoints);
				}
			}
			break;
		}
		// True only for down, which is what makes the view receive the rest of the gesture.
		return state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke in progress is already in paths, so it is drawn too.
		for (Path p : paths) {
			canvas.drawPath(p, brush);
		}
	}
}
