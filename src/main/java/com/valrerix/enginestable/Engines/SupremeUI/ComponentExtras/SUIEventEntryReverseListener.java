/*
 * Lets listener code hit-test a touch against a rect, using the game view's flipped y, through the
 * entry that fired the event.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.SupremeUI.Coordinates.SUIPixelsRect;

public interface SUIEventEntryReverseListener {
    boolean isTouchInside(SUIPixelsRect rect, Touch touch);
    boolean isTouchInside(int x, int y, int w, int h, Touch touch);
}
