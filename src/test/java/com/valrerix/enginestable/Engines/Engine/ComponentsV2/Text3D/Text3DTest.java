/*
 * Checks that a 3D text component gets the default font, measures its own width and is drawn by
 * the 3D font renderer only when a camera faces it. The helper steps a world through one engine
 * frame by hand: font update, pending instantiations, pre-update, update, each component's
 * parallel update, post-update, then each transform's matrix for that frame id. The test sets up
 * the editor activity, registers a fresh world as loaded and runs frames with rising ids before it
 * reads the measured size or calls the renderer itself.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Text3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Activities.Editor.EditorActivity;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Glyph metrics need real font rendering, so this runs in native graphics mode (without GL frames:
 * the engine's file textures can't be decoded there).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Text3DTest {

    /**
     * Runs the engine's frame steps in order; matrices are computed last, so the renderer and the
     * next frame see the positions set in this one. The test passes a new, rising id to each call.
     */
    private static void frame(World world, int id) {
        Engine.fontController.update();
        world.makeInstantiates();
        Engine.preUpdateWorld(world, id);
        Engine.updateWorld(world, id);
        for (GameObject o : world.getObjects()) {
            for (int i = 0; i < o.componentCount(); i++) o.componentAt(i).parallelUpdate(o, false);
        }
        Engine.posUpdateWorld(world, id);
        for (GameObject o : world.getObjects()) o.transform.calculateMatrixV2(id);
    }

    @Test
    public void textLoadsTheDefaultFontMeasuresItselfAndIsQueuedForTheCameras() {
        // The editor activity is built and set up before anything touches the engine's static
        // controllers.
        Robolectric.buildActivity(EditorActivity.class).setup();
        World world = new World();
        WorldController.setLoadedWorld(world, false);
        GameObject label = new GameObject("Label");
        Text3D text = new Text3D("Hi", 0.1f);
        label.addComponent(text);
        world.objects.add(label);
        // Three frames let the default font load before the size is read; the first reading is
        // kept as the width of "Hi".
        for (int i = 1; i <= 3; i++) frame(world, i);

        // Once the default font is loaded the text measures itself, and grows with its text.
        float two = text.getMeasuredSizeX();
        assertTrue(two > 0);
        // The new text is set through the field and re-measured on the next frame; three copies of
        // "Hi" plus two spaces must be more than twice as wide.
        text.text.set("Hi Hi Hi");
        frame(world, 4);
        assertTrue(text.getMeasuredSizeX() > 2 * two);
        // After five frames the renderer still holds a single text element, so frames do not queue
        // the text again.
        assertEquals(1, Engine.graphicsEngine.fontRenderer3D.textElements.size());

        // A camera draws it in front and culls it behind.
        int draws = Engine.tempDrawCalls;
        // The camera starts at z -3, with the text at the origin in front of it.
        GameObject cameraObject = new GameObject("Camera");
        cameraObject.transform.setPosition(0, 0, -3);
        Camera camera = new Camera();
        cameraObject.addComponent(camera);
        world.objects.add(cameraObject);
        frame(world, 5);
        // The matrices are recalculated by hand after the frame, so the frustum and view passed to
        // render match the camera's new position.
        camera.calculateMatrices();
        Engine.graphicsEngine.fontRenderer3D.render(camera.getFrustumMatrix(), camera.getViewMatrix(), camera);
        // One more draw call: the single text element.
        assertEquals(draws + 1, Engine.tempDrawCalls);
        cameraObject.transform.setPosition(0, 0, 3);
        frame(world, 6);
        camera.calculateMatrices();
        Engine.graphicsEngine.fontRenderer3D.render(camera.getFrustumMatrix(), camera.getViewMatrix(), camera);
        // At z 3 the text is behind the camera and culled, so the count is unchanged.
        assertEquals(draws + 1, Engine.tempDrawCalls);
    }
}
