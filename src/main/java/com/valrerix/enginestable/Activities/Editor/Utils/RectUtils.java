/*
 * Hit-testing helpers that compare a screen point with a view's global visible rectangle and turn
 * drag event coordinates into screen coordinates.
 */
package com.valrerix.enginestable.Activities.Editor.Utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;

public class RectUtils {
    /**
     * Shared scratch Rect that each call of either method overwrites, so its contents hold only
     * until the next call.
     */
    public static final Rect rScroll = new Rect();
    public static boolean isTouchInsideOfView(View v, Point touchPoint) {
        if (v != null) {
            v.getGlobalVisibleRect(rScroll);
            return isTouchInsideOfRect(touchPoint, rScroll);
        }
        // A null view counts as not containing the point.
        return false;
    }

    public static boolean isTouchInsideOfRect(Point touchPoint, Rect rect) {
        // Strict comparisons treat edges as outside: with left 0 and right 100, x values of 0 and
        // 100 fail and 50 passes.
        return touchPoint.x > rect.left && touchPoint.x < rect.right &&
                touchPoint.y > rect.top && touchPoint.y < rect.bottom;
    }

    public static Point getTouchPositionFromDragEvent(View item, DragEvent event) {
        Rect rItem = rScroll;
        item.getGlobalVisibleRect(rItem);
        // Adds the rounded event coordinates to the item's global top-left: a rect at left 20, top
        // 40 with an event at (5.6, 10.2) gives (26, 50).
        return new Point(rItem.left + Math.round(event.getX()), rItem.top + Math.round(event.getY()));
    }
}
