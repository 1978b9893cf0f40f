/*
 * Tests the auto-wallpaper switch on the Auto screen and the alarm it schedules, then fires that
 * alarm's PendingIntent and reads the system wallpaper from Robolectric's WallpaperManager shadow.
 * Files are put in place with AutoTest helpers; the switch is refused with the auto_error toast
 * until two exist, and the repeating RTC_WAKEUP alarm takes its interval from the chosen minutes.
 * Native graphics mode gives decoded files their real widths, which is how the tests tell which
 * file became the wallpaper.
 */
package com.telnenor.wallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Switch;

import com.telnenor.api.ManraApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The auto switch, its alarm, and the alarm changing the wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmTest {
    /**
     * Shadow of the application's AlarmManager, used to inspect what the switch scheduled or
     * cancelled.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.grantPermissions();
        alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static Switch autoSwitch(MainActivity activity) throws Exception {
        // Opens the Auto screen anew on each call, so the switch found there reflects the stored
        // IS_AUTO flag.
        return (Switch) AutoTest.openAuto(activity).getView().findViewById(R.id.is_auto);
    }

    @Test
    public void theSwitchNeedsTwoFilesAndSchedulesTheAlarmAtTheInterval() throws Exception {
        MainActivity activity = Harness.launch();
        AutoTest.addAutoFiles(1);
        Switch isAuto = autoSwitch(activity);
        // With one file the click is refused: a toast appears, the switch stays off and no alarm
        // exists.
        isAuto.performClick();
        assertEquals(activity.getString(R.string.auto_error), ShadowToast.getTextOfLatestToast());
        assertFalse(isAuto.isChecked());
        assertNull(alarms.peekNextScheduledAlarm());

        AutoTest.addAutoFiles(1);
        AutoTest.setMinute(activity, 5);
        isAuto.performClick();
        assertTrue(ManraApi.getShared().getBoolean(AppHelper.IS_AUTO));
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
        // Five minutes is stored as 5 × 60000 = 300000 ms.
        assertEquals(5 * 60000L, alarms.peekNextScheduledAlarm().interval);

        // leaving the screen schedules again from the stored flag, now at the new interval
        AutoTest.setMinute(activity, 20);
        AutoTest.tap(activity, R.id.navigation_last);
        // Still one alarm, now 20 × 60000 = 1200000 ms, so scheduling again replaces the alarm
        // rather than adding one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(20 * 60000L, alarms.peekNextScheduledAlarm().interval);

        isAuto = autoSwitch(activity);
        assertTrue(isAuto.isChecked());
        // Turning the switch off clears the flag and cancels the alarm.
        isAuto.performClick();
        assertFalse(ManraApi.getShared().getBoolean(AppHelper.IS_AUTO));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private static Bitmap fire(PendingIntent alarm) throws Exception {
        alarm.send();
        // Settling before the read gives the work the alarm started time to set the FLAG_SYSTEM
        // bitmap.
        Harness.settle(50);
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void theAlarmSetsARandomAllowedFileAsTheWallpaper() throws Exception {
        MainActivity activity = Harness.launch();
        AutoTest.addAutoFiles(4);
        autoSwitch(activity).performClick();
        PendingIntent alarm = alarms.peekNextScheduledAlarm().operation;
        // the files differ in width; the fourth is past the user's auto right of 3
        int locked = BitmapFactory.decodeFile(AppHelper.getAutoFiles().get(3).getPath()).getWidth();
        Set<Integer> widths = new HashSet<>();
        // Over twelve firings the locked width must never appear and at least two widths must,
        // which shows a random pick among the first three files.
        for (int i = 0; i < 12; i++)
            widths.add(fire(alarm).getWidth());
        assertFalse(widths.contains(locked));
        assertTrue(widths.size() > 1);

        Bitmap last = fire(alarm);
        for (File file : AppHelper.getAutoFiles())
            file.delete();
        // With every file deleted, firing leaves the wallpaper untouched: the very same Bitmap
        // object is returned.
        assertSame(last, fire(alarm));
    }
}
