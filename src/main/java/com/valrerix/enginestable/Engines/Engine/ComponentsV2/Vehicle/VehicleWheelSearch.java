/*
 * Holds a vehicle wheel together with a game object, both public and mutable after construction.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class VehicleWheelSearch {
    public VehicleWheel wheel;
    public GameObject object;

    public VehicleWheelSearch(VehicleWheel wheel, GameObject object) {
        this.wheel = wheel;
        this.object = object;
    }
}
