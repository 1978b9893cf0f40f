package com.telnenor.wallpaper;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 3: a category in the drawer filters the newest pictures; All categories shows all again. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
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
        int calls = Harness.log("getWallpaper").size();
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
        List<Long> shown = Harness.shown(activity);
        assertEquals(30, shown.size());
        assertEquals(Arrays.asList(22L, 13L, 4L), shown.subList(0, 3));
    }
}
