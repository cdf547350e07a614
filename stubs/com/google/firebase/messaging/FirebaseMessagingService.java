/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push service this project
 * does not rebuild. NOT the real library: a plain stand-in written from the project's caller
 * (FirebasePushService), with only the members it uses. No server pushes here: a message arrives
 * only when something starts the service with an intent (a test does), whose string extras become
 * the message's data; it is handed to onMessageReceived. No token is ever issued.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    public abstract void onNewToken(String token);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Messages come in through onStartCommand only; the service cannot be bound.
        return null;
    }
}
