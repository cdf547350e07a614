/*
 * Per-particle state and motion. born resets a particle, places it according to the emitter's
 * world space and emission shape, and gives it a start velocity. update then advances it by
 * elapsed seconds with gravity, recomputes size and alpha from the emitter's modes and lifetime
 * fraction, and sets renderPosition, the world-space point GroupParticleRenderData draws. Fields
 * are package-private and read directly by other classes in the package; the private vectors and
 * quaternion are scratch values overwritten on each born call.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;

public class Particle {

    ParticleEmitter attachedEmitter;
    final Vector3 renderPosition = new Vector3();
    final Vector3 position = new Vector3();
    final Vector3 movement = new Vector3();

    final ColorINT color = new ColorINT();
    float scale = 1;
    float rotation = 0;

    /**
     * Seconds alive; born resets it to zero and update adds elapsed.
     */
    float liteTime = 0;

    /**
     * Holds per-frame data such as the camera distance the renderer sorts by.
     */
    final TempParticleData tempData = new TempParticleData();


    private final Vector3 globalPosition = new Vector3();
    private final Vector3 globalForward = new Vector3();
    private final Vector3 globalUp = new Vector3();
    private final Vector3 globalRight = new Vector3();
    private final Quaternion globalRotation = new Quaternion();
    private final Vector3 tmpVec3 = new Vector3();

    void update(float elapsed, ParticleEmitter emitter) {

        this.attachedEmitter = emitter;
        liteTime += elapsed;

        // Gravity, scaled by the emitter's multiplier and elapsed, enters the velocity before the
        // position moves, so each step's position already includes that step's gravity.
        movement.addLocal(WorldController.loadedWorld.getPhysicsSettings().getGravity(), emitter.gravityMultiplier * elapsed);

        position.addLocal(movement, elapsed);

        // Lifetime fraction clamped to 0..1; for example, 1.5 s into a 2 s life gives 0.75, and a
        // particle past its max life stays at 1.
        float timePercent = Mathf.clamp01(liteTime / emitter.maxLifeSeconds);
        switch (emitter.sizeBased) {
            case SizeOverLifetime:
                // The curve output is clamped before scaling, so in this mode the size never
                // exceeds startSize.
                scale = Mathf.clamp01(emitter.sizeOverLifeTimeCurve.evaluate(timePercent)) * emitter.startSize;
                break;
            case Constant:
                scale = emitter.startSize;
                break;
            case BySpeed:
                // Size grows linearly with speed, so a resting particle gets size 0 and the
                // renderer skips it.
                float currentspeed = movement.lengthF();
                scale = emitter.startSize * currentspeed;
                break;
        }

        // When alphaBased matches neither case, the color's alpha is left unchanged.
        switch (emitter.alphaBased) {
            case BySpeed:
                float currentspeed = movement.lengthF();
                color.setFAlpha(currentspeed);
                break;
            case AlphaOverLifetime:
                float alpha = Mathf.clamp01(emitter.alphaOverLifeTimeCurve.evaluate(timePercent));
                color.setFAlpha(alpha);
                break;
        }

        // Local particles move in the emitter's space and are mapped through its transform on
        // every update, so they follow the emitter as it moves.
        switch (emitter.worldSpace) {
            case Global:
                renderPosition.set(position);
                break;
            case Local:
                renderPosition.set(position);
                emitter.gameObject.transform.transformPoint(renderPosition, renderPosition);
                break;
        }

    }

    void born(ParticleEmitter emitter) {
        this.attachedEmitter = emitter;
        this.movement.set(0);
        this.scale = 1;
        this.rotation = 0;
        this.liteTime = 0;

        // Reads the emitter's world transform into scratch fields once per birth; the cone case
        // uses the rotation and axes.
        emitter.gameObject.transform.getGlobalPosition(globalPosition);
        emitter.gameObject.transform.getGlobalRotation(globalRotation);
        emitter.gameObject.transform.forward(globalForward);
        emitter.gameObject.transform.up(globalUp);
        emitter.gameObject.transform.right(globalRight);

        switch (emitter.worldSpace) {
            case Global:
                position.set(globalPosition);
                break;
            case Local:
                // Local particles start at the emitter origin in its own space.
                position.set(0);
                break;
        }


        switch (emitter.emissionShape) {
            case Cone:
                float angleMax = emitter.getConeShapeOptions().maxAngle;
                float angleMin = emitter.getConeShapeOptions().minAngle;
                float radius = emitter.getConeShapeOptions().radius;
                float tilt = RandomF.floatRange(90 - angleMax, 90 - angleMin);
                float angle = RandomF.floatRange(0, 360);

                float cosA = Mathf.cos(angle);
                float sinA = Mathf.sin(angle);
                float sinTilt = Mathf.sin(tilt);
                // The horizontal part shrinks as sinTilt grows. Because the vector is then
                // normalized, these terms set only the direction and startSpeed sets the
                // magnitude.
                float falloff = 1 - sinTilt;

                movement.set(cosA * falloff, sinA * falloff, sinTilt);
                movement.normalizeLocal();

                boolean emittingInGlobal = emitter.worldSpace == ParticleEmitter.WorldSpace.Global;
                // In global space the direction is rotated by the emitter's rotation and the spawn
                // ring lies along its right and up axes; in local space both stay in emitter
                // coordinates for update to transform.
                if (emittingInGlobal) {
                    globalRotation.rotateVector(movement, movement);
                    position.addLocal(globalRight, cosA * radius);
                    position.addLocal(globalUp, sinA * radius);
                } else {
                    position.addLocal(cosA * radius, sinA * radius, 0);
                }

                movement.mulLocal(emitter.startSpeed);


                break;
            case Sphere:
                Vector3 p = tmpVec3;
                float volume = emitter.getSphereShapeOptions().getVolume();
                float rbase = emitter.getSphereShapeOptions().getRadius();
                // The outer bound is the radius and the second bound is rbase minus volume times
                // rbase; for example, radius 2 with volume 0.25 gives 2 and 1.5.
                RandomF.sphereVolumePoint(rbase, rbase - (volume * rbase), p);

                // calculate initial position
                position.addLocal(p);
                movement.set(0);

                // calculate the movement
                p.normalizeLocal();
                // The outward direction is weighted by the spherize setting, and a random jitter
                // vector in [-1,1] per axis is weighted by the randomize setting, before
                // startSpeed scales the sum.
                movement.addLocal(p, emitter.getSphereShapeOptions().getSpherizeRotation());
                movement.addLocal(RandomF.floatRange(-1, 1), RandomF.floatRange(-1, 1), RandomF.floatRange(-1, 1), emitter.getSphereShapeOptions().getRandomizeRotation());
                movement.mulLocal(emitter.startSpeed);


                break;
        }

    }
}
