/*
 * Wraps a PhysicsController in a weak reference so the engine's tracking list does not keep it
 * alive; equality stays identity.
 */
package com.valrerix.enginestable.Engines.Physics;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.PhysicsController;

import java.lang.ref.WeakReference;

public class RunningObject {
    WeakReference<PhysicsController> physicsControllerWeakReference;

    public RunningObject(PhysicsController physicsController) {
        physicsControllerWeakReference = new WeakReference<>(physicsController);
    }
}
