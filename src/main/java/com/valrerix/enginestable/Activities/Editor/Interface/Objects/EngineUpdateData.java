/*
 * Bundle passed to the engine-update hooks, holding the editor screen and a context.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Objects;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Interface.Editor3DScreen;

public class EngineUpdateData {
    public Editor3DScreen editor3DScreen;
    public Context oglContext;
}
