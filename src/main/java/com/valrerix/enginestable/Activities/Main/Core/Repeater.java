package com.valrerix.enginestable.Activities.Main.Core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener on the UI thread every refreshRate milliseconds until paused. UIRepeater
 * pauses it when the app leaves its allowedPage (null means any page) and starts it again when the
 * page comes back.
 */
public class Repeater {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final RepeatListener listener;
    private final long refreshRate;
    public final Main.CurrentPage allowedPage;
    public boolean paused = false;
    private boolean scheduled = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (paused) return;
            Activity activity = Main.getActivity();
            if (activity != null) {
                listener.execute(activity, Repeater.this);
            }
            // The listener may pause (remove) this repeater while it runs.
            if (!paused) {
                makeRepeat();
            }
        }
    };

    public Repeater(RepeatListener listener, long refreshRate, Main.CurrentPage allowedPage) {
        this.listener = listener;
        this.refreshRate = Math.max(1, refreshRate);
        this.allowedPage = allowedPage;
    }

    public void start() {
        paused = false;
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(tick);
        scheduled = false;
    }

    /**
     * Schedules the next call, unless one is already pending or the repeater is paused.
     */
    public void makeRepeat() {
        if (paused || scheduled) return;
        scheduled = true;
        handler.postDelayed(tick, refreshRate);
    }
}
