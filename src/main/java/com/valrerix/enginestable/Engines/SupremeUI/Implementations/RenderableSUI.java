/*
 * Gives indexed access to a set of UI elements, plus a capture flag that can be checked and set.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Implementations;

import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;

public interface RenderableSUI {
    int elementCount();
    SUIElement getElement(int idx);
    boolean allowCapture();
    void setCaptured();
}
