/*
 * Loads, shows and reloads one AdMob rewarded ad, and enforces a cooldown after each earned
 * reward. The cooldown is saved to a per-ad config file so it resumes after a restart. The
 * constructor reads that config and restarts a countdown that was still running; load() then
 * fetches an ad only when no cooldown and no load is active. show() hands the ad to AdMob, and
 * every outcome clears it; either a delayed retry or the end of the countdown calls load() again.
 * The flags loading, loaded, postDelayed and cdRunning are shared by all these callbacks and gate
 * one another.
 */
package com.valrerix.enginestable.Core.Components.Ads.Admob.Objects;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.valrerix.enginestable.Core.Components.Ads.OnRewardedListener;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;

public class Rewarded {

    public String id = "";
    public String adName;
    /**
     * Cooldown length in milliseconds, passed straight to CountDownTimer after a reward; 30000
     * means a 30-second wait before the next load.
     */
    public int countDown = 0;
    public RewardedAd ad;

    public boolean loading = false;
    public boolean loaded = false;
    public boolean loadingerror = false;

    public OnRewardedListener listener;
    public Context context;

    /**
     * In milliseconds; the delay actually used is drawn around this value by
     * getErrorRefreshTimeOut().
     */
    public int errorRefreshTimeout = 0;//0 significa que não existe dead time no load em caso de erro.

    public AdConfig adConfig = null;
    /**
     * True while a delayed reload is queued, so postDelayLoad() never stacks a second one and
     * show() does not start a competing load.
     */
    boolean postDelayed = false;

    public boolean cdRunning = false;
    public long milisUntilFinish;

    public Rewarded(String id, String adName, int countDown, Context context, OnRewardedListener listener, int errorRefreshTimeout) {

        this.id = id;
        this.adName = adName;
        this.countDown = countDown;
        this.listener = listener;
        this.context = context;
        this.errorRefreshTimeout = errorRefreshTimeout;

        loadConfig(context);

    }

    /**
     * Both checks are needed because show() clears loaded right after showing, while ad stays set
     * until a full-screen callback drops it.
     */
    public boolean isLoaded() {
        return ad != null && loaded;
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    public void show(Activity activity, RequestListener requestListener) {

        // With no activity or no ad object this does nothing at all; only an ad that is held but
        // not loaded leads to a reload below.
        if (activity != null) {
            if (ad != null) {
                if (isLoaded()) {
                    // Every outcome drops the ad, because an AdMob full-screen ad can be shown only
                    // once. A failed show or the dismissal queues the reload, never the ad on screen.
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError e) {
                            ad = null;
                            loaded = false;
                            postDelayLoad(getErrorRefreshTimeOut());
                            if (requestListener != null) {
                                requestListener.onError();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            ad = null;
                            loaded = false;
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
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
                            // Starting the cooldown sets cdRunning, so any queued reload that
                            // fires during it finds load() returning at once, and the next load
                            // comes from the countdown's onFinish instead.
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
                    // A queued reload will call load() itself, so one is started here only when
                    // none is pending; load() still refuses during a cooldown or an active load.
                    if (!postDelayed) {
                        load();
                    }
                }
            }
        }
    }

    public void load() {
        if (!cdRunning) {
            if (!loading) {

                RewardedAd.load(context, id, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        log("REWARDED FAILED (" + adName + ") result: " + loadAdError.toString());
                        loading = false;
                        loadingerror = true;
                        // The retry goes through postDelayLoad(), which ignores the call if a
                        // retry is already queued.
                        postDelayLoad(getErrorRefreshTimeOut());
                        loaded = false;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        ad = rewardedAd;
                        loading = false;
                        loadingerror = false;
                        loaded = true;
                        if (loadListener != null) {
                            loadListener.onLoaded();
                        }
                        log("REWARDED LOAD SUCCESS");
                    }
                });
                // loading stays true until one of the callbacks above clears it, so repeated
                // load() calls start no duplicate request.
                loading = true;
                loadingerror = false;
            }
        }
    }

    /**
     * time is in milliseconds. The Handler is bound to the looper of the calling thread, and the
     * flag is cleared before load() so that a failing load can queue the next retry.
     */
    public void postDelayLoad(int time) {
        if (!postDelayed) {
            postDelayed = true;
            new Handler().postDelayed(() -> {
                Log.e("Handler repeat", this.getClass().getName() + " l:176");
                postDelayed = false;
                load();
            }, time);
        }
    }

    /**
     * Ticks every 1000 ms, and each tick writes the remaining time to the config file. A 30000 ms
     * cooldown therefore has roughly 29000 saved a second in, which is what a restart resumes
     * from.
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

    public interface LoadListener {
        void onLoaded();
    }

    public LoadListener loadListener;

    /**
     * Whole seconds left, truncated: 4999 ms reads as 4.
     */
    public int getSecondsCountDown() {
        return (int) (milisUntilFinish / 1000);
    }

    private void loadConfig(Context context) {
        Gson gson = new Gson();
        // Per-ad file named adName plus ".config" in the "ads" settings group, the same place
        // saveConfig() writes.
        String json = Core.classExporter.loadSettingJson("ads", adName + ".config", context);

        adConfig = gson.fromJson(json, AdConfig.class);

        if (adConfig == null) {//If loading failed (null), start with a new config.
            adConfig = new AdConfig(0L);
        } else {
            // A saved running cooldown restarts from its remaining milliseconds, so 12000 saved
            // resumes a 12-second countdown that keeps blocking load().
            if (adConfig.runningCD) {
                cdRunning = true;
                countDown(adConfig.countdownTED, context);
            }
        }

    }

    public void saveConfig(Context context) {
        Gson gson = Core.classExporter.getBuilder();
        String json = gson.toJson(adConfig);

        Core.classExporter.exportSettingJson("ads", adName + ".config", json, context);
    }

    public void log(String s) {
        Log.d("Admob", s);
    }

    /**
     * Spreads retries by drawing between 80% and 120% of errorRefreshTimeout. For 10000 the bounds
     * are 8000 and 12000, and for 0 both bounds are 0; the int cast drops fractional milliseconds.
     */
    public int getErrorRefreshTimeOut() {
        return (int) RandomF.floatRange(errorRefreshTimeout * 0.8f, errorRefreshTimeout * 1.2f);
    }

}
