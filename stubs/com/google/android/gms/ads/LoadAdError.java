/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service this project
 * does not rebuild. NOT the real SDK: a plain stand-in written from the project's callers, with only
 * the members they use. It serves no ads: every load reports "no fill" on the main thread, so the
 * code's no-ad paths run. Why an ad did not load. The stand-in reports NO_FILL for every request.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * Runs the callback later on the main thread with a "no fill" error for the ad unit, the way
     * a load that found no ad ends.
     */
    public static void postNoFill(String adUnitId, final Callback callback) {
        final LoadAdError error = new LoadAdError(NO_FILL, "No ad to show for " + adUnitId + " (ads stand-in)");
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(error));
    }

    public interface Callback {
        void onFailed(LoadAdError error);
    }
}
