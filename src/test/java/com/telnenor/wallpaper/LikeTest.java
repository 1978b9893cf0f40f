package com.telnenor.wallpaper;

import android.support.design.widget.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 6: liking and unliking a picture from its menu, and the Liked list following it. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    private static List<Long> open(MainActivity activity, int tab) throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
        Harness.settle(1500);
        return Harness.shown(activity);
    }

    @Test
    public void aLikedPictureShowsInTheLikedListUntilItIsUnliked() throws Exception {
        MainActivity activity = Harness.launch();
        // the empty Liked list is kept in the memory cache
        assertEquals(Collections.emptyList(), open(activity, R.id.navigation_like));
        open(activity, R.id.navigation_last);
        Harness.tapMenu(activity, 1, R.id.like);
        Harness.waitForCalls("setLiked", 1);
        assertEquals("Added to liked", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(13L), open(activity, R.id.navigation_like));

        Harness.tapMenu(activity, 0, R.id.like);
        Harness.waitForCalls("setLiked", 2);
        assertEquals("Removed from liked", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), open(activity, R.id.navigation_like));
    }
}
