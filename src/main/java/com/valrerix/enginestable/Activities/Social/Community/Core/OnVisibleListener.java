/*
 * A single callback reporting a visibility change as a boolean.
 */
package com.valrerix.enginestable.Activities.Social.Community.Core;

public interface OnVisibleListener {
    void onVisible(boolean visible);
}
