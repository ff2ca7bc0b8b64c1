/*
 * Runs a picture flow. onCreate asks for the camera permission if needed, and both paths end in
 * takePicture. onActivityResult then sends the captured or picked image to the cropper, with an
 * output path in the cache dir and the ancientModel flag from the intent. The screen finishes
 * after every result, and also when permission is refused.
 */
package com.youdao.hanyu.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * 拍照识字: takes a picture with the system camera (or picks one where no camera app answers) and
 * hands it to OcrCropperActv.
 */
public class OcrCameraActv extends ActionBarActv {
	private static final String PAGE_NAME = "photoCamera";
	private static final int REQUEST_PICTURE = 1;
	private static final int REQUEST_CAMERA_PERMISSION = 2;

	private boolean ancientModel;
	/**
	 * A fixed cache file the camera writes into; each capture overwrites the previous one.
	 */
	private File photoFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		ancientModel = getIntent().getBooleanExtra("ancientModel", false);
		photoFile = new File(getCacheDir(), "ocr_camera.jpg");
		// after a re-creation the camera is already open
		if (savedInstanceState != null)
			return;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			takePicture();
		else
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA_PERMISSION)
			return;
		// An empty result, as when the request is interrupted, counts as refused.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			takePicture();
		} else {
			Toast.makeText(this, "没有相机权限，无法拍照", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void takePicture() {
		startActivityForResult(pictureIntent(this, photoFile), REQUEST_PICTURE);
	}

	/** The camera, writing into photoFile, or the picture picker where no camera app answers (also v3's OcrCameraActivity). */
	public static Intent pictureIntent(Context context, File photoFile) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			// The authority must match the FileProvider declared for the package, and the grant
			// flag gives the camera write access to this uri.
			Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			// Without a camera app the user picks an existing image instead, so onActivityResult
			// must handle both kinds of result.
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		}
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICTURE)
			return;
		if (resultCode == RESULT_OK) {
			// the camera writes the file and returns no data; a picked picture comes as data
			Uri picture = data != null && data.getData() != null ? data.getData() : Uri.fromFile(photoFile);
			new OcrCropperActv.Builder()
					.setInput(picture)
					.setOutput(new File(getCacheDir(), "ocr_cropped.png").getPath())
					.setAncientModel(ancientModel)
					.startCrop(this);
		}
		// Reached on cancel as well, so the screen never stays open after the picture step.
		finish();
	}
}
