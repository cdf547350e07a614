/*
 * Reports a usage tick for the logged-in user about every ten seconds and keeps a count of ticks
 * that could not be sent. update adds up unscaled frame time. Once ten seconds have gathered, it
 * first uploads any pending offline ticks, then posts a tick naming the current page as a numeric
 * screen code. When NetworkChangeReceiver reports no connection, or a post fails with the
 * no_ethernet marker, offlinePendingTick grows and is saved, so a later online tick can deliver
 * the backlog.
 */
package com.valrerix.enginestable.Core.Components.ConnectionHandler;

import android.content.Context;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Settings.Server.UserSystem.UserController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Utils.Network.NetworkChangeReceiver;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.util.HashMap;

public class UserTicker {

    private static float delay = 0f;

    public static void update() {

        // A frame delta above ten seconds is ignored entirely, so such a frame neither fires a
        // tick nor adds to delay. With steady 0.02-second frames, roughly 500 frames pass between
        // ticks.
        if (Time.getUnscaledDeltaTime() <= 10f) {
            delay += Time.getUnscaledDeltaTime();
            if (delay >= 10f) {
                // Reset to zero rather than reduced by ten, so any overshoot past ten seconds is
                // dropped.
                delay = 0f;
                UserController userController = Core.settingsController.userController;
                if (userController != null && userController.isLogged()) {

                    if (NetworkChangeReceiver.isConnected.get()) {

                        if (userController.offlinePendingTick > 0) {

                            // The flush needs a Context, and without one the pending count simply
                            // waits for a later tick.
                            Context context = Main.pageToMainListener != null ? Main.pageToMainListener.getContext() : null;

                            if (context != null) {
                                final long sentCount = userController.offlinePendingTick;
                                new PostAsync(new PostInterface() {
                                    @Override
                                    public void processFinish(String output) {
                                        // Ticks banked while the request is in flight survive. If
                                        // 3 were sent and 2 more arrived meanwhile, the counter
                                        // ends at 2, not 0.
                                        userController.offlinePendingTick -= sentCount;
                                        userController.save();
                                    }

                                    @Override
                                    public void processError(String output) {
                                        // The counter is left untouched on failure, so the same
                                        // backlog is sent again on a later tick.
                                        System.out.println("ERROR: " + output);
                                    }
                                }).execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/users/statistic/", "addOfflineTick.php"), new HashMap<String, String>() {{
                                    // The count is read when the request is built; on success the
                                    // sent count is subtracted from the counter and saved.
                                    put("count", sentCount + "");
                                    putAll(userController.getPostToken(context));
                                }}, context, true));
                            }
                        }

                        // Without a listener there is no page to report, so the usage tick is
                        // skipped, though an offline flush started above may still be in flight.
                        if (Main.pageToMainListener == null) return;
                        Context context = Main.pageToMainListener.getContext();

                        if (context != null) {
                            String screen = "";

                            // EarnCoins and Marketplace share code "3", OutOfApp sends nothing,
                            // and a page with no case here is posted with an empty screen.
                            switch (Main.pageToMainListener.getCurrentPage()) {
                                case Projects:
                                    screen = "1";
                                    break;
                                case Community:
                                    screen = "2";
                                    break;
                                case EarnCoins:
                                case Marketplace:
                                    screen = "3";
                                    break;
                                case Tutorials:
                                    screen = "4";
                                    break;
                                case CloudBuild:
                                    screen = "5";
                                    break;
                                case Editor:
                                    screen = "6";
                                    break;
                                case OutOfApp:
                                    return;
                            }

                            // Copied into an effectively final local so the anonymous map
                            // initializer can read it.
                            String finalScreen = screen;
                            new PostAsync(new PostInterface() {
                                @Override
                                public void processFinish(String output) {
                                    System.out.println("UserTicker: " + output);
                                }

                                @Override
                                public void processError(String output) {
                                    System.out.println("ERROR: " + output);

                                    // Only the no_ethernet marker banks the tick for a later
                                    // upload, and any other error drops it.
                                    if (output.equals("@no_ethernet@")) {
                                        System.out.println("Offline tick");
                                        userController.offlinePendingTick++;
                                        userController.save();
                                    }

                                }
                            }).execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/users/statistic/", "addUsageTick.php"), new HashMap<String, String>() {{
                                put("screen", finalScreen);
                                putAll(userController.getPostToken(context));
                            }}, context, true));

                        }
                    } else {
                        // With no connection no request is attempted, and the tick is banked and
                        // saved at once so it persists until a connected tick flushes it.
                        userController.offlinePendingTick++;
                        userController.save();
                    }

                }
            }
        }

    }

}
