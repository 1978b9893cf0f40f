/*
 * Checks share, rate and the recommended-apps entries from both the drawer menu and the toolbar
 * options menu. Share and rate each open a chooser; chosen takes the last started activity,
 * asserts it is a chooser and returns the wrapped intent, which must carry the store link. A
 * recommended app that answers a launcher intent is started directly, while one that is not
 * installed opens its link in a chooser.
 */
package com.telnenor.wallpaper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share and rate the app, and the recommended apps, from the drawer and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.telnenor.wallpaper";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        activity = Harness.launch();
    }

    /** The intent offered in the chooser the app opened last. */
    private Intent chosen() {
        // getNextStartedActivity consumes the recorded start, so each call to chosen sees the next
        // one in order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void shareThenRate(Menu menu, int share, int rate) {
        menu.performIdentifierAction(share, 0);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text only has to end with the store link; any wording before it is allowed.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        menu.performIdentifierAction(rate, 0);
        Intent view = chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(STORE, view.getDataString());
    }

    @Test
    public void shareAndRateOpenAChooserWithTheStoreLink() throws Exception {
        shareThenRate(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu(), R.id.nav_share_app, R.id.nav_rate);
        // The toolbar uses its own ids for the same two actions, so both menus are checked.
        shareThenRate(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu(), R.id.share_app, R.id.rate);
    }

    @Test
    public void aRecommendedAppLaunchesWhenInstalledElseItsLinkOpens() throws Exception {
        // Registering this component with a MAIN/LAUNCHER filter in the shadow package manager
        // makes the app count as installed.
        ComponentName notes = new ComponentName("example.notes.pad", "example.notes.pad.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(notes, launcher);

        MenuBuilder apps = (MenuBuilder) ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_recommended_apps).getSubMenu();
        // The first entry, titled Notes Pad, starts the registered component; the second has no
        // installed package, so its link is viewed through a chooser.
        assertEquals("Notes Pad", apps.getItem(0).getTitle().toString());
        apps.performItemAction(apps.getItem(0), 0);
        assertEquals(notes, shadowOf(activity).getNextStartedActivity().getComponent());

        apps.performItemAction(apps.getItem(1), 0);
        Intent view = chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://store.example/apps/example.clock.face", view.getDataString());
    }
}
