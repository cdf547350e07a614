package com.valrerix.enginestable.Activities.Main.Core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;

/**
 * Static access to the main screen. The activity that hosts the pages sets pageToMainListener
 * when it is created; the static helpers go through it and fall back to the application context
 * saved by attach.
 */
public class Main {

    /**
     * The pages of the main screen. OutOfApp is reported while the app is in the background or a
     * full-screen popup covers the pages.
     */
    public enum CurrentPage {
        Projects,
        Community,
        EarnCoins,
        Marketplace,
        Tutorials,
        CloudBuild,
        Editor,
        OutOfApp
    }

    /**
     * What the pages and the editor ask of the activity that hosts them.
     */
    public interface PageToMainListener {
        Context getContext();

        Activity getActivity();

        UIRepeater getUIRepeater();

        void openCloseTopbar(boolean open);

        /**
         * immediate shows or hides the bar at once instead of fading it.
         */
        void openCloseTopbar(boolean open, boolean immediate);

        CurrentPage getCurrentPage();

        void changeCurrentPage(CurrentPage page);

        void openLegalInformation();

        void openPrivacyPolicy();

        FragmentManager getFragmentManager();

        View getRootView();

        View findCachedView(String name);
    }

    public static PageToMainListener pageToMainListener;

    private static Context applicationContext;
    private static Handler uiHandler;

    /**
     * Keeps the application context, so getContext works before (and after) the main activity.
     */
    public static void attach(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        if (pageToMainListener != null) {
            Context context = pageToMainListener.getContext();
            if (context != null) return context;
        }
        return applicationContext;
    }

    public static Activity getActivity() {
        return pageToMainListener != null ? pageToMainListener.getActivity() : null;
    }

    public static AssetManager getAssets() {
        Context context = getContext();
        return context != null ? context.getAssets() : null;
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the UI thread, otherwise posts to it.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (runnable == null) return;
        if (isUIThread()) {
            runnable.run();
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            synchronized (Main.class) {
                if (uiHandler == null) uiHandler = new Handler(Looper.getMainLooper());
            }
            uiHandler.post(runnable);
        }
    }
}
