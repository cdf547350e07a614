/*
 * Orthographic editor camera whose filters let through only model renderers attached to this
 * instance, plus 3D text and editor SupremeUI elements. It rejects skinned renderers, lights,
 * gizmos and material baking. UIEditor reattaches its quads to it on every update, so those quads
 * are the model renderers it draws.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UIEditor;

import JAVARuntime.GizmoElement;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;

public class UIEditorCamera extends EditorCamera {
    public UIEditorCamera() {
        super(5, 90, 0.3f, false, 0);
        super.setProjection(Camera.Projection.Orthographic);
    }

    @Override
    public boolean filterRenderer(ModelRenderer modelRenderer) {
        // Only a renderer whose cameraAttachment is this exact instance passes; unattached
        // renderers and those bound to another camera are rejected.
        if (modelRenderer.cameraAttachment == null || modelRenderer.cameraAttachment != this) {
            return false;
        }
        return true;
    }

    @Override
    public boolean filterRenderer(SkinnedModelRenderer skinnedModelRenderer) {
        return false;
    }

    @Override
    public boolean filter3DText(Component component) {
        return true;
    }

    @Override
    public boolean filterEditorSupremeUI(SUIElement suiElement) {
        return true;
    }

    @Override
    public boolean filterLight(Light light) {
        return false;
    }

    @Override
    public boolean filterGizmo(GizmoElement gizmoElement) {
        return false;
    }

    @Override
    public boolean filterMaterialBake(Material material, Vertex vertex) {
        return false;
    }

    /**
     * Gizmo rendering is off entirely, matching filterGizmo rejecting every element.
     */
    @Override
    public boolean renderGizmos() {
        return false;
    }
}
