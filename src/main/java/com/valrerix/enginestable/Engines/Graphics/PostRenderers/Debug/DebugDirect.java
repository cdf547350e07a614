/*
 * Post renderer that shows the deferred output unchanged: each frame it runs the base class fill
 * pass to copy the GBuffer color texture into SBuffer.
 */
package com.valrerix.enginestable.Engines.Graphics.PostRenderers.Debug;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialReference;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Graphics.PostRenderers.PostRenderer;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;

import java.util.List;

/**
 * Just display the output of the deffered render
 */
public class DebugDirect extends PostRenderer {

    /**
     * Needs no setup, because the base class builds the fill shader before it calls start.
     */
    @Override
    public void start(SceneRenderer sceneRenderer) {

    }

    @Override
    public void render(SceneRenderer sceneRenderer, Camera camera, float[] projectionMatrix, float[] viewMatrix, float[] view3DMatrix, float[] cameraPos, List<Light> lights, List<HPOP> renderables, List<MaterialReference> refs, World world) {
        // Every scene argument is ignored; fillBuffer clears SBuffer and draws a full-screen quad
        // that samples the GBuffer color texture.
        fillBuffer(SBuffer, GBuffer.getColorTexture());
    }
}
