/*
 * Callback given an Activity and the Repeater it runs under.
 */
package com.valrerix.enginestable.Activities.Main.Core;

import android.app.Activity;

public interface RepeatListener {
    public void execute(Activity activity,Repeater repeater);
}
