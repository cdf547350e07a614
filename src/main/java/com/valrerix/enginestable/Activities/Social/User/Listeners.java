/*
 * Callback contract whose implementors supply their current Activity.
 */
package com.valrerix.enginestable.Activities.Social.User;

import android.app.Activity;

public interface Listeners {
    Activity getActivity();
}
