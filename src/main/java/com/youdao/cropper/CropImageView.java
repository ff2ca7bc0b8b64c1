/*
 * Stacks a FIT_CENTER ImageView and a CropOverlayView over the same area; whenever the bitmap or
 * the view size changes, the rectangle the bitmap fills is computed and handed to the overlay,
 * which resets its window inside it. Cropping maps the window back from view pixels to bitmap
 * pixels with the same fit scale.
 */
package com.youdao.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youdao.cropper.cropwindow.CropOverlayView;

/** An image shown whole (centred) under a crop window; gives back the part of the bitmap inside the window. */
public class CropImageView extends FrameLayout {
    private final ImageView imageView;
    private final CropOverlayView mCropOverlayView;
    private Bitmap bitmap;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCropOverlayView = new CropOverlayView(context);
        addView(mCropOverlayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CropOverlayView getmCropOverlayView() {
        return mCropOverlayView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        updateBitmapRect();
    }

    public void setFixedAspectRatio(boolean fixed) {
        mCropOverlayView.setFixedAspectRatio(fixed);
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        mCropOverlayView.setAspectRatio(aspectX, aspectY);
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotates the current bitmap, so successive calls add up; the result goes through
        // setImageBitmap, which resets the crop window.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The part of the bitmap under the crop window, in the bitmap's own pixels. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        RectF shown = bitmapRect();
        RectF crop = mCropOverlayView.getCropRect();
        // Example: a 1000x800 view and a 2000x1000 bitmap give shown (0,150,1000,650) and scale 2,
        // so the default window (100,200,900,600) maps to x 200, y 100, w 1600, h 800.
        float scale = bitmap.getWidth() / shown.width();
        int x = Math.max(0, Math.round((crop.left - shown.left) * scale));
        int y = Math.max(0, Math.round((crop.top - shown.top) * scale));
        // The clamps keep the region inside the bitmap and at least 1px, as createBitmap needs.
        int w = Math.min(bitmap.getWidth() - x, Math.round(crop.width() * scale));
        int h = Math.min(bitmap.getHeight() - y, Math.round(crop.height() * scale));
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap may be set before layout gives the view a size, so the rectangle is computed
        // again here.
        updateBitmapRect();
    }

    private void updateBitmapRect() {
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            mCropOverlayView.setBitmapRect(bitmapRect());
        }
    }

    // where FIT_CENTER draws the bitmap in this view
    private RectF bitmapRect() {
        // The smaller ratio fits the whole bitmap, and the spare space is split evenly on both
        // sides.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }
}
