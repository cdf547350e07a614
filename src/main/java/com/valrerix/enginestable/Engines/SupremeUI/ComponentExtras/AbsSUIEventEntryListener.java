/*
 * Provides empty touch enter and exit handlers, so a subclass overrides only the callbacks it
 * needs.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

import com.valrerix.enginestable.Engines.Input.VOS.Touch;

public class AbsSUIEventEntryListener implements SUIEventEntryListener {

    @Override
    public void onTouchEnter(Touch touch, int realIndex, SUIEventEntryReverseListener reverseListener) {

    }

    @Override
    public void onTouchExit(Touch touch, int realIndex, SUIEventEntryReverseListener reverseListener) {

    }
}
