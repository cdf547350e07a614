/*
 * Limits what the editor camera draws to the modeller's own content. With no selection, no model,
 * skinned model or material bake passes; with one, only renderers bound to this camera and the
 * selected object's material pass. Gizmos are kept only when their GizmoPointer names this camera,
 * and 3D text, editor UI and lights are always left out.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller;

import JAVARuntime.GizmoElement;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.Gizmo.GizmoPointer;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.ObjectsSelection.SelectedObject;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;

public class ModellerCamera extends EditorCamera {
    /**
     * Modeller3D sets this on each update while it has a selection; while it is null, model
     * rendering and material baking are off.
     */
    public SelectedObject selectedObject = null;

    public ModellerCamera(){}

    public ModellerCamera(float zFar, float fov, float zNear, boolean enabled, int layer) {
        super(zFar, fov, zNear, enabled, layer);
    }

    @Override
    public boolean filterRenderer(ModelRenderer modelRenderer) {
        // Model renderers are matched by cameraAttachment, which Modeller3D sets on its ghost
        // renderers.
        if(selectedObject==null)
            return false;
        else
            return modelRenderer.cameraAttachment!=null && modelRenderer.cameraAttachment==this;
    }

    @Override
    public boolean filterRenderer(SkinnedModelRenderer skinnedModelRenderer) {
        // Skinned renderers are matched through renderToCamera instead.
        if(selectedObject==null)
            return false;
        else
            return skinnedModelRenderer.renderToCamera!=null && skinnedModelRenderer.renderToCamera==this;
    }

    @Override
    public boolean filterMaterialBake(Material material, Vertex vertex) {
        // Only the selected object's material, compared by reference, is baked.
        if(selectedObject==null)
            return false;
        else
            return selectedObject.getMaterial()==material;
    }

    @Override
    public boolean filterGizmo(GizmoElement gizmoElement) {
        // Gizmo elements whose user pointer is not a GizmoPointer are dropped.
        return gizmoElement.getUserPointer() instanceof GizmoPointer && ((GizmoPointer) gizmoElement.getUserPointer()).camera==this;
    }

    @Override
    public boolean filter3DText(Component component) {
        return false;
    }

    @Override
    public boolean filterEditorSupremeUI(SUIElement suiElement) {
        return false;
    }

    @Override
    public boolean filterLight(Light light) {
        return false;
    }

    @Override
    public boolean renderGizmos() {
        return true;
    }
}
