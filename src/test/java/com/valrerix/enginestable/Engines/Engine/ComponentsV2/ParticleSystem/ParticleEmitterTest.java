/*
 * Steps a ParticleEmitter's simulation by hand with fixed time steps, checking spawn counts
 * against the emission rate, the maxParticles cap and the particle lifetime. It also checks that
 * clone keeps the points set on the size and alpha curves.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Curve.Curve;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticleEmitterTest {

    @Test
    public void emitterSpawnsByRateUpToMaxAndRetiresByLifetime() {
        // A loaded world is set although the emitter is never added to it; its gameObject is
        // assigned directly.
        WorldController.setLoadedWorld(new World(), false);
        GameObject object = new GameObject("Emitter");
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.gameObject = object;
        emitter.emissionRate = 10;
        emitter.maxParticles = 8;
        emitter.maxLifeSeconds = 1;
        emitter.startSpeed = 2;
        emitter.emissionShape = ParticleEmitter.EmissionShape.Sphere;

        // 0.45 s at 10 per second gives 4 particles, moving away from the emitter.
        emitter.simulate(0.45f);
        assertEquals(4, emitter.getAliveParticles().size());
        // The total time is now 0.55 s, which gives 5.5, so one more particle spawns, for 5.
        emitter.simulate(0.1f);
        assertEquals(5, emitter.getAliveParticles().size());
        for (Particle p : emitter.getAliveParticles()) {
            // Sphere emission with startSpeed 2 means every particle has left the origin after
            // these steps.
            assertTrue(p.position.distance(new Vector3()) > 0);
        }

        // The cap holds however long it runs.
        emitter.simulate(0.4f);
        assertEquals(8, emitter.getAliveParticles().size());

        // Once every particle outlived its second and emission stops, none are left.
        emitter.emissionRate = 0;
        // 1.1 s passes the 1 s lifetime of every particle; the extra 0.01 s step runs before the
        // list is expected to be empty.
        emitter.simulate(1.1f);
        emitter.simulate(0.01f);
        assertEquals(0, emitter.getAliveParticles().size());
    }

    @Test
    public void aDuplicatedEmitterKeepsItsLifetimeCurves() {
        // Main is attached to the Robolectric application before the curves are built.
        Main.attach(RuntimeEnvironment.getApplication());
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.sizeBased = ParticleEmitter.SizeBased.SizeOverLifetime;
        emitter.alphaBased = ParticleEmitter.AlphaBased.AlphaOverLifetime;
        emitter.sizeOverLifeTimeCurve = new Curve(null);
        // Point 1 of the size curve and point 2 of the alpha curve get distinct y values, 0.9 and
        // 0.1, so the copy's two curves can be told apart.
        emitter.sizeOverLifeTimeCurve.setPoint(1, 0.25f, 0.9f);
        emitter.sizeOverLifeTimeCurve.apply();
        emitter.alphaOverLifeTimeCurve = new Curve(null);
        emitter.alphaOverLifeTimeCurve.setPoint(2, 0.75f, 0.1f);
        emitter.alphaOverLifeTimeCurve.apply();

        ParticleEmitter copy = (ParticleEmitter) emitter.clone();
        assertEquals(0.9f, copy.sizeOverLifeTimeCurve.pointAt(1).y, 0.001f);
        assertEquals(0.1f, copy.alphaOverLifeTimeCurve.pointAt(2).y, 0.001f);
    }
}
