/*
 * Editor camera for the weight painter that renders only what is tied to it and turns off the
 * usual extras. While selectedSkin is null, the renderer and material filters reject everything,
 * so nothing passes them. Once a skin is set, three things pass: model renderers attached to this
 * camera, skinned renderers targeting it, and baking of the selected skin's material. The
 * remaining overrides disable gizmos, SSR, tonemapping, SSAO, fog and terrains, and reject every
 * wireframe, light, editor UI element and 3D text component.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter;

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

public class WeightPainterCamera extends EditorCamera {

    /**
     * Gates the renderer and material filters below; while it is null, each of them returns false.
     */
    public SkinnedModelRenderer selectedSkin = null;

    /**
     * Unlike the parameterized constructor, this one leaves the background type and solid color as
     * inherited.
     */
    public WeightPainterCamera(){

    }

    public WeightPainterCamera(float depth, float ortho, float orthoDiameter, boolean perspective, int cullingLayerMask) {
        super(depth, ortho, orthoDiameter, perspective, cullingLayerMask);

        super.setBackgroundType(Camera.BackgroundType.SolidColor);
        solidColor = new ColorINT(19,19,20);
    }

    @Override
    public boolean filterRenderer(ModelRenderer modelRenderer) {
        if(selectedSkin == null)return false;

        // Identity comparison: only renderers whose camera attachment is this exact instance pass;
        // those attached elsewhere, or to no camera, are skipped.
        if(modelRenderer.cameraAttachment != null && modelRenderer.cameraAttachment == this)return true;

        return false;
    }

    @Override
    public boolean filterRenderer(SkinnedModelRenderer skinnedModelRenderer) {
        if(selectedSkin == null)return false;

        // Only skinned renderers whose renderToCamera is this very instance are drawn.
        if(skinnedModelRenderer.renderToCamera != null && skinnedModelRenderer.renderToCamera == this)return true;

        return false;
    }

    @Override
    public boolean filterMaterialBake(Material material, Vertex vertex) {
        if(selectedSkin == null)return false;

        // Reference equality: only the exact material instance returned by the selected skin is
        // baked, and the vertex argument is not consulted.
        if(selectedSkin.getMaterial() == material)return true;

        return false;
    }

    @Override
    public boolean renderGizmos() {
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
    public boolean enableSSAO() {
        return false;
    }

    @Override
    public boolean renderFog() {
        return false;
    }

    @Override
    public boolean renderTerrains() {
        return false;
    }

    @Override
    public boolean filterWireframe(Wireframe wireframe) {
        return false;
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
}
