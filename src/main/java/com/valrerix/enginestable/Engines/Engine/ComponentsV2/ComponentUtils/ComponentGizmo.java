/*
 * Builds one gizmo renderer from a Gizmo settings object and draws it for a given game object.
 * createGizmo must run first: until it succeeds, every draw call returns without doing anything.
 * The renderer's material is a new, non-saveable material that is registered with MaterialManager
 * and linked back to the renderer. draw uses a matrix supplied by the caller, while
 * drawTransformed builds one from this object's own transform, which the position, scale and
 * rotation setters edit. For wireframe gizmos, allowRender is switched off and the gizmo is drawn
 * directly through drawWireFrameGizmo.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ComponentUtils;

import com.valrerix.enginestable.Core.Components.Settings.Editor.Gizmo;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialManager;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class ComponentGizmo {
    /**
     * The setters write into this transform, so the next drawTransformed call picks up their
     * values when it recalculates the matrix.
     */
    public final Transform transform = new Transform();
    public ModelRenderer gizmoRenderer;

    /**
     * Runs only once: while a renderer exists, later calls change nothing. With null settings no
     * renderer is built, so both draw methods stay no-ops.
     */
    public void createGizmo(String projectID, Gizmo gizmoSettings) {
        if (gizmoRenderer == null && gizmoSettings != null) {
            gizmoRenderer = new ModelRenderer(gizmoSettings.MESH, gizmoSettings.MESH_FROM_ASSETS, projectID);
            gizmoRenderer.castShadow = false;
            gizmoRenderer.renderHasGizmo = true;

            Material material = new Material();
            material.file = projectID;
            material.saveable = false;
            material.setShaderName(gizmoSettings.SHADER);
            material.setColor("Color", gizmoSettings.color);

            if (gizmoSettings.TEXTURE != null) {
                material.setTextureFile("Texture", gizmoSettings.TEXTURE);
            }

            gizmoRenderer.wireFrame = gizmoSettings.wireFrame;

            // The renderer keeps whatever addMaterial returns rather than the local object, and
            // then adds itself as a link on that returned material.
            gizmoRenderer.material = MaterialManager.addMaterial(material);
            gizmoRenderer.material.addLink(gizmoRenderer);
        }
    }

    /**
     * Uses matrixPack exactly as the caller gives it. Each of the three guards returns silently
     * without drawing.
     */
    public void draw(GameObject gameObject, float[] matrixPack) {
        if (gizmoRenderer == null) return;
        if (gameObject == null) return;
        if (gizmoRenderer.material == null) return;

        // Pending renderer changes are applied before this call sets the game object, flags and
        // matrix for the frame.
        gizmoRenderer.makeScheduledChanges();

        gizmoRenderer.gameObject = gameObject;
        // allowRender is the inverse of wireFrame: a wireframe gizmo is drawn here by
        // drawWireFrameGizmo, while a solid one is only flagged as renderable.
        gizmoRenderer.allowRender = !gizmoRenderer.wireFrame;
        gizmoRenderer.setRenderMatrix(matrixPack);
        gizmoRenderer.renderHasGizmo = true;

        if (gizmoRenderer.wireFrame) {
            gizmoRenderer.drawWireFrameGizmo();
        }
    }

    /**
     * Same flow as draw, but the matrix comes from this object's own transform instead of from the
     * caller.
     */
    public void drawTransformed(GameObject gameObject) {
        if (gizmoRenderer == null) return;
        if (gameObject == null) return;
        if (gizmoRenderer.material == null) return;

        gizmoRenderer.makeScheduledChanges();

        if (gizmoRenderer.material != null) {
            gizmoRenderer.gameObject = gameObject;
            gizmoRenderer.allowRender = !gizmoRenderer.wireFrame;

            // The matrix is computed for the engine's current frame id before the global matrix is
            // read from the pack.
            transform.calculateMatrixV2(Engine.frameID);

            gizmoRenderer.setRenderMatrix(transform.getMatrixPackQuick().getGlobalMatrix());
            gizmoRenderer.setRenderHasGizmo(true);
        }

        if (gizmoRenderer.wireFrame) {
            gizmoRenderer.drawWireFrameGizmo();
        }
    }

    public Vector3 getPosition() {
        return transform.getPosition();
    }

    /**
     * Writes each component into the vector returned by the transform, rather than replacing that
     * vector.
     */
    public void setPosition(float x, float y, float z) {
        transform.getPosition().x = x;
        transform.getPosition().y = y;
        transform.getPosition().z = z;
    }

    public void setScale(float x, float y, float z) {
        transform.getScale().x = x;
        transform.getScale().y = y;
        transform.getScale().z = z;
    }

    public void setScale(float scale) {
        transform.getScale().x = scale;
        transform.getScale().y = scale;
        transform.getScale().z = scale;
    }

    /**
     * Copies the three components, so later changes to the argument do not affect the gizmo. A
     * null argument throws NullPointerException.
     */
    public void setScale(Vector3 scale) {
        transform.getScale().x = scale.x;
        transform.getScale().y = scale.y;
        transform.getScale().z = scale.z;
    }

    public void setRotation(Quaternion rotation) {
        transform.setRotation(rotation);
    }

    /**
     * Detaches the renderer and drops it. A later createGizmo call can then build a new one, and
     * calling destroy again only sets the field to null again.
     */
    public void destroy() {
        if (gizmoRenderer != null) {
            gizmoRenderer.onDetach();
        }
        gizmoRenderer = null;
    }
}
