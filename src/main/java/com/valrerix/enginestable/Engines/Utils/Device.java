package com.valrerix.enginestable.Engines.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrerix.enginestable.Activities.Main.Core.Main;

/**
 * Device services the engine and the app ask for.
 */
public class Device {

    public static void openURL(String url) {
        openURL(url, Main.getContext());
    }

    /**
     * Opens the address in the device's browser. Returns false when nothing can open it.
     */
    public static boolean openURL(String url, Context context) {
        if (url == null || context == null) return false;
        if (!url.contains("://")) url = "http://" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
