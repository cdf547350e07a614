/*
 * Holds the object selector's state in static fields and starts the SelectorDialog activity
 * through the application context. Every overload goes through show(context, listener), which
 * resets componentSearch and brakeLoops, so the search overloads assign their search after that
 * call. parent is never cleared by the base show, so it keeps any value from an earlier call.
 */
package com.valrerix.enginestable.Utils.ObjectSelectorUtil;

import android.content.Context;
import android.content.Intent;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public abstract class ObjectSelector {
    public static SelectorInterface listener;
    public static GameObject selectedObject;
    public static GameObject parent;
    public static ComponentSearch componentSearch;
    /**
     * While true, the Adapter's title refresh loops stop rescheduling themselves. show resets it
     * to false.
     */
    public static boolean brakeLoops;
    public static void show(final Context context, final SelectorInterface listener){
        if(context == null) return;
        if(listener == null) return;
        ObjectSelector.listener = listener;
        componentSearch = null;
        brakeLoops = false;
        Intent intent = new Intent(context, SelectorDialog.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity. REORDER_TO_FRONT brings a running instance forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.getApplicationContext().startActivity(intent);
    }

    public static void show(final Context context, final SelectorInterface listener, final GameObject parent) {
        componentSearch = null;
        ObjectSelector.parent = parent;
        show(context, listener);
    }

    /**
     * The search is stored after show, because show sets componentSearch to null. It is also
     * stored when show returned early on a null argument.
     */
    public static void show(final Context context, final SelectorInterface listener, final ComponentSearch search) {
        show(context, listener);
        componentSearch = search;
    }

    public static void show(final Context context, final SelectorInterface listener, final GameObject parent, final ComponentSearch search) {
        ObjectSelector.parent = parent;
        show(context, listener);
        componentSearch = search;
    }
}
