/*
 * Counts itself as a terrain chunk while in the physics world and sets allowProfilling to false,
 * so its updates never reach the object or collider counters.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

public class TerrainStaticbody extends Staticbody implements Serializable {

    @Override
    public void update(GameObject object) {
        super.update(object);

        allowProfilling = false;

        if (isOnPhysics()) {
            Engine.tempPhysicsTerrainChunks++;
        }
    }
}
