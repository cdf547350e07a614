/*
 * Integer axis-aligned box in texel coordinates, pooled through a static synchronized list. emit
 * reuses a destroyed box without resetting its bounds, destroy returns a box to the list, and
 * turnOff clears it.
 */
package org.ValreRix.Atlas;

import java.util.ArrayList;
import java.util.List;

public class UVVerticeBounding {

    public int minX, minY, maxX, maxY;

    private static final List<UVVerticeBounding> garbagePhotons = new ArrayList<UVVerticeBounding>();

    public static UVVerticeBounding emit() {
        synchronized (garbagePhotons) {
            if (!garbagePhotons.isEmpty()) return garbagePhotons.remove(0);
        }

        return new UVVerticeBounding();
    }

    public static void turnOff() {
        synchronized (garbagePhotons) {
            garbagePhotons.clear();
        }
    }

    public UVVerticeBounding() {

    }

    public UVVerticeBounding(int _minX, int _minY, int _maxX, int _maxY) {
        minX = _minX;
        minY = _minY;
        maxX = _maxX;
        maxY = _maxY;
    }

    /**
     * Bounds are inclusive on all four sides, so for x from 2 to 5, points at x 2 and x 5 are
     * inside but x 6 is not.
     */
    public boolean IsInside(int _x, int _y) {
        if (_x < minX || _x > maxX || _y < minY || _y > maxY)
            return false;
        return true;
    }

    public void destroy() {
        synchronized (garbagePhotons) {
            garbagePhotons.add(this);
        }
    }

    @Override
    public String toString() {
        return "x [" + minX + ":" + maxX + "] y [" + minY + ", " + maxY + "]";
    }

}
