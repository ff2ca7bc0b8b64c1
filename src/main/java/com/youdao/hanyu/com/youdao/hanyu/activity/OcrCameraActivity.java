/*
 * The same picture flow as OcrCameraActv, but without a permission request or the ancientModel
 * flag. initControls opens the camera or the picker through OcrCameraActv.pictureIntent. The
 * result goes to OcrCropperActivity with a cache output path, and then the screen finishes.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.OcrCameraActv;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;

import java.io.File;

/**
 * Takes a picture with the system camera (or picks one where no camera app answers) and hands it
 * to the cropper.
 */
public class OcrCameraActivity extends BaseActivity {
    private static final int REQUEST_PICTURE = 1;

    private File photoFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ocr_camera;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        photoFile = new File(getCacheDir(), "ocr_capture.jpg");
        // After re-creation the camera has already been started, so it is not launched again.
        if (savedInstanceState != null) return;
        startActivityForResult(OcrCameraActv.pictureIntent(this, photoFile), REQUEST_PICTURE);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE) return;
        if (resultCode == RESULT_OK) {
            // The camera returns no data and leaves the image in photoFile; a picked image arrives
            // as the result's uri.
            Uri picture = data != null && data.getData() != null ? data.getData() : Uri.fromFile(photoFile);
            new OcrCropperActivity.Builder()
                    .setInput(picture)
                    .setOutput(new File(getCacheDir(), "ocr_cropped.png").getPath())
                    .startCrop(this);
        }
        finish();
    }
}
