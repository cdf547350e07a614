package com.valrerix.enginestable.Utils.VerticePickingSystem;

import com.jme3.math.Vector3f;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

/**
 * One picked vertex of a mesh: its index in the vertex buffer, its position and normal in the
 * mesh's own space, its position after the object's matrix (verticeGP) and how well it lines up
 * with the picking ray (dot). The setters copy the values, so a pooled pick never shares a vector
 * with the buffers it was read from.
 */
public class PickVertice {
    public final Vector3 vertice = new Vector3();
    public final Vector3 normal = new Vector3();
    public final Vector3 verticeGP = new Vector3();
    public int idx;
    public double dot;

    public PickVertice() {
    }

    public PickVertice(int idx) {
        this.idx = idx;
    }

    public PickVertice setVertice(Vector3 vertice) {
        this.vertice.set(vertice);
        return this;
    }

    public PickVertice setNormal(Vector3 normal) {
        this.normal.set(normal);
        return this;
    }

    public PickVertice setVerticeGP(Vector3 verticeGP) {
        this.verticeGP.set(verticeGP);
        return this;
    }

    public PickVertice setVerticeGP(Vector3f verticeGP) {
        this.verticeGP.set(verticeGP.x, verticeGP.y, verticeGP.z);
        return this;
    }

    public Vector3 getVerticeGP() {
        return verticeGP;
    }
}
