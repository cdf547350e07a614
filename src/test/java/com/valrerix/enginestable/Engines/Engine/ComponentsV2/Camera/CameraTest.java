/*
 * Checks the Camera component against a hand-built world. frame() steps objects through the
 * engine's update phases, and the test then reads the camera's visibility test, its
 * screen-to-world rays and the renderer list its material builds for a frame. setUp fixes a 200 x
 * 100 screen and makes a fresh World the loaded one, so each test starts with no objects and with
 * pixel (100, 50) as the image centre. The orthographic test changes the size through the
 * inspector's own callback, as an edit in the editor would.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Utils.Variable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private World world;

    @Before
    public void setUp() {
        // The screen size is a static field shared by every test; the pixel coordinates of the ray
        // checks below are taken against these 200 x 100.
        GraphicsEngine.width = 200;
        GraphicsEngine.height = 100;
        world = new World();
        WorldController.setLoadedWorld(world, false);
    }

    /**
     * One engine tick for frame id. Pending instantiations join the world first, then the pre,
     * main and post update passes run. Only after them is each object's matrix recalculated for
     * the same id, so the matrices reflect positions set before the call.
     */
    private void frame(int id) {
        world.makeInstantiates();
        Engine.preUpdateWorld(world, id);
        Engine.updateWorld(world, id);
        Engine.posUpdateWorld(world, id);
        for (GameObject o : world.getObjects()) o.transform.calculateMatrixV2(id);
    }

    private static Vertex triangle() {
        Vertex v = new Vertex();
        // Three vertices, (-1,0,0), (1,0,0) and (0,1,0), forming one triangle in the object's
        // local z = 0 plane, indexed 0, 1, 2.
        v.setVertices(BufferUtils.createNativeFloatBuffer(new float[]{-1, 0, 0, 1, 0, 0, 0, 1, 0}));
        v.setTriangles(BufferUtils.createNativeIntBuffer(new int[]{0, 1, 2}));
        return v;
    }

    @Test
    public void cameraCullsMeshesAndTurnsTouchesIntoRays() {
        GameObject cameraObject = new GameObject("Camera");
        Camera camera = new Camera();
        cameraObject.addComponent(camera);
        world.objects.add(cameraObject);

        GameObject meshObject = new GameObject("Mesh");
        // Ten units along +z, the direction the centre ray is asserted to take below.
        meshObject.transform.setPosition(0, 0, 10);
        ModelRenderer renderer = new ModelRenderer();
        Vertex vertex = triangle();
        renderer.setModel(new Model(vertex));
        Material material = new Material();
        renderer.setMaterial(material);
        meshObject.addComponent(renderer);
        world.objects.add(meshObject);

        // Two frames run before the camera's matrices are computed by hand; the asserts that
        // follow read the state left by both.
        frame(1);
        frame(2);
        camera.calculateMatrices();

        // The renderer joined its material's frame list and the camera sees it in front.
        assertTrue(renderer.allowRender);
        // preRender is called before each read of the material's counts, which the assertions take
        // as its per-frame lists.
        material.preRender();
        assertEquals(1, material.frameMRCount());
        assertEquals(1, material.frameVertexCount());
        assertTrue(camera.isVisible(vertex, renderer.getRenderMatrix()));

        // Behind the camera it is culled.
        meshObject.transform.setPosition(0, 0, -10);
        // Moving the mesh to z = -10 only reaches the render matrix after another frame
        // recalculates it.
        frame(3);
        assertFalse(camera.isVisible(vertex, renderer.getRenderMatrix()));

        // The touch at the image centre looks straight ahead, one at the left edge looks left.
        RayDirection center = camera.screenPointToWorldRay(new Vector2(100, 50));
        // Pixel (100, 50) is the centre of the 200 x 100 screen, so the ray has no x part and a
        // unit z part.
        assertEquals(1f, center.dir.z, 0.001f);
        assertEquals(0f, center.dir.x, 0.001f);
        RayDirection left = camera.screenPointToWorldRay(new Vector2(0, 50));
        assertTrue(Math.abs(left.dir.x) > 0.1f);
        // The centre ray starts on the near plane: the camera's z plus the near-plane distance.
        assertEquals(camera.getRenderCameraPosition().z + camera.getNearPlane(), center.origin.z, 0.01f);

        // A disabled renderer leaves the frame.
        renderer.enabled = false;
        // Frame 4 runs after enabled is cleared, and the following preRender shows the renderer
        // count drop from 1 to 0.
        frame(4);
        material.preRender();
        assertEquals(0, material.frameMRCount());
    }

    @Test
    public void anOrthographicCameraSetToSizeZeroStillRenders() {
        GameObject cameraObject = new GameObject("Camera");
        Camera camera = new Camera();
        // The projection is switched before the component joins its object.
        camera.projection = Camera.Projection.Orthographic;
        cameraObject.addComponent(camera);
        world.objects.add(cameraObject);
        frame(1);
        // Entries are matched by their title text; only "Ortho size" is set, through its callback
        // with a Variable holding 0f.
        for (InsEntry entry : camera.getInspectorEntries(RuntimeEnvironment.getApplication())) {
            if ("Ortho size".equals(entry.tittle)) entry.insEntryCallBack.set(new Variable("", 0f));
        }
        // A frame runs after the edit so the zero size is in place before the matrices are
        // computed and the centre ray is checked.
        frame(2);
        camera.calculateMatrices();
        RayDirection center = camera.screenPointToWorldRay(new Vector2(100, 50));
        assertEquals(1f, center.dir.z, 0.001f);
    }
}
