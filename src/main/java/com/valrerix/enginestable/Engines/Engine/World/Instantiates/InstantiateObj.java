package com.valrerix.enginestable.Engines.Engine.World.Instantiates;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

/**
 * A file to be turned into an object at the next frame: a prefab (.go) or a model (.obj/.vertex).
 */
public class InstantiateObj {
    public enum Type {
        OBJ, PREFAB
    }

    public String path;
    public String name;
    public Type type;
    public Vector3 position;

    public InstantiateObj(String path, String name, Type type) {
        this.path = path;
        this.name = name;
        this.type = type;
    }
}
