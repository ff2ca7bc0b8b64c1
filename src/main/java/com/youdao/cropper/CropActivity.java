/*
 * Full-screen crop screen that is started for a result. It loads an image from the input URI and
 * lets the user rotate it and move a crop frame in a CropImageView. It then writes the crop as a
 * PNG and returns the file path. Callers fill the launch Intent through the nested Builder, whose
 * extra keys match the ones onCreate reads. Confirm returns RESULT_OK with the path under
 * OUTPUT_PATH. Cancel, back, or an unreadable input end with RESULT_CANCELED.
 */
package com.youdao.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.cropper.util.ImageViewUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import youdao.com.cropper.R;

public class CropActivity extends Activity {

    private int aspectX, aspectY;
    private CropImageView imageView;
    private TextView tvConfirm;
    private TextView tvCancel;
    private ImageView ivRotate;
    private ImageView ivBack;

    private Uri mUri;
    private boolean isScale;
    private Bitmap mBitmap;
    private String mOutputPath;

    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";
    private static final String INPUT_URI = "input_uri";
    private static final String SCALE = "scale";

    /**
     * Public because the caller reads the saved file's path from the result Intent under this key.
     */
    public static final String OUTPUT_PATH = "output_path";

    /**
     * Each tap of the rotate button turns the image by this many degrees, so four taps bring it
     * back to where it started.
     */
    public static final int ROTATE_NINETY_DEGREES = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        // getExtras() is null when the Intent carries no extras. The screen must therefore be
        // launched with at least one extra set, which Builder does once any setter is called.
        Bundle extras = getIntent().getExtras();
        mUri = extras.getParcelable(INPUT_URI);
        mOutputPath = extras.getString(OUTPUT_PATH);
        // With no output path given, the crop goes to a file in the app's private files directory,
        // named by the current time in milliseconds.
        if (mOutputPath == null || mOutputPath.equals("")) {
            mOutputPath = getFilesDir() + File.separator + String.valueOf(System.currentTimeMillis());
        }
        isScale = extras.getBoolean(SCALE, false);
        // getInt yields 0 for a missing key. These values only take effect when isScale is true.
        aspectX = extras.getInt(ASPECT_X);
        aspectY = extras.getInt(ASPECT_Y);
        imageView = (CropImageView) findViewById(R.id.CropImageView);
        imageView.setFixedAspectRatio(isScale);
        try {
            // If the URI cannot be opened, mBitmap stays null and the screen closes as cancelled.
            mBitmap = ImageViewUtil.getBitmapFromUri(this, mUri, 1024, 1024);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(mBitmap);
        // The ratio is applied only after the bitmap is set. With isScale false the frame stays
        // free-form.
        if (isScale) {
            imageView.setAspectRatio(aspectX, aspectY);
        }
        tvConfirm = (TextView) findViewById(R.id.crop_confirm);
        tvCancel = (TextView) findViewById(R.id.crop_revise);
        ivRotate = (ImageView) findViewById(R.id.rotate_right);
        ivBack = (ImageView) findViewById(R.id.back);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The crop is written synchronously on the UI thread before the path goes back to
                // the caller.
                Bitmap bitmap = imageView.getCroppedImage();
                saveBitmap(bitmap);
                intent.putExtra(OUTPUT_PATH, mOutputPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed finishes the activity. Since setResult is not called, the caller
                // receives RESULT_CANCELED.
                onBackPressed();
            }
        });
        ivRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.rotateImage(ROTATE_NINETY_DEGREES);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void saveBitmap(Bitmap bitmap) {
        File file = new File(mOutputPath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            // The quality argument is the constant 90. Android ignores quality for lossless PNG,
            // so the output is the same for any value.
            bitmap.compress(Bitmap.CompressFormat.PNG, ROTATE_NINETY_DEGREES, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fluent builder for the launch Intent. Each setter writes one or more extras and returns the
     * same builder, so later calls override earlier ones for the same key.
     */
    public static class Builder {
        Intent intent = new Intent();

        public Builder setInput(String path) {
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

        /**
         * This also turns SCALE on. A setScale(false) called after this disables the fixed ratio
         * again, while one called before it is overridden.
         */
        public Builder setAspect(int x, int y) {
            intent.putExtra(SCALE, true);
            intent.putExtra(ASPECT_X, x);
            intent.putExtra(ASPECT_Y, y);
            return this;
        }

        /**
         * The crop result arrives in the calling activity's onActivityResult under requestCode.
         */
        public void startCrop(Activity context, int requestCode) {
            intent.setClass(context, CropActivity.class);
            context.startActivityForResult(intent, requestCode);
        }
    }
}
