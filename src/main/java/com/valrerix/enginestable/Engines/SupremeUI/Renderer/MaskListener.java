/*
 * Contract for a renderer that draws an element either directly or clipped by a mask rectangle, a
 * mask texture and optional circular options.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Renderer;

import JAVARuntime.OGLES;

import com.valrerix.enginestable.Engines.SupremeUI.Element.CircularMaskOptions;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;

public interface MaskListener {

    void simpleRender(SUIElement element, OGLES ogles, float[] m, float[] p);

    /**
     * Called instead of simpleRender when a mask applies; circularMaskOptions may be null for a
     * plain rectangle or texture mask.
     */
    void maskRender(SUIElement element, OGLES ogles, float[] m, float[] p, SUIMaskRenderInfo maskRenderInfo, CircularMaskOptions circularMaskOptions);

}
