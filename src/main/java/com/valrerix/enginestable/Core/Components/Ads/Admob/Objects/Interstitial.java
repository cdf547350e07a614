/*
 * Wraps one Google Mobile Ads interstitial unit with loading, one-shot showing, timed retry and a
 * saved cooldown. load is the only path to a request and is refused while a request, a scheduled
 * retry or the countdown is active. The load callback sets ad and loaded, and a load failure
 * schedules a retry. show hands the ad to the SDK with fullScreenContentCallback, which clears the
 * ad and, on dismissal or show failure, schedules the next load through the engine. The countdown
 * lives in AdConfig, saved under the ad name, so a countdown still running at exit resumes on
 * construction.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Runnables.EngineRunnable;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;

public class Interstitial {

    public String id;
    /**
     * The default countdown length in ms, used by countDown(Context).
     */
    public int countDown;
    public AdConfig adConfig;
    /**
     * The remaining countdown in ms as of the last tick; getSecondsCountDown reads it.
     */
    public long milisUntilFinish;
    public boolean loading = false, loaded = false, loadingerror = false, cdRunning = false, waitingPostDelay = false;
    /**
     * Stops postDelayLoad from scheduling a second retry while one is pending; show also checks it
     * before loading.
     */
    boolean postDelayed = false;
    public OnLoadListener onLoadListener;
    /**
     * The listener of the current show, replaced on each successful show call and set to null when
     * show finds no ready ad.
     */
    public RequestListener requestListener;
    public String adName;
    public Context context;
    /**
     * The retry base in ms; getErrorRefreshTimeOut applies the jitter.
     */
    public int errorRefreshTimeout;
    public AdRequest adRequest;

    public Interstitial(String id, String adName, int countDown, Context context, int errorRefreshTimeout) {
        this.id = id;
        this.adName = adName;
        this.countDown = countDown;
        this.context = context;
        this.errorRefreshTimeout = errorRefreshTimeout;

        // Reading the saved config here can start the countdown at once, and load stays blocked
        // until it ends.
        loadConfig(context);
    }

    public InterstitialAd ad;

    /**
     * On success, the ad is stored and onLoadListener is notified. On failure, loaded is cleared
     * and a jittered retry is scheduled, 40000–60000 ms for the 50000 base.
     */
    public InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            ad = interstitialAd;
            loading = false;
            loaded = true;

            if (onLoadListener != null)
                onLoadListener.onLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            log("Interesticial(" + adName + ") failed to load: " + loadAdError.toString());
            loading = false;
            loadingerror = true;
            loaded = false;
            postDelayLoad(getErrorRefreshTimeOut());
        }
    };

    /**
     * Each outcome drops the used ad, since an InterstitialAd can be shown only once. A failed show
     * or the dismissal schedules the reload, so none runs while the ad is on screen.
     */
    public FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {


        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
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
            if (requestListener != null) {
                requestListener.onSuccess();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            ad = null;
            loaded = false;
            postDelayLoad(getErrorRefreshTimeOut());
            if (requestListener != null) {
                requestListener.onSuccess();
            }
        }
    };

    /**
     * Both checks are needed, because show sets loaded to false right after showing while ad is
     * cleared only by the callbacks.
     */
    public boolean isLoaded() {
        return ad != null && loaded;
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    public void show(Activity activity, RequestListener listener) {
        // If ad is null nothing happens, not even a load. The else branch covers only an ad object
        // that is no longer marked loaded.
        if (activity == null || ad == null) return;

        if (isLoaded()) {
            this.requestListener = listener;
            ad.setFullScreenContentCallback(fullScreenContentCallback);
            ad.show(activity);
            // The ad is marked used at once, so a second show before the callbacks run finds it
            // not loaded.
            loaded = false;
        } else {
            requestListener = null;
            if (!postDelayed) {
                load();
            }
        }
    }

    public void load() {
        // Each flag blocks a duplicate request: a request is in flight, a retry is already
        // scheduled, or the cooldown has not finished. A refused call is dropped, not queued.
        if (cdRunning || loading || waitingPostDelay)
            return;

        InterstitialAd.load(context, id, getRequest(), interstitialAdLoadCallback);
        loading = true;
        loadingerror = false;
    }

    /**
     * deltempo is in ms; for example, 50000 becomes 50 s for the engine runnable. Calls made while
     * a retry is pending are ignored. The flags are cleared on the UI thread just before load, so
     * its guard lets the request through.
     */
    public void postDelayLoad(int deltempo) {
        if (!postDelayed) {
            postDelayed = true;
            waitingPostDelay = true;

            // The engine runnable takes its delay in seconds.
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
            }, deltempo / 1000f));
        }
    }

    /**
     * One AdRequest is built lazily and reused for every load of this instance.
     */
    private AdRequest getRequest() {
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().build();
        }
        return adRequest;
    }

    /**
     * Runs a CountDownTimer of tempo ms that ticks every second. Each tick saves the remaining
     * time, so a restart resumes near the same point. onFinish resets the config and starts a
     * load, and cdRunning keeps load refused until then.
     */
    public void countDown(long tempo, final Context context) {
        cdRunning = true;
        new CountDownTimer(tempo, 1000) {
            @Override
            public void onTick(long milisUntilFinished) {
                milisUntilFinish = milisUntilFinished;

                if (adConfig != null) {
                    adConfig.runningCD = true;
                    adConfig.countdownTED = milisUntilFinish;

                    saveConfig(context);
                }
            }

            @Override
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
     * Returns whole seconds left, truncated, so 29500 ms gives 29.
     */
    public int getSecondsCountDown() {
        return (int) (milisUntilFinish / 1000);
    }

    /**
     * Any failure to read or parse, including an Error, is printed and treated as having no
     * config. The fallback AdConfig(0) has no running countdown.
     */
    private void loadConfig(Context context) {
        try {
            adConfig = new Gson().fromJson(Core.classExporter.loadSettingJson("ads", adName + ".config", context), AdConfig.class);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        if (adConfig == null) {
            adConfig = new AdConfig(0);
        } else {
            if (adConfig.runningCD) {
                cdRunning = true;
                countDown(adConfig.countdownTED, context);
            }
        }
    }

    public void saveConfig(Context context) {
        // Saved in the ads settings group under adName + ".config", the same key loadConfig reads.
        // Every countdown tick calls this.
        Core.classExporter.exportSettingJson("ads", adName + ".config", Core.classExporter.getBuilder().toJson(adConfig), context);
    }

    public void log(String log) {
        Log.d("Admob", log);
    }

    /**
     * Returns a random delay within ±20% of the base to spread retries: 50000 gives a value
     * between 40000 and 60000 ms, truncated to an int.
     */
    public int getErrorRefreshTimeOut() {
        int timeout = this.errorRefreshTimeout;
        return (int) RandomF.floatRange(timeout * .8f, timeout * 1.2f);
    }

}
