package com.valrerix.enginestable.Engines.Engine.World.Instantiates;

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

    public InstantiateObj(String path, String name, Type type) {
        this.path = path;
        this.name = name;
        this.type = type;
    }
}
