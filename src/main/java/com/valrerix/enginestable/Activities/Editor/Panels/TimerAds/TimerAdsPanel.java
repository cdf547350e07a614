/*
 * Offers a rewarded ad that removes ads for a fixed time, and tracks that ad-free period. Attempts
 * to show the offer come from three places: each project swap, the first time update sees a
 * stop-ads ad, and the end of a block. Each attempt goes through displayStopPanel, which posts to
 * the UI thread. It skips the offer while a panel is open, while ads are blocked or for plus
 * users. When the reward is earned, blockSeconds is set, and update counts it down while keeping
 * the blockAds flag in step.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.TimerAds;

import android.view.View;
import android.widget.Button;

import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.OnDetachListener;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Ads.Admob.AdmobAds;
import com.valrerix.enginestable.Core.Components.Ads.Admob.Objects.RequestListener;
import com.valrerix.enginestable.Core.Components.Ads.Admob.Objects.Rewarded;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.PublicCallbacks;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Runnables.EngineRunnable;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class TimerAdsPanel {

    /**
     * Length of the ad-free period in minutes; onSuccess turns it into 25 × 60 = 1500 seconds.
     */
    private static final int MINUTES_BLOCKED = 25;

    /**
     * Floating area now showing the offer, or null; while it is set, displayStopPanel opens no
     * second panel, and both detach paths clear it.
     */
    private static FloatingPanelArea runningPanel;
    /**
     * Set once update first finds stopAds non-null, so the load request and load listener are
     * installed a single time.
     */
    private static boolean triggerFlag;
    /**
     * True while blockSeconds is positive; isBlocked reads it so the offer stays hidden during an
     * earned ad-free period.
     */
    private static final AtomicBoolean blockAds;

    /**
     * Guards blockSeconds, which the reward callback sets and update counts down.
     */
    private static final Object secondsLock;
    /**
     * Remaining ad-free time in seconds; zero or below means no block is active.
     */
    private static float blockSeconds;

    static {
        // Each project swap schedules another attempt, still subject to the checks in
        // displayStopPanel.
        ProjectController.addListener(new PublicCallbacks() {
            @Override
            public void onProjectSwap() {
                // display the stop ads panel on the engine thread after a delay
                Engine.runOnEngine(new EngineRunnable(new EngineRunnable.Runnable() {
                    @Override
                    public boolean run() {
                        displayStopPanel();
                        return false;
                    }
                }, 5.0f));
            }
        });

        blockAds = new AtomicBoolean();
        secondsLock = new Object();
        blockSeconds = 0;
    }

    public static void update() {
        if (!triggerFlag) {
            // While stopAds is null nothing is installed, and the check repeats on the next call.
            if (AdmobAds.stopAds != null) {
                Main.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AdmobAds.stopAds.load();
                    }
                });
                // Completes the path where displayStopPanel finds the ad not yet loaded and calls
                // load: once loading finishes, the offer is tried again.
                AdmobAds.stopAds.loadListener = new Rewarded.LoadListener() {
                    @Override
                    public void onLoaded() {
                        displayStopPanel();
                    }
                };
                triggerFlag = true;
            }
        }

        synchronized (secondsLock) {
            if (blockSeconds > 0) {
                blockAds.set(true);
                // Unscaled delta keeps the countdown in real seconds; at 60 calls per second each
                // call removes about 0.0167, so 1500 seconds last about 90000 calls.
                blockSeconds -= Time.getUnscaledDeltaTime();

                // The moment the countdown crosses zero, the block lifts and the offer is shown
                // again at once.
                if (blockSeconds <= 0) {
                    blockAds.set(false);
                    TimerAdsPanel.displayStopPanel();
                }
            } else {
                blockAds.set(false);
            }
        }
    }

    public static void displayStopPanel() {
        Main.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (runningPanel == null && !isBlocked() && !isPlus()) {
                    if (AdmobAds.stopAds == null) return;
                    // A ready ad opens the panel; otherwise a load is requested and the listener
                    // set in update retries after loading.
                    if (AdmobAds.stopAds.isLoaded()) {
                        EditorPanel panel = new StopAdsPanel();
                        panel.setOnDetachListener(new OnDetachListener() {
                            @Override
                            public void onDetach() {
                                runningPanel = null;
                            }
                        });

                        // Fixed 178×86 dp size, as a fraction of the screen; if dpToPx(178) were
                        // 534 on a 1080 px wide screen, width ≈ 0.494 and x = 1 − 0.494 − 0.025 ≈
                        // 0.481, which leaves a 2.5% margin on the right and 5% on the far y edge.
                        float inflateWidth = (float) Mathf.dpToPx(178) / Screen.getWidth();
                        float inflateHeight = (float) Mathf.dpToPx(86) / Screen.getHeight();
                        float inflateX = (float) (1f - inflateWidth - 0.025f);
                        float inflateY = (float) (1f - inflateHeight - 0.05f);

                        FloatingPanelArea panelArea = PopupUtils.inflateFloatingPanel(panel, inflateX, inflateY, inflateWidth, inflateHeight);
                        // Fixed size, it stays open on outside taps and does not capture touches
                        // outside it.
                        panelArea.setResizeable(false);
                        panelArea.setCloseWhenClickOutside(false);
                        panelArea.setCaptureTouchWhenClickOutside(false);
                        runningPanel = panelArea;
                    } else {
                        AdmobAds.stopAds.load();
                    }
                }
            }
        });
    }

    public static boolean isBlocked() {
        return blockAds.get();
    }

    public static boolean isPlus() {
        return Core.settingsController.userController.isPlus();
    }

    private static class StopAdsPanel extends EditorPanel {

        public StopAdsPanel() {
            super(null, "An offer for you!");
        }

        @Override
        public View onAttach() {
            View view = layoutInflater.inflate(R.layout.stop_ads_per_ad_panel, null);

            Button watch = view.findViewById(R.id.watch);

            watch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for the rewarded ad with the block length in minutes; the result
                    // arrives through the listener below.
                    AdmobAds.aksStopAds(activity, MINUTES_BLOCKED, new RequestListener() {
                        @Override
                        public void onSuccess() {
                            // Locked because update reads and decrements the same value.
                            synchronized (secondsLock) {
                                blockSeconds = 60f * MINUTES_BLOCKED;//block ads for MINUTES_BLOCKED minutes
                            }

                            requestDetach();
                        }


                        @Override
                        public void onError() {
                            // The panel stays while the ad is still loaded, so the user can tap
                            // again; otherwise it closes.
                            if (!AdmobAds.stopAds.isLoaded()) {
                                requestDetach();
                            }
                        }
                    });
                }
            });

            return view;
        }

        @Override
        public void onDetach() {
            runningPanel = null;
        }

        @Override
        public EditorPanel copy() {
            return new StopAdsPanel();
        }
    }
}
