/*
 * Crops an image for text recognition. Callers fill an intent through Builder, and readIntent
 * reads the same extras back. initControls decodes the input into a bounded bitmap and shows it in
 * the crop view. There the user can rotate by 90 degrees and adjust the crop window, whose first
 * touch fades out the hint. Confirm writes the crop as a PNG to the output path and opens
 * OcrRstActv with that path.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.youdao.cropper.CropImageView;
import com.youdao.cropper.cropwindow.CropOverlayView;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.OcrRstActv;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.ImageUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OcrCropperActivity extends BaseActivity implements View.OnClickListener {
    public static final int ROTATE_NINETY_DEGREES = 90;


    // region: Fields and Consts

    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";
    private static final String INPUT_URI = "input_uri";
    public static final String OUTPUT_PATH = "output_path";
    private static final String SCALE = "scale";

    /**
     * Input image, read from the INPUT_URI extra.
     */
    private Uri mUri;
    private Bitmap mBitmap;
    /**
     * Target file for the PNG; it is also the path handed to the result screen.
     */
    private String mOutputPath;
    /**
     * Turns on a fixed crop ratio; set through Builder.setScale, or implicitly by setAspect.
     */
    private boolean isScale;
    private int aspectX;
    private int aspectY;

    @ViewId(R.id.cropper_image) CropImageView imageView;
    @ViewId(R.id.cropper_rotate) View btnRotate;
    @ViewId(R.id.cropper_confirm) View btnConfirm;
    @ViewId(R.id.cropper_hint) View lblHint;
    // end region

    @Override protected int getLayoutId() {return R.layout.activity_crop;}

    @Override protected void readIntent() {
        Bundle extras = getIntent().getExtras();
        mUri = extras.getParcelable(INPUT_URI);
        mOutputPath = extras.getString(OUTPUT_PATH);
        // With no output path given, a name is built from the files directory and the current time
        // in milliseconds.
        if (mOutputPath == null || mOutputPath.equals(""))
            mOutputPath = getFilesDir() + String.valueOf(System.currentTimeMillis());
        isScale = extras.getBoolean(SCALE, false);
        aspectX = extras.getInt(ASPECT_X);
        aspectY = extras.getInt(ASPECT_Y);
        imageView.setFixedAspectRatio(isScale);
    }

    @Override protected void initControls(Bundle savedInstanceState) {
        YuwenServerLog.logForPage(PageLog.GuidePage, null);
        imageView.getmCropOverlayView().setOnFirstTouchListener(cropperOverlayFirstTouch);
        try {
            // The image is decoded with a 1024 by 1024 bound to limit memory. If the file is not
            // found, the screen closes.
            mBitmap = ImageUtils.getBitmapFromUri(mContext, mUri, 1024, 1024);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finish();
            return;
        }
        imageView.setImageBitmap(mBitmap);
        // The ratio only applies when the scale flag is on; setAspect sets that flag together with
        // both sides.
        if (isScale) imageView.setAspectRatio(aspectX, aspectY);
    }

    @Override protected void setListeners() {
        toolbar.findViewById(R.id.toolbar_back).setOnClickListener(this);
        btnConfirm.setOnClickListener(confirmClick);
        btnRotate.setOnClickListener(rotateClick);
    }

    private void saveBitmap(Bitmap resultBitmap) {
        File file = new File(mOutputPath);
        try {
            // The file is created if missing and then overwritten. Errors are only printed, so
            // callers go on even if nothing was written.
            if (!file.exists()) file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 90.
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) { e.printStackTrace();
        } catch (IOException e) { e.printStackTrace(); }
    }

    // region: Override Methods
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed, so the toolbar back button is the way out of this
        // screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back: finish(); break;
        }
    }
    // endregion

    // region: Events
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            Intent intent = new Intent(mContext, OcrCameraActivity.class);
            startActivity(intent); finish();
        }
    };

    private View.OnClickListener rotateClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            imageView.rotateImage(ROTATE_NINETY_DEGREES);
        }
    };

    private View.OnClickListener confirmClick = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (imageView != null) {
                // The crop comes from the view's current window and rotation. It is saved before
                // the result screen starts, so that screen can read the file.
                Bitmap bitmap = imageView.getCroppedImage();
                saveBitmap(bitmap);
                Intent intent = new Intent(mContext, OcrRstActv.class);
                intent.putExtra("CroppedPicPath", mOutputPath); startActivity(intent);
            } else ToastUtils.showToast(R.string.error_occurred); finish();
        }
    };

    private CropOverlayView.OnFirstTouchListener cropperOverlayFirstTouch = new CropOverlayView.OnFirstTouchListener() {
        @Override
        public void onFirstTouch() {
            // Fades the hint out and then hides it, so it no longer takes up layout space.
            lblHint.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_out));
            lblHint.setVisibility(View.GONE);
        }
    };
    // endregion

    // region: Builder.class
    public static class Builder {
        /**
         * One intent collects the extras from every setter and is started by startCrop.
         */
        Intent intent = new Intent();
        public Builder setInput(String path) {
            // A file path is wrapped as a file Uri, so both overloads store the same kind of
            // extra.
            return setInput(Uri.fromFile(new File(path)));
        }

        public Builder setInput(Uri uri) {
            intent.putExtra(INPUT_URI, uri);
            return this;
        }

        public Builder setOutput(String path) {
            intent.putExtra(OUTPUT_PATH, path);
            return this;
        }

        public Builder setScale(boolean isScale) {
            intent.putExtra(SCALE, isScale);
            return this;
        }

        public Builder setAspect(int aspectX, int aspectY) {
            // Fixing an aspect ratio also sets the scale flag, since readIntent applies the ratio
            // only when that flag is true.
            intent.putExtra(SCALE, true);
            intent.putExtra(ASPECT_X, aspectX);
            intent.putExtra(ASPECT_Y, aspectY);
            return this;
        }

        public Builder setAncientModel(boolean isAncient) {
            intent.putExtra("ancientModel", isAncient);
            return this;
        }

        public void startCrop(Activity activity) {
            // The activity class is set here, so the intent can be filled before any activity is
            // known.
            intent.setClass(activity, OcrCropperActivity.class);
            activity.startActivity(intent);
        }
    }
    // end region

}
