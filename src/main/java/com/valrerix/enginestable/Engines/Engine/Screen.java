/*
 * Keeps screen width and height in static AtomicIntegers, so any thread sees the latest value
 * without locking, plus a plain static orientation field. DPI converts display density to dots per
 * inch, and update does nothing.
 */
package com.valrerix.enginestable.Engines.Engine;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.concurrent.atomic.AtomicInteger;

public class Screen {
    private static final AtomicInteger width = new AtomicInteger();
    private static final AtomicInteger height = new AtomicInteger();
    public static Orientation orientation;

    /**
     * 160 times the display density, truncated to an int: density 2.0 gives 320 and 1.5 gives 240.
     * It returns 0 when the context or its display metrics are null.
     */
    public static int DPI(Context context) {
        if (context != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics != null)
                return (int) (160.0f * displayMetrics.density);
        }

        return 0;
    }

    public static int getWidth() {
        return width.get();
    }

    public static void setWidth(int width) {
        Screen.width.set(width);
    }

    public static int getHeight() {
        return height.get();
    }

    public static void setHeight(int height) {
        Screen.height.set(height);
    }

    public static void update() {
    }

    public enum Orientation {
        Landscape, Portrait
    }
}
