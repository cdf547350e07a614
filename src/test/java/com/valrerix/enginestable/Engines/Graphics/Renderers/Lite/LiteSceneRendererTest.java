/*
 * Runs the editor on the lite renderer and draws a cube with a Lite/Diffuse material through a
 * camera. It checks the camera's lite framebuffer, the material's shader and per-frame count, and
 * the triangle total. It then switches the material's binder to world UVs and normal transparency
 * and expects the same number of triangles in the later frames. The GLES shadow in the class
 * config is what DeviceFrames needs for its GL ES 3.2 device.
 */
package com.valrerix.enginestable.Engines.Graphics.Renderers.Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Graphics.DeviceFrames;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Lite.LiteDiffuseBinder;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFrames.DeviceGLES20.class)
public class LiteSceneRendererTest {

    @Test
    public void theChosenLiteRendererDrawsAMeshWithItsMaterialIntoTheCameraBuffer() {
        // Opens a project named "Lite" and picks the lite renderer in the chooser.
        DeviceFrames device = new DeviceFrames("Lite", R.id.lite);
        // Cameras render only while the Game panel shows.
        device.showGamePanel();
        GameObject cameraObject = new GameObject("Camera");
        Camera camera = new Camera();
        cameraObject.addComponent(camera);
        GameObject box = new GameObject("Box");
        box.transform.setPosition(0, 0, 5);
        ModelRenderer renderer = new ModelRenderer();
        // The mesh comes straight from the cube primitive, so no project files are needed.
        renderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.CUBE)));
        // The material is built from the shader name "Lite/Diffuse", whose binder is cast to
        // LiteDiffuseBinder further down.
        Material material = new Material("Lite/Diffuse");
        renderer.setMaterial(material);
        box.addComponent(renderer);
        DeviceFrames.add(cameraObject, box);
        device.frames(12);

        assertTrue(Engine.graphicsEngine.getActiveRenderer() instanceof LiteSceneRenderer);
        assertTrue(camera.liteFBO.hasColorTextures());
        assertTrue(material.deferredMaterialShader.deferredPresent());
        // A count of 1, with the single box being the only user of this material.
        assertEquals(1, material.frameMRCount());
        // At least the cube's 12 triangles.
        assertTrue(WorldController.loadedWorld.renderedTriangles >= 12);

        // Made transparent with world UVs, the box is drawn as before, now in the transparent world-UV pass.
        int opaqueTriangles = WorldController.loadedWorld.renderedTriangles;
        LiteDiffuseBinder binder = material.deferredMaterialShader.getShaderBinder();
        binder.uvSource = LiteDiffuseBinder.UV.World;
        binder.transparency = LiteDiffuseBinder.Transparency.Normal;
        // Four more frames after the binder's settings changed.
        device.frames(4);
        assertEquals(opaqueTriangles, WorldController.loadedWorld.renderedTriangles);
    }
}
