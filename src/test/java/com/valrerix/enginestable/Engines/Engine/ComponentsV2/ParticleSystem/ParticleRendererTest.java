/*
 * Runs a 100-per-second emitter with a 5-second lifetime ahead of a camera in a DeviceFrames game
 * panel. It then checks that the render data built for that camera counts every live particle,
 * with six per particle in its draw triangle count.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem;

import static org.junit.Assert.assertEquals;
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
public class ParticleRendererTest {

    @Test
    public void eachLiveParticleIsBuiltIntoACameraFacingQuadOfTheDrawnFrame() throws Exception {
        DeviceFrames device = new DeviceFrames("Sparks", R.id.advanced);
        device.showGamePanel();
        GameObject cameraObject = new GameObject("Camera");
        Camera camera = new Camera();
        cameraObject.addComponent(camera);
        GameObject sparks = new GameObject("Sparks");
        // z 5 puts the emitter along +z from a camera object left at its default position.
        sparks.transform.setPosition(0, 0, 5);
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.emissionRate = 100;
        emitter.maxLifeSeconds = 5;
        sparks.addComponent(emitter);
        DeviceFrames.add(cameraObject, sparks);
        // Twelve frames, each followed by a 20 ms pause, so particles have spawned before the
        // render data is read.
        for (int i = 0; i < 12; i++) {
            device.frames(1);
            Thread.sleep(20);
        }
        ParticleRenderData data = emitter.getRenderData(camera);
        // alive is read after getRenderData, and both counts of the render data are compared to
        // it.
        int alive = emitter.getAliveParticles().size();
        assertTrue(alive > 0);
        assertEquals(alive, data.getLastFrameParticles());
        assertEquals(6 * alive, data.getDrawTriangleCount());
    }
}
