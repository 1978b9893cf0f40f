/*
 * Robolectric tests in which each test resets the shared harness state and initializes ManraApi on
 * the test application. show starts a ToastMessage and builds the ToastActivity from the intent it
 * launched. text returns a view's text, or null when the view is hidden, so one assertion checks
 * both. idle advances the main looper's clock. The tests cover the content and timing of activity
 * toasts, the stored user and its headers, and the toasts for success and error messages.
 */
package com.telnenor.api;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.telnenor.api.toast.ToastActivity;
import com.telnenor.api.toast.ToastGravity;
import com.telnenor.api.toast.ToastMessage;
import com.telnenor.wallpaper.AppHelper;
import com.telnenor.wallpaper.Harness;
import com.telnenor.wallpaper.classes.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ToastMessage shown through ToastActivity; ManraApi's storage, headers and toasts. */
@RunWith(RobolectricTestRunner.class)
public class ManraApiTest {

    @Before
    public void setUp() throws Exception {
        // The reset comes first so no state from an earlier test reaches initialize.
        Harness.reset();
        ManraApi.initialize(RuntimeEnvironment.getApplication());
    }

    private static ActivityController<ToastActivity> show(ToastMessage toastMessage) {
        toastMessage.show();
        return Robolectric.buildActivity(ToastActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    private static String text(ToastActivity toast, int id) {
        return toast.findViewById(id).isShown() ? ((TextView) toast.findViewById(id)).getText().toString() : null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void toastShowsItsTitleMessageAndViewsAtItsGravityAndClosesAfterItsDuration() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        // a rotation recreates the activity, which shows the same views again
        ToastActivity toast = show(ToastMessage.create().setTitle("Title").setMessage("Message").addView(button)
                .setGravity(ToastGravity.TOP).setDurationMillis(3000)).recreate().get();
        assertEquals("Title", text(toast, R.id.title));
        assertEquals("Message", text(toast, R.id.message));
        // The added view must sit inside the views container, not merely exist.
        assertSame(toast.findViewById(R.id.views), button.getParent());
        assertEquals(Gravity.TOP, toast.getWindow().getAttributes().gravity);
        // 2900 ms is short of the 3000 ms duration; the next 200 ms, 3100 in all, passes it, so
        // the close must happen in that window.
        idle(2900);
        assertFalse(toast.isFinishing());
        idle(200);
        assertTrue(toast.isFinishing());
    }

    @Test
    public void aFragmentToastWithNoDurationStaysUntilDismissed() {
        Fragment fragment = new Fragment();
        ToastMessage toastMessage = ToastMessage.create().setFragment(fragment).setDurationMillis(0);
        ToastActivity toast = show(toastMessage).get();
        assertTrue(toast.findViewById(R.id.toast_frame).isShown());
        assertSame(fragment, toast.getSupportFragmentManager().findFragmentById(R.id.toast_frame));
        // Duration 0 means no timeout: a minute of looper time passes and the activity stays.
        idle(60000);
        assertFalse(toast.isFinishing());
        // Dismissing through the message finishes the activity it started.
        toastMessage.dismiss();
        assertTrue(toast.isFinishing());
    }

    @Test
    public void theStoredUserComesBackAndItsHeadersGoUntilCleared() {
        // The user with id 7 becomes both the stored user and the UserId header, which is read
        // back as the string 7.
        AppHelper.setUser(ManraApi.getGson().fromJson("{\"id\":7,\"auto_right\":3}", User.class));
        assertEquals(3, ManraApi.getObject("user", User.class).getAutoRight());
        assertEquals("7", ManraApi.getHeaders().get("UserId"));
        ManraApi.clearHeaders();
        assertTrue(ManraApi.getHeaders().isEmpty());
        // A missing key and unparseable stored JSON both give null rather than throwing.
        assertNull(ManraApi.getObject("missing", User.class));
        ManraApi.getShared().newEntry("broken", "{not json");
        assertNull(ManraApi.getObject("broken", User.class));
    }

    @Test
    public void successAndErrorMessagesToastTheirMessage() {
        ManraApi.successMessage(com.telnenor.wallpaper.R.string.downloaded);
        assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());
        String success = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
        ManraApi.errorMessage("Failed");
        // Both toast texts are checked in one assertion: Downloaded for the success, Failed for
        // the error.
        assertEquals("Downloaded Failed", success + " " + ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText());
        ManraApi.errorMessage((String) null);
        ManraApi.errorMessage(0);
        // A null message and resource 0 show nothing, so only the first two toasts count.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
