/*
 * Holds one joint of a part: its model-wide joint ID, its index inside the part, and its matrix.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

public class Bone {
    int originalID;
    int newID;
    float[] renderMatrix;

    public int getNewID() {
        return newID;
    }

    public float[] getRenderMatrix() {
        return renderMatrix;
    }
}
