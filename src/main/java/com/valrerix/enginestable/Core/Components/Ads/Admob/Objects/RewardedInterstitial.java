/*
 * Runs the same lifecycle for one AdMob rewarded interstitial ad: a persisted cooldown after each
 * reward, one load at a time, a randomized delayed retry after a failure or dismissal, and every
 * show outcome dropping the ad. load() refuses while a cooldown, a load or a queued retry is
 * active and logs the reason. Otherwise it sends a cached AdRequest with one shared load callback.
 * Queued retries are timed on the Engine and then run on the UI thread through Main. Every load
 * result also sets or clears the shared ConnectionHandler.adguardDetected flag.
 */
package com.valrerix.enginestable.Core.Components.Ads.Admob.Objects;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Ads.OnRewardedListener;
import com.valrerix.enginestable.Core.Components.ConnectionHandler.ConnectionHandler;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Runnables.EngineRunnable;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;

public class RewardedInterstitial {
    public RewardedInterstitialAd ad;
    /**
     * Built once by getRequest() and reused for every load.
     */
    public AdRequest adRequest;
    public String id = "";
    public String adName;
    /**
     * Cooldown length in milliseconds, given to CountDownTimer after a reward.
     */
    public int countDown = 0;

    public boolean loading = false;
    public boolean loaded = false;
    public boolean loadingerror = false;

    public OnRewardedListener listener;
    public Context context;
    /**
     * Called after each successful load, from the shared load callback.
     */
    public OnLoadListener onLoadListener;

    /**
     * In milliseconds; the delay actually used is drawn around this value by
     * getErrorRefreshTimeOut().
     */
    public int errorRefreshTimeout = 0;//0 significa que não existe dead time no load em caso de erro.

    public AdConfig adConfig = null;
    /**
     * Checked by postDelayLoad() and show() so only one retry is ever queued.
     */
    boolean postDelayed = false;

    public boolean cdRunning = false;
    /**
     * Set together with postDelayed while a retry is queued. load() checks it, so even a direct
     * load() call waits for the queued retry.
     */
    public boolean waitingPostDelay = false;//Waiting the post delay
    /**
     * Remaining cooldown in milliseconds as of the last tick, read by getSecondsCountDown().
     */
    public long milisUntilFinish;

    public RewardedInterstitial(String id, String adName, int countDown, Context context, OnRewardedListener listener, int errorRefreshTimeout) {

        this.id = id;
        this.adName = adName;
        this.countDown = countDown;
        this.listener = listener;
        this.context = context;
        this.errorRefreshTimeout = errorRefreshTimeout;

        loadConfig(context);

    }

    public boolean isLoaded() {
        // Both checks are needed because show() clears loaded right after showing, while ad stays
        // set until a full-screen callback drops it.
        return ad != null && loaded;
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    public void show(Activity activity, RequestListener requestListener) {

        if (activity != null) {
            if (ad != null) {
                log("TRYING TO SHOW (" + adName + ")");
                if (isLoaded()) {
                    // Every outcome drops the ad, because an AdMob full-screen ad can be shown only
                    // once. A failed show or the dismissal queues the reload, never the ad on screen.
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError e) {
                            log("REWARDED INTERESITICIAL onAdFailedToShowFullScreenContent");
                            ad = null;
                            loaded = false;
                            postDelayLoad(getErrorRefreshTimeOut());
                            if (requestListener != null) {
                                requestListener.onError();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            log("REWARDED INTERESITICIAL onAdShowedFullScreenContent");
                            ad = null;
                            loaded = false;
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            log("REWARDED INTERESITICIAL onAdDismissedFullScreenContent");
                            ad = null;
                            loaded = false;
                            postDelayLoad(getErrorRefreshTimeOut());
                        }

                    });

                    ad.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            if (listener != null) {
                                listener.OnRewardedEarmedReward(rewardItem.getType(), rewardItem.getAmount());
                            }
                            // Starting the cooldown sets cdRunning, so a queued retry that fires
                            // during it is refused by load(), and the next load comes from the
                            // countdown's onFinish.
                            countDown(countDown, context);
                            ad = null;
                            loaded = false;

                            if (requestListener != null) {
                                requestListener.onSuccess();
                            }
                        }
                    });


                    // Cleared at once so a second show() before any callback arrives fails
                    // isLoaded() and cannot show the same ad twice.
                    loaded = false;
                } else {
                    log("TRYING TO SHOW (" + adName + ") UNLOADED AD ERROR");
                    // A queued retry will call load() itself, so a load is started here only when
                    // none is pending.
                    if (!postDelayed) {
                        load();
                    }
                }
            } else {
                // A missing ad object and a missing activity log the same message and do nothing
                // else; an absent ad is not reloaded from here.
                log("TRYING TO SHOW (" + adName + ") BUT WAS A CONTEXT ERROR");
            }
        } else {
            log("TRYING TO SHOW (" + adName + ") BUT WAS A CONTEXT ERROR");
        }
    }

    public void load() {
        if (cdRunning || loading || waitingPostDelay) {
            // The flags appear in the order cdRunning, loading, waitingPostDelay, so
            // "(false,true,false)" means a load is already in flight.
            log("LOAD NOT ALLOWED (" + cdRunning + "," + loading + "," + waitingPostDelay + ") (" + adName + ") id (" + id + ")");
            return;
        }
        // The single final callback instance serves every load, and loading stays true until it
        // reports back.
        RewardedInterstitialAd.load(context, id, getRequest(), interesticialCallback);
        loading = true;
        loadingerror = false;

        log("TRYING TO LOAD (" + adName + ") id (" + id + ")");
    }

    private final RewardedInterstitialAdLoadCallback interesticialCallback = new RewardedInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
            ad = rewardedInterstitialAd;
            log("REWARDED INTERESITICIAL LOAD SUCCESS");

            loading = false;
            loaded = true;

            // A successful load clears the flag that an earlier failed load may have set.
            ConnectionHandler.adguardDetected.set(false);

            if (onLoadListener != null) {
                onLoadListener.onLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            log("Rewarded interesticial(" + adName + ") failed to load: " + loadAdError.toString());

            // Only a load error whose message contains this connection-failure text sets the
            // shared flag; any other failure clears it.
            if (loadAdError.getMessage().contains("Error while connecting to ad server: Failed to connect to ")) {
                ConnectionHandler.adguardDetected.set(true);
            } else {
                ConnectionHandler.adguardDetected.set(false);
            }

            loading = false;
            loadingerror = true;
            loaded = false;

            // The retry is ignored by postDelayLoad() if one is already queued.
            postDelayLoad(getErrorRefreshTimeOut());

        }

    };

    private AdRequest getRequest() {
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().build();
        }
        return adRequest;
    }

    /**
     * The Engine takes the delay in seconds, so time / 1000f turns 10000 ms into 10.0. When the
     * delay ends, the work moves to the UI thread, where both flags are cleared before load() so a
     * failing load can queue its own retry.
     */
    public void postDelayLoad(int time) {
        if (!postDelayed) {
            postDelayed = true;
            waitingPostDelay = true;

            Engine.runOnEngine(new EngineRunnable(new EngineRunnable.Runnable() {
                @Override
                public boolean run() {
                    Main.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            postDelayed = false;
                            waitingPostDelay = false;
                            load();
                        }
                    });
                    return false;
                }
            }, time / 1000f));
        }
    }

    /**
     * Ticks every 1000 ms and saves the remaining time on each tick, so a restart resumes the
     * countdown from about the last saved second.
     */
    public void countDown(long time, Context context) {
        cdRunning = true;
        new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                milisUntilFinish = millisUntilFinished;
                if (adConfig != null) {
                    adConfig.runningCD = true;
                    adConfig.countdownTED = milisUntilFinish;
                    saveConfig(context);
                }
            }

            // Clearing the saved flag stops the next constructor from resuming a finished
            // cooldown; load() then fetches the next ad.
            public void onFinish() {
                if (adConfig != null) {
                    adConfig.runningCD = false;
                    adConfig.countdownTED = 0;
                    saveConfig(context);
                }
                cdRunning = false;
                load();
            }

        }.start();
    }

    public void countDown(Context context) {
        countDown(countDown, context);
    }

    /**
     * Whole seconds left, truncated: 4999 ms reads as 4.
     */
    public int getSecondsCountDown() {
        return (int) (milisUntilFinish / 1000);
    }

    private void loadConfig(Context context) {
        Gson gson = new Gson();
        String json = "";
        // Any Exception or Error while reading or parsing is printed and leaves adConfig null, so
        // the fallback below starts a fresh config.
        try {
            json = Core.classExporter.loadSettingJson("ads", adName + ".config", context);

            adConfig = gson.fromJson(json, AdConfig.class);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        if (adConfig == null) {//If loading failed (null), start with a new config.
            adConfig = new AdConfig(0L);
        } else {
            // A saved running cooldown restarts from its remaining milliseconds and keeps load()
            // blocked until it ends.
            if (adConfig.runningCD) {
                cdRunning = true;
                countDown(adConfig.countdownTED, context);
            }
        }

    }

    /**
     * Writes the same "ads" group and adName plus ".config" file that loadConfig() reads,
     * replacing its contents.
     */
    public void saveConfig(Context context) {
        Gson gson = Core.classExporter.getBuilder();
        String json = gson.toJson(adConfig);

        Core.classExporter.exportSettingJson("ads", adName + ".config", json, context);
    }

    public void log(String s) {
        Log.d("Admob", s);
    }

    /**
     * Spreads retries between 80% and 120% of errorRefreshTimeout; 10000 gives bounds of 8000 and
     * 12000, and the int cast drops fractional milliseconds.
     */
    public int getErrorRefreshTimeOut() {
        return (int) RandomF.floatRange(errorRefreshTimeout * 0.8f, errorRefreshTimeout * 1.2f);
    }
}
