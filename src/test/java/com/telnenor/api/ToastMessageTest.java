package com.telnenor.api;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.telnenor.api.toast.ToastActivity;
import com.telnenor.api.toast.ToastGravity;
import com.telnenor.api.toast.ToastMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: ToastMessage shown through ToastActivity. */
@RunWith(RobolectricTestRunner.class)
public class ToastMessageTest {

    private static ToastActivity show(ToastMessage toastMessage) {
        toastMessage.show();
        return Robolectric.buildActivity(ToastActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showOpensTheTitleMessageAndViewsAtItsGravityAndClosesAfterItsDuration() {
        ManraApi.initalize(RuntimeEnvironment.getApplication());
        Button button = new Button(RuntimeEnvironment.getApplication());
        ToastActivity toast = show(ToastMessage.create().setTitle("Title").setMessage("Message").addView(button)
                .setGravity(ToastGravity.TOP).setDurationMillis(3000));
        assertEquals("Title", ((TextView) toast.findViewById(R.id.title)).getText().toString());
        assertTrue(toast.findViewById(R.id.title).isShown());
        assertEquals("Message", ((TextView) toast.findViewById(R.id.message)).getText().toString());
        assertTrue(toast.findViewById(R.id.message).isShown());
        assertSame(toast.findViewById(R.id.views), button.getParent());
        assertEquals(Gravity.TOP, toast.getWindow().getAttributes().gravity);
        idle(2900);
        assertFalse(toast.isFinishing());
        idle(200);
        assertTrue(toast.isFinishing());
    }

    @Test
    public void aFragmentToastWithNoDurationStaysUntilDismissed() {
        Fragment fragment = new Fragment();
        ToastMessage toastMessage = ToastMessage.create(RuntimeEnvironment.getApplication()).setFragment(fragment).setDurationMillis(0);
        ToastActivity toast = show(toastMessage);
        assertTrue(toast.findViewById(R.id.toast_frame).isShown());
        assertSame(fragment, toast.getSupportFragmentManager().findFragmentById(R.id.toast_frame));
        idle(60000);
        assertFalse(toast.isFinishing());
        toastMessage.dismiss();
        assertTrue(toast.isFinishing());
    }
}
