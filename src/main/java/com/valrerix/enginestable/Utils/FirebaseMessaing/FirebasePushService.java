/*
 * Turns each incoming Firebase push message into a system notification that opens the editor.
 * onMessageReceived passes a fixed channel and maximum priority to showNotification.
 * showNotification creates the channel on Android O and later, builds the title and text from two
 * language variants in the message data, and posts the notification under a random id, so separate
 * messages normally stay as separate notifications. A refreshed token is only logged.
 */
package com.valrerix.enginestable.Utils.FirebaseMessaing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.util.Random;

public class FirebasePushService extends FirebaseMessagingService {
    /**
     * The channel is registered under this id, and the builder must use the same id for the
     * notification to appear on Android O and later.
     */
    private final String CHANNEL_ID = "Push_channel", CHANNEL_NAME = "Push";
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("Message received");

        // The importance chosen here only matters where channels exist, because setupChannels runs
        // only on O and later. On those versions IMPORTANCE_HIGH is always the value used.
        showNotification(remoteMessage, CHANNEL_ID, CHANNEL_NAME, NotificationCompat.PRIORITY_MAX, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_NONE);
    }

    public void showNotification(RemoteMessage remoteMessage, String CHANNEL_ID, String CHANNEL_NAME, int PRIORITY, int IMPORTANCE){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id lies in the range 0 to 999998. Two messages that draw the same id would replace
        // each other.
        int identifier = new Random().nextInt(999999);

        // Channels exist only from Android O. On earlier versions the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels(mNotificationManager, CHANNEL_ID, CHANNEL_NAME, IMPORTANCE);
        }


        // The data keys must match the payload exactly as spelled here, including "tittle". A
        // missing key gives null to MLString.
        MLString tittle = new MLString(remoteMessage.getData().get("tittle_en"), remoteMessage.getData().get("tittle_ptbr"));
        MLString message = new MLString(remoteMessage.getData().get("message_en"), remoteMessage.getData().get("message_ptbr"));

        String tittleString = tittle.toString();
        String messageString = message.toString();

        String click_action = remoteMessage.getData().get("click_action");
        String reward = remoteMessage.getData().get("reward");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.fire)
                .setContentTitle(tittleString)
                .setContentText(messageString)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 500, 1000, 500, 1000})
                .setPriority(PRIORITY);

        // Tapping the notification opens EditorActivity. SINGLE_TOP with CLEAR_TOP brings back an
        // existing editor and clears the activities above it instead of stacking a new one.
        Intent notificationIntent = new Intent(this, EditorActivity.class);


        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed request code 1 makes every notification share one PendingIntent, and
        // UPDATE_CURRENT refreshes its extras. FLAG_IMMUTABLE is added only from M, the level
        // where it exists.
        PendingIntent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.getActivity(this, 1,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                :
                PendingIntent.getActivity(this, 1,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(intent);

        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));

        mNotificationManager.notify(identifier, notificationBuilder.build());
    }

    /**
     * Creating a channel whose id already exists does not change its importance, so later calls
     * leave the first settings in place. A failure is printed, and the caller still posts the
     * notification.
     */
    private void setupChannels(NotificationManager mNotificationManager, String CHANNEL_ID, String CHANNEL_NAME, int IMPORTANCE){
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, IMPORTANCE);
        notificationChannel.setDescription(CHANNEL_NAME);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.WHITE);
        notificationChannel.enableVibration(true);
        try {
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
