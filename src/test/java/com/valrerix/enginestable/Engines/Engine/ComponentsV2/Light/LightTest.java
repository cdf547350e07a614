/*
 * Places one camera and three lights in a DeviceFrames game panel, runs 12 frames, and checks the
 * camera's light culling together with shadow-map creation. Only the shadow-enabled spot in view
 * gets a shadowMaping. The spot and the point light placed 200 units back along z are reported not
 * visible and get none.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light;

import static org.junit.Assert.assertFalse;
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
public class LightTest {

    /**
     * Positions the object on the z axis alone before the light component is added.
     */
    private static GameObject light(String name, Light light, float z) {
        GameObject object = new GameObject(name);
        object.transform.setPosition(0, 0, z);
        object.addComponent(light);
        return object;
    }

    @Test
    public void aShadowedSpotInViewGetsAShadowMapAndLightsOutOfViewAreCulled() {
        DeviceFrames device = new DeviceFrames("Lights", R.id.advanced);
        device.showGamePanel();
        GameObject cameraObject = new GameObject("Camera");
        Camera camera = new Camera();
        cameraObject.addComponent(camera);
        Light front = new Light(Light.Type.Spot, 1, 10, 20);
        // Only front enables shadows, so it differs from behind in its position and this flag.
        front.allowShadow = true;
        Light behind = new Light(Light.Type.Spot, 1, 10, 20);
        Light point = new Light(Light.Type.Point, 1, 10);
        // front sits at z 8, while behind and point both sit at z -200.
        DeviceFrames.add(cameraObject, light("Front", front, 8), light("Behind", behind, -200), light("Point", point, -200));
        device.frames(12);

        assertTrue(camera.isLightVisible(front));
        assertFalse(camera.isLightVisible(behind));
        assertFalse(camera.isLightVisible(point));
        assertNotNull(front.shadowMaping);
        assertNull(behind.shadowMaping);
        assertNull(point.shadowMaping);
    }
}
