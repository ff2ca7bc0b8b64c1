/*
 * Contract for touch detectors that turn MotionEvents into drag, fling and scale callbacks.
 */
package com.youdao.cropper.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean isScaling();

	boolean isDragging();

	boolean onTouchEvent(MotionEvent ev);

	void setOnGestureListener(OnGestureListener listener);

}
