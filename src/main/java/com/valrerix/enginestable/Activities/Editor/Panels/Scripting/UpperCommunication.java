/*
 * Switches the scripting panel to a State, returning a View, and reports the current State.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting;

import android.view.View;

public interface UpperCommunication {

    View changeState(Scripting.State state);

    Scripting.State getState();

}
