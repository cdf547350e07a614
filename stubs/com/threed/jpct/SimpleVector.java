/*
 * Stand-in for the jPCT-AE 3D library (com.threed.jpct), which no registry serves. NOT the real
 * library: a small replacement written for this project from its caller (ModelImporter/D3DS), with
 * only the members the project uses. A point or direction in 3D.
 */
package com.threed.jpct;

public class SimpleVector {
    public static final SimpleVector ORIGIN = new SimpleVector(0, 0, 0);

    final float x, y, z;

    SimpleVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
