/*
 * Embeddable crop view that a host drives directly. The host passes the image URI, an optional
 * aspect ratio and decode bounds as fragment arguments. Later it pulls the cropped Bitmap or saves
 * it to the media store. The arguments are read in onActivityCreated, so rotate and the crop
 * getters work only after that callback. The decoded bitmap is recycled in onDestroy.
 */
package com.youdao.cropper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cropper.util.ImageViewUtil;

import java.io.FileNotFoundException;

import youdao.com.cropper.R;

public class CropFragment extends Fragment {
    private int aspectX, aspectY;
    private CropImageView imageView;

    private Uri mUri;
    private boolean isScale;
    private Bitmap mBitmap;

    /**
     * Public so the host can build the arguments Bundle with the same keys.
     */
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    public static final String INPUT_URI = "input_uri";
    public static final String SCALE = "scale";
    public static final String BITMAP_WIDTH = "bitmap_width";
    public static final String BITMAP_HEIGTH = "bitmap_height";

    public static final int ROTATE_NINETY_DEGREES = 90;


    private int bitmapWidth = 512;
    private int bitmapHeight = 1024;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated once and the same instance is returned on later onCreateView calls.
        if(rootView==null) rootView = inflater.inflate(R.layout.fragment_cropper,null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Bundle extras = getArguments();
        mUri = extras.getParcelable(INPUT_URI);
        isScale = extras.getBoolean(SCALE, false);
        aspectX = extras.getInt(ASPECT_X);
        aspectY = extras.getInt(ASPECT_Y);
        // Both are read with getInt, which returns 0 for a missing key. The values are passed as
        // the decode bounds, so the host supplies them with the other arguments.
        bitmapWidth = extras.getInt(BITMAP_WIDTH);
        bitmapHeight = extras.getInt(BITMAP_HEIGTH);
        imageView = (CropImageView)rootView.findViewById(R.id.CropImageView);
        imageView.setFixedAspectRatio(isScale);
        try {
            mBitmap = ImageViewUtil.getBitmapFromUri(getActivity(), mUri, bitmapWidth, bitmapHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The aspect ratio is set only after the bitmap, as in the activity version.
        imageView.setImageBitmap(mBitmap);
        if (isScale) {
            imageView.setAspectRatio(aspectX, aspectY);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The bitmap is recycled once and the field nulled, so getCropperImage returns null from
        // here on.
        if(mBitmap!=null){
            mBitmap.recycle();
            mBitmap=null;
        }
        super.onDestroy();
    }

    public void rotate(){
        imageView.rotateImage(ROTATE_NINETY_DEGREES);
    }

    public Bitmap getCropperImage(){
        // Returns null when no image was decoded, rather than asking the view to crop.
        return mBitmap==null?null:imageView.getCroppedImage();
    }

    public Uri getOutputUri(){
        // Saves the crop into the media store; a null crop or a failed insert returns null.
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), getCropperImage(), null, null);
        return path == null ? null : Uri.parse(path);
    }
}
