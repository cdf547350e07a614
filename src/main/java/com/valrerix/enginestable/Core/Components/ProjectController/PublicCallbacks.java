/*
 * Single-method listener interface; implementers react in onProjectSwap, usable as a lambda.
 */
package com.valrerix.enginestable.Core.Components.ProjectController;

public interface PublicCallbacks {

    public void onProjectSwap();
}
