package com.telnenor.wallpaper;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.telnenor.api.request.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The lists page to their end, a tapped picture opens full screen, categories filter. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    /** type and skip of each getWallpaper call, e.g. "last12". */
    private static List<String> pages() throws Exception {
        List<String> pages = new ArrayList<>();
        for (Object call : Harness.log("getWallpaper")) {
            JsonObject params = ((JsonObject) call).getAsJsonObject("params");
            pages.add(params.get("type").getAsString() + params.get("skip").getAsString());
        }
        return pages;
    }

    @Test
    public void listsPageToTheirEndAndATappedPictureOpensFullScreen() throws Exception {
        MainActivity activity = Harness.launch();
        Harness.scrollToEnd(activity);
        // with the caches cleared (as after a purchase) the user scrolls up and down again
        new Request().clearAllCaches();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        list.scrollToPosition(0);
        Harness.settle(500);
        Harness.scrollToEnd(activity);
        // the fourth page is empty and ends the paging
        assertEquals(Arrays.asList("last0", "last12", "last24", "last30"), pages());
        assertEquals(30, Harness.shown(activity).size());

        // the picture tapped (position 28, id 18) is the one shown full screen
        list.findViewHolderForAdapterPosition(28).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
        Harness.waitForCalls("setView", 1);
        assertEquals("18", ((JsonObject) Harness.log("setView").get(0)).getAsJsonObject("params").get("wallpaper_id").getAsString());

        Harness.open(activity, R.id.navigation_popular);
        assertEquals("popularity0", pages().get(4));
        // the picture just viewed is now the most popular
        assertEquals(18L, (long) Harness.shown(activity).get(0));

        Harness.open(activity, R.id.navigation_like);
        // nothing liked yet
        assertEquals("like0", pages().get(pages().size() - 1));
        assertEquals(Collections.emptyList(), Harness.shown(activity));
    }

    /** Opens the drawer, scrolls it until the entry shows and taps it. */
    private static void tapInDrawer(MainActivity activity, String title) throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        RecyclerView menu = (RecyclerView) ((NavigationView) activity.findViewById(R.id.nav_view)).getChildAt(0);
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; found.isEmpty() && i < 30; i++) {
            menu.scrollToPosition(i);
            Harness.settle(100);
            menu.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        }
        int calls = pages().size();
        ((View) found.get(0).getParent()).performClick();
        Harness.waitForCalls("getWallpaper", calls + 1);
        Harness.scrollToEnd(activity);
    }

    @Test
    public void aCategoryShowsItsOwnAndItsSubCategoriesPicturesAndAllCategoriesShowsAllAgain() throws Exception {
        MainActivity activity = Harness.launch();
        tapInDrawer(activity, "Nature");
        // Nature's own (15, 14) and those of Sea, Forest and Mountains, newest first
        assertEquals(Arrays.asList(13L, 4L, 8L, 12L, 3L, 7L, 11L, 2L, 15L, 6L, 10L, 1L, 14L, 5L, 9L),
                Harness.shown(activity));
        tapInDrawer(activity, "All categories");
        assertEquals(30, Harness.shown(activity).size());
        assertEquals(22L, (long) Harness.shown(activity).get(0));
    }
}
