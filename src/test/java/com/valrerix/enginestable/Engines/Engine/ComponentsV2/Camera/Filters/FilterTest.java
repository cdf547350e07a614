/*
 * Renders a camera in the game panel of a DeviceFrames session, with GL calls shadowed by
 * DeviceGLES20. It checks that the camera has no filter frame buffer while it has no filters, and
 * that adding one gives it a filtersFBO with colour textures.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filters;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Graphics.DeviceFrames;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFrames.DeviceGLES20.class)
public class FilterTest {

    @Test
    public void aCameraFilterPassesTheCameraImageThroughItsOwnFrameBuffer() {
        DeviceFrames device = new DeviceFrames("Filters", R.id.advanced);
        device.showGamePanel();
        // A camera of the world, drawn into the game panel.
        GameObject cameraObject = new GameObject("Camera");
        Camera camera = new Camera();
        cameraObject.addComponent(camera);
        DeviceFrames.add(cameraObject);
        // After 12 frames the camera has its sBuffer, but filtersFBO is still null.
        device.frames(12);
        assertNotNull(camera.sBuffer);
        assertNull(camera.filtersFBO);

        // The filter the inspector's "Add filter" list creates by name.
        camera.addFilter(Camera.createFilter("Contrast"));
        device.frames(2);
        assertNotNull(camera.filtersFBO);
        assertTrue(camera.filtersFBO.hasColorTextures());
    }
}
