/*
 * Wraps a CropImageView from the edmodo cropper library in a LinearLayout. Each constructor
 * inflates a layout holding the crop view and keeps a reference to it. Each public setter and
 * getter forwards to that one inner view, so setting the bitmap, aspect and guideline options and
 * then reading the cropped bitmap all act on the same view.
 */
package com.telnenor.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.edmodo.cropper.CropImageView;

public class ImageCropper extends LinearLayout {
    private boolean init = false;
    private CropImageView cropImageView;
    public ImageCropper(Context context) {
        super(context);
        init();
    }

    public ImageCropper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageCropper(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // The flag keeps a second call from inflating the layout again and adding a duplicate crop
        // view to this layout.
        if(!init){
            inflate(getContext(), R.layout.layout_image_cropper, this);
            cropImageView = findViewById(R.id.croper);
        }
        init = true;
    }

    public void setFixedAspectRatio(boolean b){
        cropImageView.setFixedAspectRatio(b);
    }

    public void setGuidelines(int i){
        cropImageView.setGuidelines(i);
    }

    public void setImageBitmap(Bitmap bitmap){
        cropImageView.setImageBitmap(bitmap);
    }

    public void setAspectRatio(int x,int y){
        cropImageView.setAspectRatio(x,y);
    }

    public Bitmap getCroppedImage(){
        return cropImageView.getCroppedImage();
    }
}
