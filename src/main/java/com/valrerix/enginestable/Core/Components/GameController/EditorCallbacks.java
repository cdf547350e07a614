/*
 * Declares the start, pause, unpause and stop hooks that an implementer provides.
 */
package com.valrerix.enginestable.Core.Components.GameController;

public interface EditorCallbacks {

    void onStart();

    void unPause();

    void onPause();

    void onStop();

}
