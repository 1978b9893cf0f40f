package com.telnenor.api;

import android.view.Gravity;
import android.widget.TextView;

import com.telnenor.wallpaper.AppHelper;
import com.telnenor.wallpaper.Harness;
import com.telnenor.wallpaper.classes.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 25: ManraApi's shared storage, Gson, headers and message toasts. */
@RunWith(RobolectricTestRunner.class)
public class ManraApiTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        ManraApi.initalize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theStoredUserComesBackAndItsHeadersGoUntilCleared() {
        AppHelper.setUser(ManraApi.getGson().fromJson("{\"id\":7,\"auto_right\":3}", User.class));
        assertEquals(3, ManraApi.getObject("user", User.class).getAutoRight());
        assertEquals("7", ManraApi.getHeaders().get("UserId"));
        ManraApi.clearHeaders();
        assertTrue(ManraApi.getHeaders().isEmpty());
        assertNull(ManraApi.getObject("missing", User.class));
        ManraApi.getShared().newEntry("broken", "{not json");
        assertNull(ManraApi.getObject("broken", User.class));
    }

    @Test
    public void successAndErrorMessagesToastTheirMessage() {
        ManraApi.successMessage(com.telnenor.wallpaper.R.string.downloaded);
        assertEquals("Downloaded", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
        ManraApi.errorMessage("Failed");
        assertEquals("Failed", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        ManraApi.errorMessage((String) null);
        ManraApi.errorMessage(0);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
