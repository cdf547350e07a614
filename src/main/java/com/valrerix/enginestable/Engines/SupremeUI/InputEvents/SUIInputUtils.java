/*
 * Picks the first current touch that passes a GUIUtils filter, lies outside every floating editor
 * panel and falls inside a given game-view rectangle.
 */
package com.valrerix.enginestable.Engines.SupremeUI.InputEvents;

import JAVARuntime.GUIUtils;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;

import java.util.List;

public class SUIInputUtils {

    /**
     * Edges are inclusive, and y is compared as given, without the height flip that SUIInputEvent
     * applies. Returns null when no touch matches, and touchPos is handed to getGameViewPosition
     * for each touch tested, so its contents afterwards are only scratch data.
     */
    public static Touch determineTouch(int x, int y, int w, int h, GUIUtils.TouchFilter touchFilter, Vector2 touchPos) {
        List<Touch> touchs = Input.touchs;
        for (int i = 0; i < touchs.size(); i++) {
            Touch touch = touchs.get(i);
            if (touch != null && GUIUtils.applyFilter(touch, touchFilter)) {
                if (!Editor3DFragment.staticCalls.getPanelsController().isTouchInsideAnyFloatingPanel(touch)) {
                    Vector2 gameViewPosition = touch.getGameViewPosition(touchPos);
                    if (gameViewPosition.x >= x && gameViewPosition.x <= x + w && gameViewPosition.y >= y && gameViewPosition.y <= y + h) {
                        return touch;
                    }
                }
            }
        }
        return null;
    }

}
