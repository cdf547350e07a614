/*
 * Forwards play, pause, unpause and stop to a callback, but only while a weakly held owner object
 * is still reachable. Each call method returns true when it forwarded and false when the callback
 * is null or the owner was collected. The return value lets a caller spot a stale listener.
 */
package com.valrerix.enginestable.Core.Components.GameController;

import java.lang.ref.WeakReference;

public class GameControllerListener {

    private WeakReference<Object> objectWeakReference;
    /**
     * Held strongly; only the owner's reachability decides whether it is called.
     */
    private GameControllerInterface gameControllerInterface;

    public GameControllerListener(Object instance, GameControllerInterface callback) {
        gameControllerInterface = callback;
        objectWeakReference = new WeakReference<>(instance);
    }

    public boolean callStop() {
        // The same three-part guard appears in every call method, so a change to the liveness rule
        // must be made in all four.
        if (gameControllerInterface != null && objectWeakReference != null && objectWeakReference.get() != null) {
            gameControllerInterface.onStop();
            return true;
        }
        return false;
    }

    public boolean callPause() {
        if (gameControllerInterface != null && objectWeakReference != null && objectWeakReference.get() != null) {
            gameControllerInterface.onPause();
            return true;
        }
        return false;
    }

    public boolean callUnpause() {
        if (gameControllerInterface != null && objectWeakReference != null && objectWeakReference.get() != null) {
            gameControllerInterface.onUnpause();
            return true;
        }
        return false;
    }

    public boolean callPlay() {
        if (gameControllerInterface != null && objectWeakReference != null && objectWeakReference.get() != null) {
            gameControllerInterface.onPlay();
            return true;
        }
        return false;
    }

}
