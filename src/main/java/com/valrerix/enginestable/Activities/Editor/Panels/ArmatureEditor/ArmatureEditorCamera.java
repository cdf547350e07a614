/*
 * Camera for the armature panel. It draws only the renderers attached to it, and draws nothing
 * while selectedSkin is null. Gizmos, fog, lights, wireframes, 3D text, editor UI, terrains, SSAO,
 * SSR and tonemapping are all turned off. Material baking is allowed only for the selected skin's
 * own material or for materials whose file name starts with "@".
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ArmatureEditor;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.Wireframe.Wireframe;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;

public class ArmatureEditorCamera extends EditorCamera {
    /**
     * Set by ArmatureEditor on each visible update, and null until a skin is selected.
     */
    public SkinnedModelRenderer selectedSkin = null;

    public ArmatureEditorCamera() {
    }

    public ArmatureEditorCamera(float farplane, float fov, float nearplane, boolean orthogonal, int orthogonalSize) {
        super(farplane, fov, nearplane, orthogonal, orthogonalSize);
        super.setBackgroundType(Camera.BackgroundType.SolidColor);
        // A solid color background replaces any skybox.
        solidColor = new ColorINT(19, 19, 20);
    }

    @Override
    public boolean filterRenderer(ModelRenderer renderer) {
        if (selectedSkin == null) return false;
        // Plain model renderers are matched through cameraAttachment, while skinned renderers are
        // matched through renderToCamera.
        return renderer.cameraAttachment != null && renderer.cameraAttachment == this;
    }

    @Override
    public boolean filterRenderer(SkinnedModelRenderer renderer) {
        if (selectedSkin == null) return false;
        return renderer.renderToCamera != null && renderer.renderToCamera == this;
    }

    @Override
    public boolean renderGizmos() {
        return false; //Desativar TUDO os gizmos obviamente
    }

    @Override
    public boolean renderFog() {
        return false;
    }

    @Override
    public boolean filterMaterialBake(Material material, Vertex vertex) {
        // With no selected skin, nothing is baked.
        if (selectedSkin == null) return false;

        //Se for o prorpio Materia ele e seguro de renderizar
        if (selectedSkin.getMaterial() == material) return true;

        //Ignorar os materiais nao suportados para esta camera
        if (material.file != null && !material.file.isEmpty()) {
            // For example, a material file "@x" passes. A file that is null, empty or has no
            // leading "@" falls through to false.
            if (material.file.startsWith("@")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean filter3DText(Component component) {
        return false;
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
    public boolean filterWireframe(Wireframe wireframe) {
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
    public boolean renderTerrains() {
        return false;
    }
}
