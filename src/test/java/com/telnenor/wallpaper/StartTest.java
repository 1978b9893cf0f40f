/*
 * Checks under Robolectric what MainActivity shows once Harness.launch has started it: the drawer
 * menu, the bottom navigation, the stored user, the first getWallpaper request and the first
 * pictures listed. A second test checks that an installed version code of 0 makes the start open a
 * chooser around a view link. Each test starts from its own Harness.reset call.
 */
package com.telnenor.wallpaper;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    /**
     * Collects each item's title in menu order as a String, so the result can be compared by
     * equals with Arrays.asList of literals.
     */
    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    @Test
    public void startFillsTheDrawerAndShowsTheNewestPictures() throws Exception {
        MainActivity activity = Harness.launch();
        // The casts also check each view's class: a view of another type fails with
        // ClassCastException before assertNotNull runs.
        assertNotNull((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        assertNotNull((Toolbar) activity.findViewById(R.id.toolbar));
        BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        // The selected tab is navigation_last, which matches the type "last" sent in the first
        // getWallpaper call below.
        assertEquals(R.id.navigation_last, navigation.getSelectedItemId());

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // All categories first, sub-categories flattened, Desert and Animals (empty) left out
        assertEquals(Arrays.asList("All categories", "Nature", "Sea", "Forest", "Mountains", "City",
                "Abstract", "Shapes", "Gradients"), titles(drawer.findItem(R.id.nav_categories).getSubMenu()));
        assertEquals(2, drawer.findItem(R.id.nav_recommended_apps).getSubMenu().size());

        // the user the server made is stored
        assertEquals(3, AppHelper.getUser().getAutoRight());

        // Element 0 is the first logged getWallpaper call, and its "params" object holds the
        // request fields, which are read back with getAsString.
        JsonObject first = Harness.log("getWallpaper").get(0).getAsJsonObject().getAsJsonObject("params");
        assertEquals("last", first.get("type").getAsString());
        assertEquals("0", first.get("skip").getAsString());
        List<Long> shown = Harness.shown(activity);
        // Only the first two ids are pinned, 22 before 13; subList throws if fewer than two
        // pictures are shown.
        assertEquals(Arrays.asList(22L, 13L), shown.subList(0, 2));
        // A lower bound only, so any count of 12 or more passes.
        assertTrue(((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount() >= 12);
        // No activity is started on a normal start, unlike the next test.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anOlderVersionOpensTheNewVersionLink() throws Exception {
        // The installed versionCode has to be set to 0 before Harness.launch, because the check
        // runs during the start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.telnenor.wallpaper").versionCode = 0;
        MainActivity activity = Harness.launch();
        // The started intent is a chooser that carries the real target under EXTRA_INTENT, so the
        // target is unwrapped before its action and link are checked.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://store.example/apps/example.wallpaper", view.getDataString());
    }
}
