/*
 * Checks that CropImageView cuts its crop window from the bitmap in bitmap pixels rather than view
 * pixels, and that rotating by 90 degrees changes the crop's width.
 */
package com.youdao.cropper;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {
    @Test
    public void cropWindowIsCutFromTheBitmapInItsOwnPixels() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        // the 200x100 view shows the 400x100 bitmap at half size in a 200x50 band
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        Bitmap cropped = view.getCroppedImage();
        // 320 and 80 are 80% of the bitmap's 400 and 100 pixel sides, while on screen the same
        // window spans only half those sizes.
        assertEquals(320, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
        view.rotateImage(90);
        // After the 90-degree turn the crop is 80 wide, the size its height had before.
        assertEquals(80, view.getCroppedImage().getWidth());
    }
}
