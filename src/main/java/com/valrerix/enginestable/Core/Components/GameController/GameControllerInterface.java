/*
 * Hooks for the stop, pause, unpause and play steps of a running game.
 */
package com.valrerix.enginestable.Core.Components.GameController;

public interface GameControllerInterface {
    void onStop();

    void onPause();

    void onUnpause();

    void onPlay();
}
