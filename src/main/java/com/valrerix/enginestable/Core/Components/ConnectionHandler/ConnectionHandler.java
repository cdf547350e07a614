/*
 * Throttled check, driven by repeated update calls, that decides whether to raise the shared
 * requestUserBlock flag. Every five seconds of unscaled time it reads the connection flags kept by
 * NetworkChangeReceiver, starting a refresh when none is running. Missing connectivity or a set
 * adguardDetected flag requests a block unless the user is logged in and plus. When deepTest is
 * set, it uses a ping-based check with a one-minute grace period instead of the immediate
 * interface check.
 */
package com.valrerix.enginestable.Core.Components.ConnectionHandler;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Utils.Network.NetworkChangeReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectionHandler {

    public static float noConnectionTime = 0f;
    public static boolean deepTest = false;
    public static float delay = 0f;

    public static final AtomicBoolean requestUserBlock = new AtomicBoolean();
    public static final AtomicBoolean adguardDetected = new AtomicBoolean();
    public static void update() {
        // delay counts down by unscaled frame time and is reset to 5 on reaching zero, so the body
        // runs at most once per five seconds regardless of time scale.
        delay -= Time.getUnscaledDeltaTime();

        if (delay <= 0f) {
            delay = 5f;

            if (!deepTest) {
                if (!NetworkChangeReceiver.isLoopWifi.get()) NetworkChangeReceiver.checkWifiStates();
                // In this branch a raised block is cleared only once the interface check passes
                // and adguardDetected is false.
                if (!NetworkChangeReceiver.isEthernetEnabled.get() || adguardDetected.get()) {
                    // A null userController is treated like a logged-out user, so the block is
                    // requested.
                    if (Core.settingsController.userController == null || !Core.settingsController.userController.isLogged() || !Core.settingsController.userController.isPlus()){
                        requestUserBlock.set(true);
                    }
                }else {
                    requestUserBlock.set(false);
                }
            }else {
                if (!NetworkChangeReceiver.isLoop.get()) NetworkChangeReceiver.checkPingValreRixServer();

                if (!NetworkChangeReceiver.isConnected.get() || adguardDetected.get()) {
                    noConnectionTime += Time.getUnscaledDeltaTime();

                    //Há 1 minuto sem conexão
                    if (noConnectionTime >= 60f) {
                        if (Core.settingsController.userController == null || !Core.settingsController.userController.isLogged() || !Core.settingsController.userController.isPlus()) {
                            requestUserBlock.set(true);
                        }
                    } else {
                        requestUserBlock.set(false);
                    }

                } else {
                    // Any successful check restarts the one-minute grace period from zero.
                    noConnectionTime = 0f;
                    requestUserBlock.set(false);
                }

            }

        }

    }

}
