/*
 * Configures an orthographic editor camera for the thermal flow panel that turns off terrains,
 * SSAO, tonemapping, SSR, fog, lights and editor UI. It draws only the renderers, skinned
 * renderers, gizmos and wireframes tied to this exact instance. Material baking depends on the
 * owning panel's theme, so the panel field must be set before baking accepts anything.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor;

import JAVARuntime.GizmoElement;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.Gizmo.GizmoPointer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.Wireframe.Wireframe;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;

public class ThermalFlowCamera extends EditorCamera {

    /**
     * Owning panel; while it is null, or its theme is null, filterMaterialBake rejects every
     * material.
     */
    public ThermalFlowEditor panel = null;

    public ThermalFlowCamera(){
        super(500, 90, 0.5f, false, 0);
        super.setProjection(Camera.Projection.Orthographic);
        showGizmo = false;
    }

    @Override
    public boolean renderTerrains() {
        return false;
    }

    @Override
    public boolean enableSSAO() {
        return false;
    }

    @Override
    public boolean enableTonemap() {
        return false;
    }

    @Override
    public boolean enableSSR() {
        return false;
    }

    @Override
    public boolean renderFog() {
        return false;
    }

    @Override
    public boolean renderGizmos() {
        return true;
    }

    @Override
    public boolean filterRenderer(ModelRenderer renderer) {
        // Only renderers whose cameraAttachment is this exact instance pass, so a renderer with no
        // attachment is excluded and ordinary scene models never reach this view.
        return renderer.cameraAttachment != null && renderer.cameraAttachment == this;
    }

    @Override
    public boolean filterMaterialBake(Material material, Vertex vertex) {
        // The theme's compareMaterial makes the decision; the vertex argument is not consulted.
        return panel != null && panel.theme != null && panel.theme.compareMaterial(material);
    }

    @Override
    public boolean filterRenderer(SkinnedModelRenderer renderer) {
        // Uses the same identity rule as the model renderer filter, but reads the skinned
        // renderer's renderToCamera field.
        return renderer.renderToCamera != null && renderer.renderToCamera == this;
    }

    @Override
    public boolean filterEditorSupremeUI(SUIElement element) {
        return false;
    }

    @Override
    public boolean filterLight(Light light) {
        return false;
    }

    @Override
    public boolean filterGizmo(GizmoElement gizmoElement) {
        // A gizmo passes only if its user pointer is a GizmoPointer whose camera is this instance;
        // the instanceof test also rejects a null pointer before the cast.
        return gizmoElement.getUserPointer() instanceof GizmoPointer && ((GizmoPointer)gizmoElement.getUserPointer()).camera == this;
    }

    @Override
    public boolean filterWireframe(Wireframe wireframe) {
        // Uses the same identity rule as the renderers, so wireframes with no allowed camera are
        // excluded.
        return wireframe.getAllowedCamera() != null && wireframe.getAllowedCamera() == this;
    }

    @Override
    public boolean filter3DText(Component component) {
        return true;
    }
}
