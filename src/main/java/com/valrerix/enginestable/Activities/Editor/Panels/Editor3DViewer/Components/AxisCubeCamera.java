/*
 * Configures an editor camera that draws into a small viewport and shows only the model renderers
 * attached to it. The constructor sets a short draw range, a narrow field of view, an Alpha
 * background and a 0.3-wide viewport. Every filter and feature override returns false except
 * filterRenderer(ModelRenderer). That one admits only renderers whose cameraAttachment is this
 * instance.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components;

import JAVARuntime.GizmoElement;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.Wireframe.Wireframe;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;

public class AxisCubeCamera extends EditorCamera {
    public AxisCubeCamera() {
        // A draw distance of 5 with a minimal distance of 1 keeps only geometry close to the
        // camera.
        renderDistance = 5.0f;
        super.setMinimalDistance(1f);
        fov = 50;
        ortho_diameter = 2;
        showGizmo = false;
        layer = 9999;
        super.setBackgroundType(Camera.BackgroundType.Alpha);
        // The viewport starts at x = 0.7 and is 0.3 wide, so its right edge is at 0.7 + 0.3 = 1.0.
        // Its vertical position is left as EditorCamera sets it.
        super.setRectPosX(0.7f);
        super.setRectWidth(0.3f);
        super.setRectHeight(0.3f);
        renderPercentage = 50;
    }

    /**
     * Lights, particles, 3D text, editor UI and terrain are all rejected by the filters that
     * follow.
     */
    @Override
    public boolean filterLight(Light light) {
        return false;
    }

    @Override
    public boolean filterParticle(ParticleEmitter particleEmitter) {
        return false;
    }

    @Override
    public boolean filter3DText(Component c) {
        return false;
    }

    @Override
    public boolean filterEditorSupremeUI(SUIElement element) {
        return false;
    }

    @Override
    public boolean filterTerrain(STerrain terrain) {
        return false;
    }

    @Override
    public boolean filterRenderer(ModelRenderer renderer) {
        // The comparison is by reference, so a renderer attached to a different AxisCubeCamera is
        // rejected.
        return renderer.cameraAttachment != null && renderer.cameraAttachment == this;
    }

    @Override
    public boolean renderTerrains() {
        return false;
    }

    /**
     * SSAO, SSR, tonemapping and fog are all switched off for this camera.
     */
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
    public boolean renderFog() {
        return false;
    }

    @Override
    public boolean renderParticles() {
        return false;
    }

    /**
     * Skinned renderers are rejected even when attached, so only plain ModelRenderer attachments
     * are drawn.
     */
    @Override
    public boolean filterRenderer(SkinnedModelRenderer renderer) {
        return false;
    }

    /**
     * Gizmos are disabled globally here and per element below, in addition to showGizmo being
     * false.
     */
    @Override
    public boolean renderGizmos() {
        return false;
    }

    @Override
    public boolean filterGizmo(GizmoElement element) {
        return false;
    }

    @Override
    public boolean filterMaterialBake(Material material, Vertex vertex) {
        return false;
    }

    @Override
    public boolean filterWireframe(Wireframe w) {
        return false;
    }
}
