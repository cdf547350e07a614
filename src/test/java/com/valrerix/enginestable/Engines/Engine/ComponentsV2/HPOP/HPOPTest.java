/*
 * Drives an HPOP component through a DeviceFrames session. In DYNAMIC mode, instances queued in
 * appendHPOs are drawn with at least one draw call each. Switching to BAKE merges them into a
 * single baked mesh whose renderer joins the template material's frame list. The .hpop file is
 * made by WorldUtils.createHPOP, and the waits on the component poll frame by frame with short
 * sleeps.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Engine.World.WorldUtils;
import com.valrerix.enginestable.Engines.Graphics.DeviceFrames;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFrames.DeviceGLES20.class)
public class HPOPTest {

    @Test
    public void paintedInstancesDrawDynamicallyAndThenAsOneBakedMesh() throws Exception {
        DeviceFrames device = new DeviceFrames("Grass", R.id.advanced);
        device.showGamePanel();
        // The .hpop file the Files panel creates, and a cube as the template of every instance.
        String file = WorldUtils.createHPOP("grass.hpop", "Files");
        GameObject cameraObject = new GameObject("Camera");
        cameraObject.addComponent(new Camera());
        ModelRenderer template = new ModelRenderer();
        template.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.CUBE)));
        template.setMaterial(new Material());
        HPOP hpop = new HPOP(template, file);
        hpop.type = HPOP.ModeType.DYNAMIC;
        GameObject field = new GameObject("Field");
        field.addComponent(hpop);
        DeviceFrames.add(cameraObject, field);
        // Runs up to 100 frames with a 10 ms pause each, stopping once hpopFile is set; the steps
        // below use hpopFile directly.
        for (int i = 0; i < 100 && hpop.hpopFile == null; i++) {
            device.frames(1);
            Thread.sleep(10);
        }

        // Three instances, as the brush adds them, are drawn one by one.
        int before = WorldController.loadedWorld.drawCalls;
        // Three instances at x = 0, 1 and 2, all at z = 5, each with a new Quaternion and a
        // Vector3(1).
        for (int i = 0; i < 3; i++) hpop.appendHPOs.add(new HPO(new Vector3(i, 0, 5), new Quaternion(), new Vector3(1), true));
        device.frames(3);
        assertEquals(3, hpop.getHpos().size());
        // While dynamic, the graphics engine holds exactly one HPOP.
        assertEquals(1, Engine.graphicsEngine.hpopCount());
        assertTrue(WorldController.loadedWorld.drawCalls >= before + 3);

        // Baked, they become one mesh of three cubes drawn by its own renderer.
        hpop.type = HPOP.ModeType.BAKE;
        // Waits up to 200 frames for the bake list to fill, then two more frames pass before the
        // counts are read.
        for (int i = 0; i < 200 && hpop.hpopFile.getBakeVertexes().isEmpty(); i++) {
            device.frames(1);
            Thread.sleep(10);
        }
        device.frames(2);
        // After baking, the graphics engine holds no HPOP, and the one baked mesh carries 36
        // triangles.
        assertEquals(0, Engine.graphicsEngine.hpopCount());
        assertEquals(1, hpop.hpopFile.getBakeVertexes().size());
        assertEquals(36, hpop.hpopFile.getBakeVertexes().get(0).getTrianglesCount());
        assertEquals(1, template.getMaterial().frameMRCount());
        // The material's only frame renderer is the baked renderer itself, not the template.
        assertSame(hpop.hpopFile.getBakeRenderer().get(0), template.getMaterial().frameMRAt(0));
    }
}
