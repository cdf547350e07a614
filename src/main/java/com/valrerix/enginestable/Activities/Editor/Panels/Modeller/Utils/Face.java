/*
 * Stores a triangle's three vertex indices, its triangle number, and the offset of its first index
 * in the flat triangle buffer. The extruder uses that offset to rewrite corners in place.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils;

public class Face {

    public int v0i;
    public int v1i;
    public int v2i;

    public int triangleIndex;
    public int firstTriangleVerticeIndex;

    public Face() {
    }

    public Face(int v0i, int v1i, int v2i) {
        this.v0i = v0i;
        this.v1i = v1i;
        this.v2i = v2i;
    }

    public Face(int v0i, int v1i, int v2i, int triangleIndex, int fIdx) {
        this.v0i = v0i;
        this.v1i = v1i;
        this.v2i = v2i;
        this.triangleIndex = triangleIndex;
        this.firstTriangleVerticeIndex = fIdx;
    }
}
