package com.telnenor.wallpaper;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.telnenor.api.ManraApi;
import com.telnenor.wallpaper.classes.Item;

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

/** Job 2: the lists page to their end, and a tapped picture opens full screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    private static String param(JsonElement call, String key) {
        return call.getAsJsonObject().getAsJsonObject("params").get(key).getAsString();
    }

    @Test
    public void listsPageToTheirEndAndATappedPictureOpensFullScreen() throws Exception {
        MainActivity activity = Harness.launch();
        Harness.scrollToEnd(activity);
        Harness.scrollToEnd(activity);
        List<String> skips = new ArrayList<>();
        for (JsonElement call : Harness.log("getWallpaper"))
            skips.add(param(call, "type") + param(call, "skip"));
        // the fourth page is empty and ends the paging
        assertEquals(Arrays.asList("last0", "last12", "last24", "last30"), skips);
        List<Long> shown = Harness.shown(activity);
        assertEquals(30, shown.size());
        assertEquals(Arrays.asList(22L, 13L), shown.subList(0, 2));
        assertEquals(9L, (long) shown.get(29));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(28).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(28, intent.getIntExtra("position", -1));
        assertEquals(30, ManraApi.getGson().fromJson(intent.getStringExtra("items"), Item[].class).length);
        Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
        Harness.waitForCalls("setView", 1);
        assertEquals("18", param(Harness.log("setView").get(0), "wallpaper_id"));

        BottomNavigationView navigation = (BottomNavigationView) activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_popular);
        Harness.waitForCalls("getWallpaper", 5);
        assertEquals("popularity0", param(Harness.log("getWallpaper").get(4), "type") + param(Harness.log("getWallpaper").get(4), "skip"));
        // the picture just viewed is now the most popular
        assertEquals(18L, (long) Harness.shown(activity).get(0));

        int calls = Harness.log("getWallpaper").size();
        navigation.setSelectedItemId(R.id.navigation_like);
        Harness.waitForCalls("getWallpaper", calls + 1);
        Harness.settle(1000);
        List<JsonElement> log = Harness.log("getWallpaper");
        // nothing liked yet: one empty page and no more calls
        assertEquals(calls + 1, log.size());
        assertEquals("like0", param(log.get(calls), "type") + param(log.get(calls), "skip"));
        assertEquals(Collections.emptyList(), Harness.shown(activity));
    }
}
