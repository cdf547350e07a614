/*
 * Marks a method for EngineOnStopListener to invoke through reflection; runtime retention lets
 * getAnnotation see the mark.
 */
package com.valrerix.enginestable.Core.Components.GameController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OnGameStopCallback {
}
