/*
 * Holds a mesh edge between two picked vertices and the normal the extruder uses to orient the
 * side triangles built along it.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;

public class Edge {

    public PickVertice v0;
    public PickVertice v1;

    public Vector3 normal;

    public Edge(PickVertice v0, PickVertice v1, Vector3 normal){
        this.v0 = v0;
        this.v1 = v1;
        this.normal = normal;
    }
}
