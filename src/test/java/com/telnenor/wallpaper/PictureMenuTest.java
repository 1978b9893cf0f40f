/*
 * Runs each action on a picture's menu in the main list and checks what reaches the device and the
 * server: downloaded files and their widths, the share chooser and its content URI, the system
 * wallpaper bitmap, the live wallpaper picker, the auto folder, and the params logged for each
 * server call. Each test starts from a reset with permissions granted and a launched activity held
 * in a field. Native graphics mode makes BitmapFactory decode real pixels and widths, which the
 * width and pixel checks depend on. The waits poll Harness until the asynchronous download or
 * server call has happened, and only then assert.
 */
package com.telnenor.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.telnenor.api.ManraApi;
import com.telnenor.api.toast.ToastActivity;
import com.telnenor.wallpaper.classes.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Download, share, set as wallpaper and add to auto from a picture's menu in the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureMenuTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.grantPermissions();
        activity = Harness.launch();
    }

    /** The wallpaper id of the latest call to path. */
    private String sent(String path) throws Exception {
        List<JsonElement> calls = Harness.log(path);
        // Only the last logged call counts, so after several calls to the same path the newest
        // wallpaper_id is returned; an empty log makes the lookup fail.
        return calls.get(calls.size() - 1).getAsJsonObject().getAsJsonObject("params").get("wallpaper_id").getAsString();
    }

    private Bitmap wallpaper() {
        // Reads the home-screen bitmap that Robolectric's WallpaperManager shadow holds; null
        // means no wallpaper was set.
        return shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** The width of the picture that a share hands on, read as a receiving app reads it. */
    private int sharedWidth(Intent send) throws Exception {
        // Decoding through the content resolver tests the URI a receiving app gets, not just the
        // file on disk.
        return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(
                (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))).getWidth();
    }

    @Test
    public void downloadSavesTheBigPictureThenOffersToShareIt() throws Exception {
        Harness.tapMenu(activity, 0, R.id.download);
        // Picture 22 is item 0, and without HD its file gets the _hq suffix.
        File file = new File(Harness.downloads(), "22_hq.png");
        Harness.waitForFile(file);
        Harness.settle(300);
        assertEquals(720, BitmapFactory.decodeFile(file.getPath()).getWidth());

        // After the download the app starts ToastActivity; building that activity from the same
        // intent recreates the panel a user would see.
        Intent panel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ToastActivity toast = Robolectric.buildActivity(ToastActivity.class, panel).setup().get();
        ViewGroup views = (ViewGroup) toast.findViewById(com.telnenor.api.R.id.views);
        ((Button) views.getChildAt(views.getChildCount() - 1)).performClick();
        // Clicking the panel's last button starts an activity whose EXTRA_INTENT holds the send
        // intent, so the send intent is unwrapped from it.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(720, sharedWidth(send));
    }

    @Test
    public void shareDownloadsThenOpensTheChooserAndTellsTheServer() throws Exception {
        Harness.tapMenu(activity, 1, R.id.share);
        // The share counts as done once setShared is logged; only then are the chooser and its
        // stream checked.
        Harness.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Harness.log("setShared").size() > 0;
            }
        });
        assertEquals("13", sent("setShared"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI ends in the downloaded file name, so share uses the same 13_hq.png naming
        // as download.
        assertEquals("13_hq.png", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertEquals(720, sharedWidth(send));
    }

    @Test
    public void setWallpaperAppliesEachDownloadedPictureInTurn() throws Exception {
        String[] ids = {"22", "13"};
        for (int i = 0; i < 2; i++) {
            File file = new File(Harness.downloads(), ids[i] + "_hq.png");
            // Toasts are cleared each round so that the first picture's wallpaper_is_set toast
            // cannot satisfy the wait for the second.
            ShadowToast.reset();
            Harness.tapMenu(activity, i, R.id.set_wallpaper);
            Harness.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return activity.getString(R.string.wallpaper_is_set).equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // Matching pixel (0,0) of the file against the wallpaper shows the wallpaper came from
            // that file; the loop sets picture 22 and then 13, so the second must replace the
            // first.
            assertEquals(BitmapFactory.decodeFile(file.getPath()).getPixel(0, 0), wallpaper().getPixel(0, 0));
            assertEquals(720, wallpaper().getWidth());
            assertEquals(ids[i], sent("setUsed"));
        }
    }

    @Test
    public void setWallpaperOfAGifOpensTheLiveWallpaperPicker() throws Exception {
        // Item 6 is picture 30, a gif, which is downloaded as 30_hq.gif.
        Harness.tapMenu(activity, 6, R.id.set_wallpaper);
        Harness.waitForFile(new File(Harness.downloads(), "30_hq.gif"));
        Harness.settle(300);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, pick.getAction());
        // The picker intent names WallService as the live wallpaper component, and
        // WallService.gifPath is set to the downloaded gif's path.
        assertEquals(new ComponentName(activity, WallService.class),
                pick.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(new File(Harness.downloads(), "30_hq.gif").getPath(), WallService.gifPath);
        assertEquals("30", sent("setUsed"));
        // setUsed is still sent, but the static system wallpaper stays empty.
        assertNull(wallpaper());
    }

    @Test
    public void setWallpaperOfAPictureTheServerLacksLeavesTheAppRunning() throws Exception {
        ItemFragment fragment = (ItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // The fragment's items list is private, so reflection swaps item 0 for picture 99, which
        // the server lacks, and the adapter then rebinds that cell.
        Field items = ItemFragment.class.getDeclaredField("items");
        items.setAccessible(true);
        ((List<Item>) items.get(fragment)).set(0, ManraApi.getGson().fromJson("{id:99,name:'gone',type:0}", Item.class));
        ((RecyclerView) fragment.getView().findViewById(R.id.list)).getAdapter().notifyItemChanged(0);
        Harness.settle(300);

        Harness.tapMenu(activity, 0, R.id.set_wallpaper);
        Harness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Success is shown by the log line reporting a failed finishDownload, because the
                // failure leaves no file to wait for.
                return ShadowLog.getLogsForTag(AppHelper.TAG).toString().contains("finishDownload: false");
            }
        });
        // setUsed is logged even though the download fails, while no wallpaper is set and no
        // activity is started.
        assertEquals("99", sent("setUsed"));
        assertNull(wallpaper());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addToAutoDownloadsIntoTheAutoFolder() throws Exception {
        // Add to auto writes into the auto folder rather than Downloads, and the test reads that
        // folder back through AppHelper.getAutoFiles.
        Harness.tapMenu(activity, 0, R.id.add_auto);
        Harness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppHelper.getAutoFiles().size() > 0;
            }
        });
        // The pause lets the file finish writing before it is decoded.
        Harness.settle(300);
        File file = AppHelper.getAutoFiles().get(0);
        assertEquals("22_hq.png", file.getName());
        assertEquals(720, BitmapFactory.decodeFile(file.getPath()).getWidth());
        assertEquals("22", sent("addAuto"));
    }
}
