/*
 * Converts touch coordinates to UI coordinates by flipping Y against the screen height and leaving
 * X as it is. For example, with a height of 1920, a touch at y 120 becomes 1800.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Utils;

import JAVARuntime.Point2;
import JAVARuntime.Screen;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

public class SUIUtils {

    private SUIUtils() {
    }

    public static Vector2 convertTouchPosition(Point2 point) {
        return convertTouchPosition(point.getX(), point.getY(), new Vector2());
    }

    public static Vector2 convertTouchPosition(Vector2 pos) {
        // Float components are truncated to int by the cast, so 10.9 becomes 10.
        return convertTouchPosition((int) pos.getX(), (int) pos.getY(), new Vector2());
    }

    public static Vector2 convertTouchPosition(int x, int y) {
        return convertTouchPosition(x, y, new Vector2());
    }

    /**
     * Writes into the given result and returns it, so callers can reuse one Vector2 instead of
     * allocating a new one.
     */
    public static Vector2 convertTouchPosition(int x, int y, Vector2 result) {
        result.setX(x);
        result.setY(Screen.height() - y);
        return result;
    }

    // Flips a touch Y coordinate against the screen height
    public static int convertTouchPositionY(int y) {
        return Screen.getHeight() - y;
    }
}
