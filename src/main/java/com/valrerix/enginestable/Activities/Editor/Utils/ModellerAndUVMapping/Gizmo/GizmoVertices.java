/*
 * Draws one small sphere gizmo for each vertex in a buffer and colors picked vertices differently.
 * refresh rebuilds the sphere list from a vertex buffer, optionally moving each point by a matrix,
 * and reuses gizmo objects from the previous refresh before creating new ones. update then sets
 * the color and size of every sphere and draws it. Each sphere's GizmoPointer holds its vertex
 * index, and update matches that index against the picked vertices, so refresh has to run after
 * the buffer changes before update can show the new points.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.Gizmo;

import JAVARuntime.Gizmo;
import JAVARuntime.GizmoObject;
import JAVARuntime.Vertex;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("all")
public class GizmoVertices {

    /**
     * Gizmos for the current buffer, in vertex order; only these are drawn by update.
     */
    private final List<GizmoObject> spheres = new LinkedList<>();

    /**
     * Pool that is filled only by resetGizmos and drained by getGizmo during a refresh.
     */
    private final List<GizmoObject> unused = new LinkedList<>();

    private final ColorINT verticeColor = new ColorINT(16, 177, 120);
    private final ColorINT selectedVerticeColor = new ColorINT(255, 217, 112);

    private final Matrix4f matrix4f = new Matrix4f();

    /**
     * Base size per unit of camera distance, not an absolute size.
     */
    private float scale = 0.05f;

    public void update(EditorCamera camera, List<PickVertice> pickVertices) {
        for (int i = 0; i < spheres.size(); i++) {
            GizmoObject gizmoObject = spheres.get(i);

            GizmoPointer gizmoPointer = (GizmoPointer) gizmoObject.getUserPointer();
            gizmoPointer.camera = camera;

            if (isSelected(gizmoPointer, pickVertices)) {
                gizmoObject.setColor(selectedVerticeColor.toJAVARuntime());
            } else {
                gizmoObject.setColor(verticeColor.toJAVARuntime());
            }

            // Size grows with distance so a sphere keeps roughly the same size on screen, e.g.
            // 0.05 × 10 units away gives a scale of 0.5.
            float distance = gizmoObject.getPosition().instance.distance(camera.gameObject.transform.getGlobalPosition());
            gizmoObject.setScale(scale * distance);
            Gizmo.drawEngine(gizmoObject);
        }
    }

    private boolean isSelected(GizmoPointer gizmoPointer, List<PickVertice> pickVertices) {
        // With no pick list, every sphere gets the normal color.
        if (pickVertices == null || pickVertices.isEmpty()) return false;

        for (int i = 0; i < pickVertices.size(); i++) {
            // Matches on the buffer index that refresh stored, so picks must use the same vertex
            // numbering as the buffer.
            if (pickVertices.get(i).idx == gizmoPointer.verticeIndex) {
                return true;
            }
        }

        return false;
    }

    public void refresh(Vector3Buffer vector3Buffer) {
        refresh(vector3Buffer, null);
    }

    public void refresh(Vector3Buffer vector3Buffer, float[] matrix) {
        // Every existing sphere goes back to the pool, so the loop below takes them from the pool
        // before it allocates any new ones.
        resetGizmos();

        // The array is read as column-major (the jME rowMajor flag is false). It is loaded once
        // and applied to every vertex.
        if (matrix != null)
            matrix4f.set(matrix, false);

        // One scratch vector is reused for every vertex, so each gizmo has to take its values from
        // it rather than keep the reference.
        Vector3f buff = new Vector3f();

        for (int i = 0; i < vector3Buffer.capacity(); i++) {
            vector3Buffer.get(i, buff);
            // A reused gizmo keeps its old color and scale, but update sets both again before
            // drawing.
            GizmoObject gizmoObject = getGizmo();
            ((GizmoPointer) gizmoObject.getUserPointer()).verticeIndex = i;

            if (matrix != null) {
                // Transforms the point in place as a position, so the matrix's translation is
                // applied as well as its rotation and scale.
                matrix4f.mult(buff, buff);
            }

            gizmoObject.getPosition().instance.set(buff);
        }

        // Pooled gizmos that were not needed, because the buffer has fewer vertices than before,
        // are dropped and not kept for later.
        unused.clear();
    }

    private void resetGizmos() {
        unused.addAll(spheres);
        spheres.clear();
    }

    private GizmoObject getGizmo() {
        // Takes pooled gizmos from the front and appends them to spheres, so the list order
        // follows the vertex index.
        if (!unused.isEmpty()) {
            GizmoObject gizmoObject = unused.get(0);
            unused.remove(0);
            spheres.add(gizmoObject);

            return gizmoObject;
        }

        GizmoObject gizmoObject = new GizmoObject();
        gizmoObject.setVertex(Vertex.loadPrimitive(1));
        gizmoObject.setColor(verticeColor.toJAVARuntime());
        gizmoObject.setScale(scale);
        gizmoObject.setUserPointer(new GizmoPointer());
        spheres.add(gizmoObject);

        return gizmoObject;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

}
