/*
 * Drives the cropping screen the way a caller would. A 400x200 PNG is written to the cache, the
 * intent that the Builder's startCrop asks the host to start is captured, and CropActivity is
 * built from that intent. Pressing confirm must finish the screen with RESULT_OK and an
 * OUTPUT_PATH extra naming a file in the app's files directory. Decoding that file then checks the
 * size of the square crop.
 */
package com.youdao.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import youdao.com.cropper.R;

/**
 * Native graphics mode gives real PNG encoding and decoding, so the file written and the crop read
 * back carry real pixel sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    @Test
    public void confirmWritesTheSquareCropAndReturnsItsPath() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File input = new File(host.getCacheDir(), "photo.png");
        // try-with-resources closes the stream, so the PNG is complete on disk before the crop
        // screen reads it.
        try (FileOutputStream out = new FileOutputStream(input)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Under Robolectric, startCrop only records the start on the host.
        // getNextStartedActivityForResult hands back that recorded intent, with the input path and
        // the 1:1 aspect in it.
        new CropActivity.Builder().setInput(input.getPath()).setAspect(1, 1).startCrop(host, 7);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        // setup takes the screen through create, start and resume, so its views exist before the
        // click.
        ActivityController<CropActivity> crop = Robolectric.buildActivity(CropActivity.class, intent).setup();
        crop.get().findViewById(R.id.crop_confirm).performClick();

        ShadowActivity screen = shadowOf(crop.get());
        assertTrue(crop.get().isFinishing());
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        File output = new File(screen.getResultIntent().getStringExtra(CropActivity.OUTPUT_PATH));
        assertEquals(host.getFilesDir(), output.getParentFile());
        // the 1:1 window takes 80% of the image's height: 160 of the 200 pixels
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(output)) {
            cropped = BitmapFactory.decodeStream(in);
        }
        // Both sides are 160, so the output is square and cut at the bitmap's own scale rather
        // than the screen's.
        assertEquals(160, cropped.getWidth());
        assertEquals(160, cropped.getHeight());
    }
}
