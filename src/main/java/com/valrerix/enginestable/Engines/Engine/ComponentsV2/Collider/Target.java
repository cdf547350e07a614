/*
 * Names a game object whose global position decides which collider triangles stay loaded; only
 * name is exposed to Gson.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.io.Serializable;

public class Target implements Serializable {
    @Expose
    public String name;
    public GameObject gameObject;

    public Target(String name) {
        this.name = name;
    }
}
