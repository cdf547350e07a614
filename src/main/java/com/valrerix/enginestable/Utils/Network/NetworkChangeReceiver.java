package com.valrerix.enginestable.Utils.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Core.Components.Settings.Server.ServerPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the connectivity state that ConnectionHandler and UserTicker read: isEthernetEnabled
 * (the device has a connected network) and isConnected (the product server answered the last
 * ping). isLoopWifi and isLoop are set while a state check or a ping runs, so callers do not start
 * a second one. The receiver registers itself for connectivity changes on the first state check.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final AtomicBoolean isConnected = new AtomicBoolean(true);
    public static final AtomicBoolean isEthernetEnabled = new AtomicBoolean(true);
    public static final AtomicBoolean isLoop = new AtomicBoolean();
    public static final AtomicBoolean isLoopWifi = new AtomicBoolean();

    private static final int PING_TIMEOUT = 10000;
    private static NetworkChangeReceiver registered;

    @Override
    public void onReceive(Context context, Intent intent) {
        updateNetworkState(context);
    }

    /**
     * Reads the device's network state; a network that has just come back triggers a server ping.
     */
    public static void checkWifiStates() {
        if (isLoopWifi.getAndSet(true)) return;
        try {
            Context context = Main.getContext();
            if (context == null) return;
            register(context);
            updateNetworkState(context);
        } finally {
            isLoopWifi.set(false);
        }
    }

    /**
     * Pings the product server on a background thread; any HTTP answer counts as connected.
     */
    public static void checkPingValreRixServer() {
        if (isLoop.getAndSet(true)) return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isConnected.set(ping());
                } finally {
                    isLoop.set(false);
                }
            }
        }, "ServerPing");
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean ping() {
        HttpURLConnection connection = null;
        try {
            ServerPreferences preferences = Core.settingsController.serverPreferences;
            connection = (HttpURLConnection) new URL(preferences.getUrl(ServerPreferences.VIEWS_ROOT, "")).openConnection();
            connection.setConnectTimeout(PING_TIMEOUT);
            connection.setReadTimeout(PING_TIMEOUT);
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static void updateNetworkState(Context context) {
        boolean enabled = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            enabled = info != null && info.isConnected();
        }
        boolean was = isEthernetEnabled.getAndSet(enabled);
        if (!enabled) {
            isConnected.set(false);
        } else if (!was) {
            checkPingValreRixServer();
        }
    }

    private static synchronized void register(Context context) {
        if (registered != null) return;
        registered = new NetworkChangeReceiver();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        app.registerReceiver(registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
