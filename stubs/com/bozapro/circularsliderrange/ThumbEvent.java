/*
 * Stand-in for the CircularSliderRange library (com.bozapro.circularsliderrange), which no registry
 * serves. NOT the real library: written for this project from its callers. A thumb of the slider
 * reports these two events.
 */
package com.bozapro.circularsliderrange;

public enum ThumbEvent {
    THUMB_PRESSED,
    THUMB_RELEASED
}
