/*
 * Feeds the push service an intent carrying English title and message extras, started through
 * Robolectric. It then reads the posted notification back from the shadow notification manager.
 * The test expects exactly one notification on Push_channel with those texts, whose content intent
 * opens EditorActivity.
 */
package com.valrerix.enginestable.Utils.FirebaseMessaing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushServiceTest {

    @Test
    public void aPushMessageShowsANotificationThatOpensTheEditor() {
        Context context = RuntimeEnvironment.getApplication();
        // The extra keys must be spelled exactly as shown, tittle_en included, for the title to
        // reach the notification.
        Intent message = new Intent(context, FirebasePushService.class)
                .putExtra("tittle_en", "New tutorial")
                .putExtra("message_en", "Learn lightmaps");
        // create followed by startCommand runs the service's start path with flags 0 and start id
        // 1, as a delivered message would.
        Robolectric.buildService(FirebasePushService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Push_channel", n.getChannelId());
        assertEquals("New tutorial", shadowOf(n).getContentTitle().toString());
        assertEquals("Learn lightmaps", shadowOf(n).getContentText().toString());
        // The intent saved behind the pending intent shows which activity a tap on the
        // notification opens.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EditorActivity.class.getName(), opened.getComponent().getClassName());
    }
}
