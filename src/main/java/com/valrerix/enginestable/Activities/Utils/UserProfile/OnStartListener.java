/*
 * Declares one callback, infoDownloaded, with no arguments and no return value.
 */
package com.valrerix.enginestable.Activities.Utils.UserProfile;

public interface OnStartListener {
    void infoDownloaded();
}
