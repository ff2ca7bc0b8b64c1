/*
 * Lets the user crop and rotate a photo before OCR, then hands the cropped image to the result
 * screen. onCreate reads the input URI, output path, fixed-ratio flag and aspect values from
 * extras that Builder writes under the same keys. It then loads a bounded bitmap into the crop
 * view. Confirm writes the crop as PNG to the output path and starts OcrRstActv with that path and
 * the ancientModel flag. Each instance adds itself to OcrRstActv's shared static list on create
 * and removes itself on finish, so the result screen can close it.
 */
package com.youdao.hanyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.youdao.cropper.CropImageView;
import com.youdao.cropper.cropwindow.CropOverlayView;
import com.youdao.cropper.util.ImageViewUtil;
import com.youdao.hanyu.R;
import com.youdao.hanyu.statistics.Stats;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class OcrCropperActv extends ActionBarActv {
	/**
	 * Extra keys shared by Builder and onCreate; a key changed on one side only would leave the
	 * value unread.
	 */
	private static final String ASPECT_Y = "aspectY";
	private static final String ASPECT_X = "aspectX";
	private static final String INPUT_URI = "input_uri";
	private static final String SCALE = "scale";
	
	public static final int ROTATE_NINETY_DEGREES = 90;
	public static final int RESULT_RECAPTURE = 2;
	/**
	 * Public key, so callers may also pass the destination path directly; onCreate falls back to a
	 * generated path when it is absent or empty.
	 */
	public static final String OUTPUT_PATH = "output_path";
	
	@ViewInject(id=R.id.actionbar_title)
	private TextView title;
	@ViewInject(id=R.id.cropper_hint)
	private View lblHint;
	@ViewInject(id=R.id.cropper_image)
	private CropImageView imageView;
	@ViewInject(id=R.id.actionbar_back)
	private View btnBack;
	@ViewInject(id=R.id.cropper_rotate)
	private View btnRotate;
	@ViewInject(id=R.id.cropper_confirm)
	private View btnConfirm;
	

	/**
	 * When true the crop window keeps the aspectX:aspectY ratio; aspectX and aspectY are ignored
	 * otherwise.
	 */
	private boolean isScale;
	private Uri mUri;
	private Bitmap mBitmap;
	private String mOutputPath;
	private int aspectX;
	private int aspectY;
	private boolean ancientModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropper);
		// Injects the views of the cropper layout; this must run before imageView is used below.
		FinalActivity.initInjectedView(this);
		ancientModel=getIntent().getBooleanExtra("ancientModel", false);
		// The first touch on the crop overlay fades out and removes the hint label.
		imageView.getmCropOverlayView().setOnFirstTouchListener(cropperOverlayFirstTouch);
		
		View viewActionbar=getLayoutInflater().inflate(R.layout.cropper_actionbar, null);
		// The title and back button live in the separately inflated action bar layout, so
		// injection runs a second time against that view.
		FinalActivity.initInjectedView(this, viewActionbar);
		actionBar.setCustomView(viewActionbar);
		
		Bundle extras = getIntent().getExtras();
		mUri = (Uri) extras.getParcelable(INPUT_URI);
		mOutputPath = extras.getString(OUTPUT_PATH);
		if (mOutputPath == null || mOutputPath.equals("")) {
			// Generates a unique name under the app's files directory from the current time in
			// milliseconds.
			mOutputPath = getFilesDir() + String.valueOf(System.currentTimeMillis());
		}
		isScale = extras.getBoolean(SCALE, false);
		// getInt yields 0 for a missing key; setAspect always writes both values together with
		// SCALE.
		aspectX = extras.getInt(ASPECT_X);
		aspectY = extras.getInt(ASPECT_Y);
		imageView.setFixedAspectRatio(isScale);
		try {
			// The image is loaded bounded by 1024x1024. If the file is missing, the screen closes
			// before it is registered in the stack.
			mBitmap = ImageViewUtil.getBitmapFromUri(this, mUri, 1024,1024);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			super.finish();
			return;
		}
		imageView.setImageBitmap(mBitmap);
		// The aspect ratio is applied only after the bitmap is set.
		if (isScale)
			imageView.setAspectRatio(aspectX, aspectY);
		
		
		btnConfirm.setOnClickListener(confirmClick);
		btnRotate.setOnClickListener(rotateClick);
		btnBack.setOnClickListener(backClick);
		// Registered only after a successful load; the early return above skips this.
		OcrRstActv.pushOcrActv(this);
		Stats.log("page", "photo1stPage");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back goes through the same handler as the back button, reopening the camera
		// rather than the previous screen; returning true consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backClick.onClick(btnBack);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one from the result screen's close button, removes this
		// instance from the shared list so it is not closed or held again.
		OcrRstActv.popOcrActv(this);
	};
	
	private View.OnClickListener backClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens a fresh camera screen, then finishes this one.
			Intent i=new Intent(OcrCropperActv.this, OcrCameraActv.class);
			startActivity(i);
			finish();
		}
	};
	private View.OnClickListener rotateClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each press adds another 90 degrees, so four presses return to the starting
			// orientation.
			imageView.rotateImage(ROTATE_NINETY_DEGREES);
		}
	};
	private View.OnClickListener confirmClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The crop is saved synchronously before the result screen starts, so the file is
			// written by the time OcrRstActv reads it. This screen stays open and registered in
			// the shared list.
			Bitmap croppedImage=imageView.getCroppedImage();
			saveBitmap(croppedImage);
			Intent i=new Intent(OcrCropperActv.this, OcrRstActv.class);
			i.putExtra(OcrRstActv.CroppedPicPath, mOutputPath);
			i.putExtra("ancientModel", ancientModel);
			startActivity(i);
		}
	};
	private CropOverlayView.OnFirstTouchListener cropperOverlayFirstTouch =new CropOverlayView.OnFirstTouchListener() {
		@Override
		public void onFirstTouch() {
			lblHint.startAnimation(AnimationUtils.loadAnimation(OcrCropperActv.this, R.anim.fade_out));
			lblHint.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Creates the file if needed and writes the bitmap as PNG. Failures are only logged, so the
	 * result screen is still started with the path.
	 */
	private void saveBitmap(Bitmap croppedImage) {
		File f = new File(mOutputPath);
		try {
			if (!f.exists()) {
				f.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(f);

			// write the compressed bitmap at the destination specified by
			// mOutputPath
			croppedImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the extras under the keys onCreate reads. For example, new
	 * Builder().setInput(path).setAspect(1, 1).startCrop(a) opens a cropper fixed to a square.
	 */
	public static class Builder {

		Intent i;

		public Builder() {
			i = new Intent();
		}

		public Builder setInput(String path) {
			// A plain file path is turned into a file URI and stored like any other input.
			setInput(Uri.fromFile(new File(path)));
			return this;
		}

		public Builder setInput(Uri uri) {
			i.putExtra(INPUT_URI, uri);
			return this;
		}

		public Builder setOutput(String path) {
			i.putExtra(OUTPUT_PATH, path);
			return this;
		}

		public Builder setScale(boolean scale) {
			i.putExtra(SCALE, scale);
			return this;
		}

		public Builder setAspect(int aspectX, int aspectY) {
			// This forces SCALE to true, so a later setScale(false) turns the fixed ratio off
			// again; the order of calls matters.
			i.putExtra(SCALE, true);
			i.putExtra(ASPECT_X, aspectX);
			i.putExtra(ASPECT_Y, aspectY);
			return this;
		}

		public Builder setAncientModel(boolean ancientModel) {
			i.putExtra("ancientModel", ancientModel);
			return this;
		}

		/**
		 * Send the crop Intent!
		 * @param activity
		 */
		public void startCrop(Activity activity) {
			// The target class is set only when sending, and the same Intent is started on each
			// call.
			i.setClass(activity, OcrCropperActv.class);
			activity.startActivity(i);
		}
	}
}
