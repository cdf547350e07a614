/*
 * Mutable tag stored as each vertex gizmo's user pointer: GizmoVertices writes the vertex index
 * when it rebuilds the spheres and the current editor camera on every update.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.Gizmo;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;

@SuppressWarnings("all")
public class GizmoPointer {

    public Camera camera;
    public int verticeIndex;

    public GizmoPointer() {
    }

    public GizmoPointer(Camera camera) {
        this.camera = camera;
    }

    public GizmoPointer(Camera camera, int verticeIndex) {
        this.camera = camera;
        this.verticeIndex = verticeIndex;
    }
}
