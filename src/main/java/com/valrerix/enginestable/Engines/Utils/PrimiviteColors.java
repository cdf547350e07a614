/*
 * Shared color constants built with Color.argb at full alpha.
 */
package com.valrerix.enginestable.Engines.Utils;

import android.graphics.Color;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;

public class PrimiviteColors {

    /**
     * These fields are public static and not final, so reassigning one changes it for every user.
     * YELLOW uses 241, 196, 15 rather than pure yellow.
     */
    public static ColorINT WHITE = new ColorINT(Color.argb(255, 255, 255, 255));
    public static ColorINT BLACK = new ColorINT(Color.argb(255, 0, 0, 0));
    public static ColorINT RED = new ColorINT(Color.argb(255, 255, 0, 0));
    public static ColorINT GREEN = new ColorINT(Color.argb(255, 0, 255, 0));
    public static ColorINT BLUE = new ColorINT(Color.argb(255, 0, 0, 255));
    public static ColorINT YELLOW = new ColorINT(Color.argb(255, 241, 196, 15));
    public static ColorINT PINK = new ColorINT(Color.argb(255, 255, 0, 255));
}
