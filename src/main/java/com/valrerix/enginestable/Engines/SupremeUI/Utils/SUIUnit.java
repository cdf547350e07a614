/*
 * Size units for UI layout, name-based conversion to and from the JAVARuntime SUnitType, and
 * conversion of a size to pixels.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Utils;

import JAVARuntime.SUnitType;

import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class SUIUnit {
    public enum UnitType {
        Pixel,
        DIP,
        MatchParent,
        WrapContent,
        MatchConstraint
    }

    public static UnitType convertFromJavaRuntime(SUnitType type) {
        return UnitType.valueOf(type.toString());
    }

    public static SUnitType convertToJavaRuntime(UnitType type) {
        return SUnitType.valueOf(type.toString());
    }

    /**
     * Only Pixel (unchanged) and DIP (through Mathf.dpToPx) convert. MatchParent, WrapContent and
     * MatchConstraint throw, so callers must handle them before calling this.
     */
    public static int getPixels(int size, UnitType unit) {
        switch (unit) {
            case Pixel:
                return size;
            case DIP:
                return Mathf.dpToPx(size);
            default:
                throw new IllegalArgumentException("The unit type " + unit + " is not registered here!");
        }
    }
}
