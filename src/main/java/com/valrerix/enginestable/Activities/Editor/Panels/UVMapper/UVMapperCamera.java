/*
 * Editor camera for the UV mapping panel that limits drawing to meshes and gizmos tied to this
 * camera. Each filter override answers a per-object query from the engine. Renderers and material
 * bakes pass only while selectedObject is set, gizmos pass only when their pointer names this
 * camera, and lights, editor UI and 3D text never pass. Fog, SSAO, SSR and tonemapping are off, so
 * the flat layout is drawn without those effects, while gizmos stay on.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UVMapper;

import JAVARuntime.GizmoElement;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.Gizmo.GizmoPointer;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.ObjectsSelection.SelectedObject;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;

public class UVMapperCamera extends EditorCamera {

    /**
     * Null until a selection is assigned; while null, every renderer and material bake filter
     * returns false, so no mesh is drawn.
     */
    public SelectedObject selectedObject = null;

    public UVMapperCamera(){
        super(5, 90, 0.5f, false, 0);
        // Orthographic, so the flat UV plane is shown without perspective.
        super.setProjection(Camera.Projection.Orthographic);
    }

    /**
     * Only renderers whose cameraAttachment is this exact instance pass; every other scene mesh is
     * hidden from this view.
     */
    @Override
    public boolean filterRenderer(ModelRenderer modelRenderer) {
        if(selectedObject == null) return false;
        return modelRenderer.cameraAttachment != null && modelRenderer.cameraAttachment == this;
    }

    @Override
    public boolean filterRenderer(SkinnedModelRenderer skinnedModelRenderer) {
        if(selectedObject == null) return false;
        return skinnedModelRenderer.renderToCamera != null && skinnedModelRenderer.renderToCamera == this;
    }

    /**
     * Compared by reference, so only the selected object's own Material instance is baked.
     */
    @Override
    public boolean filterMaterialBake(Material material, Vertex vertex) {
        if(selectedObject == null) return false;
        return selectedObject.getMaterial() == material;
    }

    /**
     * Gizmos with no GizmoPointer user pointer, or whose pointer belongs to another camera, are
     * skipped.
     */
    @Override
    public boolean filterGizmo(GizmoElement gizmoElement) {
        return gizmoElement.getUserPointer() instanceof GizmoPointer && ((GizmoPointer) gizmoElement.getUserPointer()).camera == this;
    }

    @Override
    public boolean filterLight(Light light) {
        return false;
    }

    @Override
    public boolean filterEditorSupremeUI(SUIElement suiElement) {
        return false;
    }

    @Override
    public boolean filter3DText(Component component) {
        return false;
    }

    @Override
    public boolean renderFog() {
        return false;
    }

    @Override
    public boolean enableSSAO() {
        return false;
    }

    @Override
    public boolean enableSSR() {
        return false;
    }

    @Override
    public boolean enableTonemap() {
        return false;
    }

    @Override
    public boolean renderGizmos() {
        return true;
    }
}
