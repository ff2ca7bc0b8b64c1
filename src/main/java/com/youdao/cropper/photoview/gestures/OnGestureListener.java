/*
 * Receives drag deltas, fling velocities, and the pinch scale factor with its focus point.
 */
package com.youdao.cropper.photoview.gestures;

public interface OnGestureListener {

	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX,
			float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);

}
