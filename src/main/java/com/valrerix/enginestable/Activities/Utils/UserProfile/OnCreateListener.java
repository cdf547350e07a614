/*
 * Callback the profile view uses to ask its popup owner to close.
 */
package com.valrerix.enginestable.Activities.Utils.UserProfile;

public interface OnCreateListener {
    void close();
}
