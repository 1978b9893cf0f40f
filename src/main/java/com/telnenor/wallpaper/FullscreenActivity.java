/*
 * newInstance packs the type, position, edit flag and whole list into an intent and starts the
 * activity from the application context, and onCreate unpacks them and shows the item at that
 * position. show picks the HD or middle image and loads it either into the plain ImageView or, in
 * edit mode, into the cropper after measuring the screen. It then reports the view and wires the
 * button to AppHelper's menu, which reads AppHelper's static type and position as set on each
 * click.
 */
package com.telnenor.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telnenor.api.ImageCropper;
import com.telnenor.api.ManraApi;
import com.telnenor.wallpaper.classes.Item;

import java.util.Arrays;
import java.util.List;

/**
 * Shows one wallpaper of a list full screen. In edit mode the picture sits in a cropper fixed to
 * the screen's aspect ratio and the menu acts on the cropped bitmap.
 */
public class FullscreenActivity extends AppCompatActivity {

    final String TAG = "FullscreenActivity";
    private static final String TYPE = "type";
    private static final String POSITION = "position";
    private static final String EDIT = "edit";
    private static final String ITEMS = "items";

    private String type;
    private int position;
    private boolean edit;
    private List<Item> items;
    private ImageView image;
    private ImageCropper imageCropper;
    private FloatingActionButton button;

    /**
     * The list travels as JSON in the intent, so the activity can be recreated from the intent alone.
     */
    public static void newInstance(String type, int position, boolean edit, List<Item> items) {
        Intent intent = new Intent(ManraApi.getContext(), FullscreenActivity.class);
        // The application context is not an activity, so starting an activity from it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TYPE, type);
        intent.putExtra(POSITION, position);
        intent.putExtra(EDIT, edit);
        intent.putExtra(ITEMS, ManraApi.getGson().toJson(items));
        ManraApi.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        image = findViewById(R.id.image);
        imageCropper = findViewById(R.id.cropper);
        button = findViewById(R.id.button);

        type = getIntent().getStringExtra(TYPE);
        // The position must lie within the parsed list, or items.get below throws.
        position = getIntent().getIntExtra(POSITION, 0);
        edit = getIntent().getBooleanExtra(EDIT, false);
        // Arrays.asList gives a fixed-size list backed by the parsed array.
        items = Arrays.asList(ManraApi.getGson().fromJson(getIntent().getStringExtra(ITEMS), Item[].class));

        show(items.get(position));
    }

    private void show(final Item data) {
        Log.d(TAG, "show: " + position + " edit " + edit);
        String url = AppHelper.isHD() ? data.getBig() : data.getMiddle();

        if (edit) {
            image.setVisibility(View.GONE);
            // The constructor stores the display's real size in static fields, so it must run
            // before the two getters below are read.
            new GetScreenSize(this);
            imageCropper.setFixedAspectRatio(true);
            // Example: a 1080 by 2340 screen fixes the crop frame at 1080:2340, the screen's own
            // shape.
            imageCropper.setAspectRatio(GetScreenSize.getWidth(), GetScreenSize.getHeight());
            imageCropper.setGuidelines(1);
            // Glide.with(this) ties the load to this activity, so it is cancelled when the
            // activity is destroyed.
            Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    imageCropper.setImageBitmap(resource);
                    // shown only once it holds the bitmap: measured empty, the cropper loses its aspect ratio
                    imageCropper.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } else {
            imageCropper.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).into(image);
        }

        // Reported in both modes, once per show.
        AppHelper.action(data, AppUrl.SET_VIEW);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set right before the menu opens so it reads this screen's type and position.
                AppHelper.type = type;
                AppHelper.position = position;
                // In view mode no handler is passed; in edit mode the handler below makes the menu
                // act on the cropped bitmap.
                AppHelper.showMenu(data, view, edit ? new AppHelper.MenuClick() {
                    @Override
                    public void clickedItemId(int menuId) {
                        // The crop is taken when an item is clicked, so it matches the frame as
                        // the user left it; it is taken even for items not handled below.
                        Bitmap bitmap = imageCropper.getCroppedImage();
                        if (menuId == R.id.download) {
                            // Download and share use the same save call, differing only in the
                            // last flag.
                            AppHelper.saveBitmapDownloadFolder(bitmap, data, false);
                        } else if (menuId == R.id.share) {
                            AppHelper.saveBitmapDownloadFolder(bitmap, data, true);
                        } else if (menuId == R.id.set_wallpaper) {
                            SetWallpaper.set(bitmap, true);
                        } else if (menuId == R.id.add_auto) {
                            AppHelper.saveImage(bitmap);
                        }
                    }
                } : null, items);
            }
        });
    }
}
