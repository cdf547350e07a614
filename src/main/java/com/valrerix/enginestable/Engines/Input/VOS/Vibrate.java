/*
 * Drives the device vibrator as one pulse or a timed chain of two or three pulses. The chains fire
 * the first pulse at once and post the rest with delays on the activity's UI thread. A null
 * activity or context does nothing.
 */
package com.valrerix.enginestable.Engines.Input.VOS;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class Vibrate {
    public void execute(int firstVibrate, int firstTimeMS, int secondVibrate, Activity activity) {
        if (activity != null) {
            execute(firstVibrate, activity);
            // The Handler is made inside runOnUiThread, so it binds to the UI thread's looper.
            activity.runOnUiThread(() -> new Handler().postDelayed(() -> execute(secondVibrate, activity), firstTimeMS));
        }
    }

    public void execute(int firstVibrate, int firstTimeMS, int secondVibrate, int secondTimeMS, int thirdVibrate, Activity activity) {
        if (activity != null) {
            execute(firstVibrate, activity);
            activity.runOnUiThread(() -> new Handler().postDelayed(() -> {
                execute(secondVibrate, activity);
                // The delays chain: with 300 and 300 ms, the pulses start near 0, 300 and 600 ms.
                new Handler().postDelayed(() -> execute(thirdVibrate, activity), secondTimeMS);
            }, firstTimeMS));
        }
    }

    public void execute(int time, Context context) {
        if (context != null) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(time);
            }
        }
    }
}
