package com.telnenor.wallpaper;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @Test
    public void mainActivityStartsWithDrawerToolbarAndBottomNavigation() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        assertNotNull((Toolbar) activity.findViewById(R.id.toolbar));
        assertNotNull((NavigationView) activity.findViewById(R.id.nav_view));
        final BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.navigation);
        Harness.waitFor(() -> navigation.getVisibility() == View.VISIBLE);
        assertEquals(R.id.navigation_last, navigation.getSelectedItemId());
    }
}
