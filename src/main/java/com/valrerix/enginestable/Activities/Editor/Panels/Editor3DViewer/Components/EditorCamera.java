/*
 * Camera for the editor's 3D view that narrows what the base camera draws through its per-element
 * filter hooks. Flags can switch off fog, lights and editor UI. Gizmo elements are drawn only when
 * they have no camera binding or are bound to this very camera, so several editor cameras can
 * share one scene while each shows only its own gizmos. Ordinary model renderers follow their game
 * object's visibility, and skinned renderers marked as gizmos are dropped.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components;

import JAVARuntime.GizmoElement;

import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.Gizmo.GizmoPointer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Text3D.Text3D;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;

public class EditorCamera extends Camera {

    /**
     * Read on each filter call, so they can be flipped at any time. When true they override the
     * base camera's answer for lights, fog and editor UI respectively.
     */
    public boolean disableLightning = false, disableFog = false, disableSUI = false;

    public EditorCamera() {
        super();
    }

    public EditorCamera(float width, float height, float bakesPerSecond, int renderPriority, int renderLayer, Projection projection, float ortho_diameter, boolean onlyShadeables, float culling, float effectCulling, float backgroundRemoveAt, float backgroundHideAt, boolean updateFrustum) {
        super(width, height, bakesPerSecond, renderPriority, renderLayer, projection, ortho_diameter, onlyShadeables, culling, effectCulling, backgroundRemoveAt, backgroundHideAt, updateFrustum);
    }

    public EditorCamera(float width, float height, float ortho_diameter, boolean onlyShadeables, int renderPriority) {
        super(width, height, ortho_diameter, onlyShadeables, renderPriority);
    }

    @Override
    public void update(GameObject gameObject, boolean isPlaying) {
        super.update(gameObject, isPlaying);
    }


    @Override
    public boolean renderFog() {
        // Fog is off whenever the flag is set; otherwise the base camera decides.
        if (disableFog) {
            return false;
        }

        return super.renderFog();
    }

    @Override
    public boolean filterLight(Light entity) {
        if (disableLightning) {
            return false;
        }

        return super.filterLight(entity);
    }

    @Override
    public boolean filterRenderer(ModelRenderer entity) {

        // Gizmo renderers skip the visibility check. One bound to another camera returns false.
        // One bound to this camera or to none defers to renderGizmos, which here always returns
        // true.
        if (entity.renderHasGizmo) {

            if (entity.cameraAttachment != null) {
                if (entity.cameraAttachment == this) {
                    return renderGizmos();
                }

            } else {
                return renderGizmos();
            }

            return false;
        }

        // Ordinary renderers follow their game object's visibility, and a renderer with no game
        // object is drawn.
        if (entity.gameObject != null) {
            return entity.gameObject.isVisible();
        }


        return true;
    }

    @Override
    public boolean filterRenderer(SkinnedModelRenderer entity) {
        // Skinned renderers flagged as gizmos are never drawn by this camera, whatever their
        // binding; all others are.
        if (entity.renderHasGizmo) {
            return false;
        }

        return true;
    }

    @Override
    public boolean filterGizmo(GizmoElement gizmoElement) {
        if (!(gizmoElement.getUserPointer() instanceof GizmoPointer)) { //Se não for um gizmo member, renderiza
            return true;
        }

        GizmoPointer member = (GizmoPointer) gizmoElement.getUserPointer();
        if (member.camera == this) { //Se o gizmo pertencer a camera dessa instancia
            return true;
        }

        // A gizmo pointer whose camera is any other camera, or null, is hidden.
        return false;
    }

    @Override
    public boolean filter3DText(Component entity) {
        if (entity instanceof Text3D) {
            Text3D text3D = (Text3D) entity;

            // Text is hidden only when it is a gizmo bound to a different camera. Components that
            // are not Text3D, and gizmo text with no binding, pass.
            if (text3D.isGizmo) {
                if (text3D.renderOnlyToCamera != null) {
                    if (text3D.renderOnlyToCamera != this) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean filterEditorSupremeUI(SUIElement element) {
        return !disableSUI;
    }

    @Override
    public boolean filterMaterialBake(Material material, Vertex vertex) {

        // Same binding rule as for 3D text, applied per material and vertex during baking.
        if (material.isGizmo && material.renderOnlyToCamera != null) {
            if (material.renderOnlyToCamera != this) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean renderGizmos() {
        return true;
    }
}
