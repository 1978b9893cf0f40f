/*
 * Checks the permission gate in front of the Auto screen, first through MainActivity and then
 * directly through Permis. Without the permissions, tapping Auto stays on an ItemFragment and
 * shows a panel whose first button makes the activity request storage read, storage write and
 * wallpaper. Once they are granted and the result is delivered, the same tap opens AutoFragment.
 * Permis.fileAndWallpaper returns false and asks for the full set of three while any one of them
 * is missing.
 */
package com.telnenor.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenor.api.toast.ToastActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The storage and wallpaper permissions the Auto screen needs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Before
    public void setUp() throws Exception {
        // Unlike the other tests, nothing is granted here, so each test starts with the gate
        // closed.
        Harness.reset();
    }

    @Test
    public void autoShowsThePermissionPanelAndOpensOnceTheyAreGranted() throws Exception {
        MainActivity activity = Harness.launch();
        assertTrue(AutoTest.tap(activity, R.id.navigation_auto) instanceof ItemFragment);
        ToastActivity panel = AutoTest.panel();
        assertEquals(activity.getString(R.string.permission_message),
                ((TextView) panel.findViewById(com.telnenor.api.R.id.message)).getText().toString());
        ((LinearLayout) panel.findViewById(com.telnenor.api.R.id.views)).getChildAt(0).performClick();

        // Robolectric records the request instead of showing a system dialog, so the test reads
        // back its request code and its list of permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SET_WALLPAPER), Arrays.asList(request.requestedPermissions));
        // Granting in the shadow first, then delivering the result with three zeros
        // (PERMISSION_GRANTED), matches a user who accepts all three.
        Harness.grantPermissions();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        assertTrue(AutoTest.tap(activity, R.id.navigation_auto) instanceof AutoFragment);
    }

    @Test
    public void permisAsksForTheThreeWhileOneIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two of the three are granted and SET_WALLPAPER is left out, yet the request must still
        // name all three.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(new Permis(activity).fileAndWallpaper());
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        Harness.grantPermissions();
        // A new Permis built after granting passes the check.
        assertTrue(new Permis(activity).fileAndWallpaper());
    }
}
