/*
 * Opens FullscreenActivity from the intent MainActivity started, either when a row's picture is
 * tapped or when its menu's edit entry is picked. open waits until the given image view has a
 * drawable and the server has logged a setView call. tap opens the fullscreen menu and picks one
 * entry. The first test checks that row 1 views picture 13 and that its download writes 13_hq.png.
 * The second test checks that, in edit mode, download, share, set wallpaper and add to auto each
 * produce a bitmap with the screen's aspect ratio. It then checks that the server receives three
 * setShared, setUsed and addAuto calls in total.
 */
package com.telnenor.wallpaper;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture full screen, and cropped in edit mode, with its menu. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenTest {
    /**
     * A fresh MainActivity is launched in setUp after the reset and the permission grants.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.grantPermissions();
        activity = Harness.launch();
    }

    private FullscreenActivity open(final int imageId) throws Exception {
        // The intent is taken from the main activity's shadow and removed there, so each open
        // consumes one start.
        final FullscreenActivity full = Robolectric.buildActivity(FullscreenActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Harness.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waiting for setView as well ensures that the later log checks find the view
                // call.
                return ((ImageView) full.findViewById(imageId)).getDrawable() != null && Harness.log("setView").size() > 0;
            }
        });
        return full;
    }

    private void tap(FullscreenActivity full, int itemId) {
        full.findViewById(R.id.button).performClick();
        Harness.pick(itemId);
    }

    private static void assertCrop(Bitmap bitmap) {
        // The crop must match the screen's width-to-height ratio within 0.01; a 1080 x 1920 screen
        // gives 0.5625.
        assertEquals((double) GetScreenSize.getWidth() / GetScreenSize.getHeight(),
                (double) bitmap.getWidth() / bitmap.getHeight(), 0.01);
    }

    private static File newest(File dir) {
        File newest = null;
        for (File file : dir.listFiles())
            if (newest == null || file.getName().compareTo(newest.getName()) > 0)
                newest = file;
        return newest;
    }

    @Test
    public void tappingAPictureShowsItFullScreenWithItsMenu() throws Exception {
        Harness.row(activity, 1).findViewById(R.id.image).performClick();
        FullscreenActivity full = open(R.id.image);
        // Row 1 holds picture 13, whose id the setView call must carry.
        assertEquals("13", Harness.log("setView").get(0).getAsJsonObject().getAsJsonObject("params").get("wallpaper_id").getAsString());

        tap(full, R.id.download);
        Harness.waitForFile(new File(Harness.downloads(), "13_hq.png"));
    }

    @Test
    public void editCropsToTheScreenAndEveryActionUsesTheCrop() throws Exception {
        // Picking edit from row 0's menu opens the picture in edit mode, where it is shown in
        // ImageView_image.
        Harness.row(activity, 0).findViewById(R.id.button).performClick();
        Harness.pick(R.id.edit);
        FullscreenActivity full = open(R.id.ImageView_image);
        // The extra settle lets the edit view lay out its crop before any action uses it.
        Harness.settle(300);

        tap(full, R.id.download);
        File saved = newest(Harness.downloads());
        assertTrue(saved.getName().startsWith("Wallpaper_"));
        assertCrop(BitmapFactory.decodeFile(saved.getPath()));
        // Saving also starts a ToastActivity on the application context.
        assertEquals("com.telnenor.api.toast.ToastActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        tap(full, R.id.share);
        File shared = newest(Harness.downloads());
        assertCrop(BitmapFactory.decodeFile(shared.getPath()));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the cropped file exposed through the app's FileProvider under its
        // downloads path.
        assertEquals(Uri.parse("content://com.telnenor.wallpaper.files/downloads/" + shared.getName()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(full, R.id.set_wallpaper);
        assertCrop(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        tap(full, R.id.add_auto);
        assertEquals(1, AppHelper.getAutoFiles().size());
        assertCrop(BitmapFactory.decodeFile(AppHelper.getAutoFiles().get(0).getPath()));

        // The three server calls may arrive after the local actions finish, so the test waits
        // until the three logs add up to three calls.
        Harness.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Harness.log("setShared").size() + Harness.log("setUsed").size() + Harness.log("addAuto").size() == 3;
            }
        });
    }
}
