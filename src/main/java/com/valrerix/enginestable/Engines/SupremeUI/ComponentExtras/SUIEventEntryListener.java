/*
 * Receives enter and exit events for the touch an event entry tracks, with its index and a
 * hit-test helper.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

import com.valrerix.enginestable.Engines.Input.VOS.Touch;

public interface SUIEventEntryListener {
    void onTouchEnter(Touch touch, int idx, SUIEventEntryReverseListener listener);
    void onTouchExit(Touch touch, int idx, SUIEventEntryReverseListener listener);
}
