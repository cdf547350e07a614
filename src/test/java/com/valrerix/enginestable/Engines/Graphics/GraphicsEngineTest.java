/*
 * Drives the editor on a simulated GL ES 3.2 device through DeviceFrames and checks what the scene
 * renderers produce. One test builds a texture, mesh and material as project files, draws them
 * with the advanced renderer next to a shadow-casting sun, and checks the buffers, mesh, material
 * and texture that result. Another clones a renderer before its material is loaded and then clears
 * the material through the inspector. The last draws a transparent gizmo under both renderers. The
 * class needs the GLES shadow declared in its config, because DeviceFrames builds the editor on a
 * GL ES 3.2 device.
 */
package com.valrerix.enginestable.Engines.Graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialManager;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Vertex.Data.VertexSerializer;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Graphics.Renderers.AdvancedSceneRenderer;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFrames.DeviceGLES20.class)
public class GraphicsEngineTest {

    @Test
    public void theChosenAdvancedRendererDrawsAMeshFileWithItsMaterialTextureAndAShadowedSun() throws Exception {
        // Opens a project named "Render" and picks the advanced renderer in the chooser.
        DeviceFrames device = new DeviceFrames("Render", R.id.advanced);
        // The Game panel must show for the world's cameras to render, so camera buffers exist only
        // after this.
        device.showGamePanel();

        // A project texture with its config, a mesh file and a material file naming the texture.
        String project = ProjectController.getLoadedProjectLocation(device.activity);
        new File(project, "Files").mkdirs();
        // A 4 by 2 image filled red. Later checks expect a width of 4, red 255 at (0, 0) and green
        // 0 at (1, 1).
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(project, "Files/wood.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The texture's config sits next to it with ".config" appended to the image path, and it
        // turns mipmap generation off.
        Core.classExporter.exportJson("Files/wood.png.config", "{\"allowModifications\":true,\"genMipmaps\":false}", device.activity);
        // The cube primitive is written as a project mesh file, and the write must report success.
        assertTrue(VertexSerializer.serializeToFile(VertexSerializer.prepareProjectFile("Files/cube.vertex"), Vertex.loadPrimitive(Vertex.Primitive.CUBE)));
        Material material = new Material();
        // The material refers to the texture by its project-relative path under the "albedo" slot,
        // which is the same key looked up after loading.
        material.setTextureFile("albedo", "Files/wood.png");
        Core.classExporter.exportJson("Files/wood.mat", material.serializeToString(), device.activity);

        GameObject cameraObject = new GameObject("Camera");
        Camera camera = new Camera();
        cameraObject.addComponent(camera);
        GameObject sun = new GameObject("Sun");
        Light light = new Light(Light.Type.Sun);
        light.allowShadow = true;
        sun.addComponent(light);
        GameObject box = new GameObject("Box");
        // The box is 5 units along Z from the camera object, which keeps its default transform.
        box.transform.setPosition(0, 0, 5);
        ModelRenderer renderer = new ModelRenderer("Files/cube.vertex", "Files/wood.mat");
        box.addComponent(renderer);
        // All three objects are queued with no parent and join the world on the next frame.
        DeviceFrames.add(cameraObject, sun, box);
        // Twelve frames give the renderer time to load the files, compile the shader and draw.
        device.frames(12);

        // The chosen renderer drew the camera's G and S buffers and the sun's shadow map.
        assertTrue(Engine.graphicsEngine.getActiveRenderer() instanceof AdvancedSceneRenderer);
        assertNotNull(camera.gBuffer);
        assertNotNull(camera.sBuffer);
        assertNotNull(light.shadowMaping);
        // The cube alone has 12 triangles, so at least that many must have been drawn.
        assertTrue(WorldController.loadedWorld.renderedTriangles >= 12);

        // The mesh and material came from their files, the material's shader compiled, and its
        // texture was decoded with its config (pixels kept editable), uploaded and cached by path.
        assertEquals(36, renderer.getVertex().getTriangles().capacity());
        Material loaded = renderer.getMaterial();
        assertEquals("Files/wood.mat", loaded.file);
        TextureInstance texture = loaded.findTexture("albedo");
        assertNotNull(loaded.deferredMaterialShader);
        // Loading the same path again must return the very instance the material holds.
        assertSame(FileTexture.loadFile("Files/wood.png"), texture);
        assertEquals(4, texture.getWidth());
        assertTrue(texture.getID() > 0);
        assertEquals(255, texture.getIntRed(0, 0));
        assertEquals(0, texture.getIntGreen(1, 1));
    }

    /**
     * A copy of a renderer that has not loaded its material file yet loads it itself; clearing the
     * card's Material field then leaves it without one.
     */
    @Test
    public void aCopiedRendererLoadsItsMaterialFileAndAClearedFieldDropsIt() throws Exception {
        DeviceFrames device = new DeviceFrames("Render", R.id.advanced);
        // Writes a default material to the path the renderer below names.
        assertTrue(Core.classExporter.exportJson("Files/wood.mat", new Material().serializeToString(), device.activity));
        GameObject box = new GameObject("Box");
        // The clone is taken before any frame runs, so it copies a renderer whose material file
        // has not been loaded yet. The empty mesh path means there is no mesh.
        ModelRenderer renderer = (ModelRenderer) new ModelRenderer("", "Files/wood.mat").clone();
        box.addComponent(renderer);
        DeviceFrames.add(box);
        // Two frames let the queued box join and the clone load its material.
        device.frames(2);
        assertEquals("Files/wood.mat", renderer.getMaterial().file);

        for (InsEntry entry : renderer.getInspectorEntries(device.activity)) {
            // Setting the inspector card titled "Material" to an empty value is how the editor
            // clears the field.
            if ("Material".equals(entry.tittle)) entry.insEntryCallBack.set(new Variable("", ""));
        }
        device.frames(2);
        // After the next frames the renderer holds no material.
        assertNull(renderer.getMaterial());
    }

    @Test
    public void aTransparentGizmoIsDrawnWithItsOwnColorByEitherRenderer() {
        // Runs once per renderer, each time on a fresh editor opened with a project name that
        // includes the button id, so the two runs use different projects.
        for (int renderer : new int[]{R.id.lite, R.id.advanced}) {
            DeviceFrames device = new DeviceFrames("Gizmo" + renderer, renderer);
            // A cube gizmo placed 5 units along Z.
            JAVARuntime.GizmoObject gizmo = new JAVARuntime.GizmoObject(Vertex.loadPrimitive(Vertex.Primitive.CUBE).toJAVARuntime(), new JAVARuntime.Vector3(0, 0, 5));
            gizmo.setColor(new JAVARuntime.Color(255, 0, 0));
            gizmo.setEnableTransparency(true);
            // Only one frame is run after drawing, so the gizmo must be drawn on the first frame.
            JAVARuntime.Gizmo.draw(gizmo);
            device.frames(1);
            // Both renderers must leave red 255 in the shared gizmo material's Color. The message
            // names the renderer that failed.
            assertEquals(renderer == R.id.lite ? "lite" : "advanced", 255, MaterialManager.findMaterial("@@GIZMOS@@").findColor("Color").getRed());
        }
    }
}
