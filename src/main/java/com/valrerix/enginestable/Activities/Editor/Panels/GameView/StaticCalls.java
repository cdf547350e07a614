/*
 * Callbacks through which a game panel exposes its screen rect and visibility.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.GameView;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;

public interface StaticCalls {
    public PercentageRect getRect();
    public boolean isVisible();
}
