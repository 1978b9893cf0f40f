/*
 * Drives the Auto screen of a launched MainActivity under Robolectric. It saves four pictures into
 * the auto folder, checks which rows show their info view, turns the minute picker and checks the
 * stored value and the info text, and deletes one file from its row. It then opens the buy-rights
 * panel and leaves and reopens the tab to see the minute survive. The helpers chain together: tap
 * selects a bottom-navigation item and returns whatever main_frame then holds, openAuto casts that
 * to AutoFragment, and panel builds the ToastActivity from the intent the application context
 * started last.
 */
package com.telnenor.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telnenor.api.ManraApi;
import com.telnenor.api.toast.ToastActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Auto screen: its files, their lock, delete, the interval and buy rights. */
@RunWith(RobolectricTestRunner.class)
public class AutoTest {

    /**
     * Harness.reset clears the server's recorded state and the app's statics before each test. The
     * storage and wallpaper permissions are granted so that saveImage can write the pictures.
     */
    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.grantPermissions();
    }

    @Test
    public void autoListsLocksDeletesAndKeepsTheInterval() throws Exception {
        MainActivity activity = Harness.launch();
        addAutoFiles(4);
        View view = openAuto(activity).getView();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getItemCount());
        // Of the four rows, only the last (position 3) shows its info view; positions 0 to 2 have
        // it GONE.
        for (int i = 0; i < 4; i++)
            assertEquals(i < 3 ? View.GONE : View.VISIBLE,
                    list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.info).getVisibility());

        setMinute(activity, 15);
        // The expected text is formatted from the same auto_info resource with "15" and "3", so
        // the check follows the resource's wording rather than a fixed sentence.
        assertEquals(activity.getString(R.string.auto_info, "15", "3"),
                ((TextView) view.findViewById(R.id.auto_info)).getText().toString());

        // The File is taken before the click so its existence can be checked afterwards; the test
        // relies on getAutoFiles index 0 matching adapter position 0.
        File first = AppHelper.getAutoFiles().get(0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        assertFalse(first.exists());
        assertEquals(3, list.getAdapter().getItemCount());

        // The panel is started on the application context, so panel() reads the intent from the
        // application's shadow, not the activity's.
        view.findViewById(R.id.buy_rights).performClick();
        assertTrue(panel().getSupportFragmentManager().findFragmentById(com.telnenor.api.R.id.toast_frame) instanceof FreePremiumFragment);

        // Switching tabs and reopening Auto builds a new fragment view, so reading 15 back shows
        // the minute was stored, not just kept in the old picker.
        tap(activity, R.id.navigation_last);
        assertEquals(15, ((NumberPicker) openAuto(activity).getView().findViewById(R.id.minute)).getValue());
    }

    /** Saves pictures into the auto folder as the picture editor does (one name a millisecond). */
    static void addAutoFiles(int count) throws Exception {
        // Each picture gets a different width (10, 11, 12, 13 px), and the 3 ms sleep keeps the
        // save times apart so the per-millisecond names do not collide.
        for (int i = 0; i < count; i++) {
            AppHelper.saveImage(Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888));
            Thread.sleep(3);
        }
    }

    /** The panel a ToastMessage started from the application context. */
    static ToastActivity panel() {
        // getNextStartedActivity removes the intent it returns, so a second call without a new
        // start would get null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ToastActivity.class, intent).setup().get();
    }

    /**
     * Settling 300 ms lets the fragment transaction queued by the navigation listener run on the
     * paused main looper before main_frame is read.
     */
    static Fragment tap(MainActivity activity, int itemId) throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        Harness.settle(300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    static AutoFragment openAuto(MainActivity activity) throws Exception {
        return (AutoFragment) tap(activity, R.id.navigation_auto);
    }

    /** Turns the minute picker as the user does. */
    static void setMinute(MainActivity activity, int minutes) {
        // The picker is looked up in the activity, so the Auto fragment must be on screen.
        NumberPicker minute = (NumberPicker) activity.findViewById(R.id.minute);
        int old = minute.getValue();
        minute.setValue(minutes);
        // NumberPicker.setValue does not notify the value-change listener, so the listener is
        // invoked by hand with the old and new values, as a user's turn would do.
        shadowOf(minute).getOnValueChangeListener().onValueChange(minute, old, minutes);
        assertEquals(minutes, ManraApi.getShared().getInt("minute_key"));
    }
}
