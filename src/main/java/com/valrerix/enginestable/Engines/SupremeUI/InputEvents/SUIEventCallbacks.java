/*
 * Lets a listener test touches against rectangles and end a touch's captures; SUIInputEvent passes
 * one implementation into every onTouchEnter and onTouchExit call.
 */
package com.valrerix.enginestable.Engines.SupremeUI.InputEvents;

import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.SupremeUI.Coordinates.SUIPixelsRect;

public interface SUIEventCallbacks {
    boolean isTouchInside(SUIPixelsRect rect, Touch touch);
    boolean isTouchInside(int x, int y, int w, int h, Touch touch);

    void dispatch(Touch touch);
}
