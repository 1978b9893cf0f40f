/*
 * Drives the app under Robolectric through the HD switch and the like menu, and checks the results
 * by reading which picture the grid's first cell loads, the width of each downloaded file and the
 * server calls that Harness logs. Each test starts from Harness.reset with permissions granted, so
 * downloads and menu actions run without the permission panel. The HD test reads the switch again
 * after a second reset and launch, so the choice must outlast that reset. The like test checks
 * that the Liked tab shows each like and unlike, even after it was first opened empty.
 */
package com.telnenor.wallpaper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The HD switch picks the sizes of pictures and downloads; like and unlike from a picture's menu. */
@RunWith(RobolectricTestRunner.class)
public class HdLikeTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // Granted before any launch, so every test starts with storage and wallpaper access in
        // place.
        Harness.grantPermissions();
    }

    /** The address of the picture the grid's first cell loads. */
    private static String firstPicture(MainActivity activity) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // The image view's tag holds the loader's request object, and its private model field is
        // the address being loaded, read here by reflection.
        Object request = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return (String) model.get(request);
    }

    /** Downloads the first picture from its menu and gives the downloaded file's width. */
    private static int download(MainActivity activity, String name) throws Exception {
        // The caller chooses the file name, and it must match the name the app writes, for example
        // 22_hq.png for the first picture without HD.
        final File file = new File(Harness.downloads(), name);
        Harness.tapMenu(activity, 0, R.id.download);
        Harness.waitForFile(file);
        // The pause after the file appears gives the write time to finish before ImageIO decodes
        // it.
        Harness.settle(500);
        return ImageIO.read(file).getWidth();
    }

    private static Switch hd(MainActivity activity) {
        // The HD switch is the action view of the toolbar's hd menu item rather than a view in the
        // layout, so it is reached through the menu.
        return (Switch) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.hd).getActionView();
    }

    @Test
    public void hdLoadsMiddlePicturesAndOriginalDownloadsAndSurvivesARestart() throws Exception {
        String shapes = "https://image.wallpaper-cdn.example/wallpaper/shapes-01/";
        MainActivity activity = Harness.launch();
        assertEquals(shapes + "small.png", firstPicture(activity));
        // Without HD the grid loads small.png, and a download is 720 pixels wide and saved with
        // the _hq suffix.
        assertEquals(720, download(activity, "22_hq.png"));

        // The click toggles the switch, and the settle lets the grid rebind so that the first cell
        // requests middle.png and downloads become 1080 wide.
        hd(activity).performClick();
        Harness.settle(500);
        assertEquals(shapes + "middle.png", firstPicture(activity));
        assertEquals(1080, download(activity, "22_hd.png"));

        // A reset and a fresh launch show that the HD choice is stored outside the activity: the
        // switch comes back checked and the grid keeps loading middle.png.
        Harness.reset();
        activity = Harness.launch();
        assertTrue(hd(activity).isChecked());
        assertEquals(shapes + "middle.png", firstPicture(activity));
    }

    private static List<Long> open(MainActivity activity, int tab) throws Exception {
        Harness.open(activity, tab);
        return Harness.shown(activity);
    }

    @Test
    public void aLikedPictureShowsInTheLikedListUntilItIsUnliked() throws Exception {
        MainActivity activity = Harness.launch();
        // the empty Liked list is kept in the memory cache
        assertEquals(Collections.emptyList(), open(activity, R.id.navigation_like));
        open(activity, R.id.navigation_last);
        // Item 1 in the Last tab is picture 13, and liking it must make exactly one setLiked call
        // before the toast is read.
        Harness.tapMenu(activity, 1, R.id.like);
        Harness.waitForCalls("setLiked", 1);
        assertEquals("Added to liked", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(13L), open(activity, R.id.navigation_like));

        // In the Liked tab picture 13 is now item 0, so the same menu entry unlikes it, a second
        // setLiked call follows and the list is empty again.
        Harness.tapMenu(activity, 0, R.id.like);
        Harness.waitForCalls("setLiked", 2);
        assertEquals("Removed from liked", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), open(activity, R.id.navigation_like));
    }
}
