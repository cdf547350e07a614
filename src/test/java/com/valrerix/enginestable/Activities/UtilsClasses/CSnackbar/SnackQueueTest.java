/*
 * Builds a minimal layout with the tittle, message and icon views that CSnackbar looks up. It then
 * queues a NO_AUTO_CANCEL message and a SHORT message in SnackCore and steps the main looper. The
 * checks are that only the head of the queue is shown, that the first message stays until it is
 * removed, and that the SHORT one expires and closes the bar. SnackCore.messages is static, so it
 * is cleared both before and after the test.
 */
package com.valrerix.enginestable.Activities.UtilsClasses.CSnackbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SnackQueueTest {

    @Test
    public void queuedMessagesShowOneAtATimeAndShortOnesExpire() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        TextView tittle = new TextView(activity);
        // These ids must be the ones CSnackbar looks up, because no real snackbar layout is
        // inflated.
        tittle.setId(R.id.tittle);
        TextView message = new TextView(activity);
        message.setId(R.id.message);
        ImageView icon = new ImageView(activity);
        icon.setId(R.id.icon);
        layout.addView(tittle);
        layout.addView(message);
        layout.addView(icon);
        activity.setContentView(layout);

        SnackCore.messages.clear();
        CSnackbar bar = new CSnackbar(layout, activity);
        try {
            SnackMessage saving = new SnackMessage("Saving", "Project", R.drawable.diskette, R.color.snackbar_yellow, SnackMessage.Time.NO_AUTO_CANCEL);
            SnackMessage done = new SnackMessage("Done", "Project", R.drawable.check_mark, R.color.snackbar_green, SnackMessage.Time.SHORT);
            SnackCore.addMessage(saving);
            SnackCore.addMessage(done);
            // Runs the bar's posted update that shows the head of the queue.
            ShadowLooper.idleMainLooper();

            assertTrue(bar.open);
            // The message added first is shown first; "Done" waits behind it.
            assertEquals("Saving", message.getText().toString());

            // NO_AUTO_CANCEL stays until its owner removes it.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals("Saving", message.getText().toString());

            SnackCore.removeMessage(saving);
            ShadowLooper.idleMainLooper();
            assertEquals("Done", message.getText().toString());

            // SHORT leaves the queue after 3 s and the bar closes.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            assertTrue(SnackCore.messages.isEmpty());
            assertFalse(bar.open);
        } finally {
            // Runs in finally so that a failed assert does not leave the bar or the static queue
            // in place for other tests.
            bar.destroy();
            SnackCore.messages.clear();
        }
    }
}
