/*
 * Turns an emitter's live particles into camera-facing quads, written into native vertex, color,
 * UV and index buffers for the renderer. update resizes the buffers when the emitter's cap
 * changes, and fills the fixed index and UV layout at that point. Every call it culls the
 * particles, sorts them far to near, and writes four corners per visible particle. The getters
 * expose those buffers, and the counts only describe the last update call, so update must run
 * before drawing.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector4;
import com.valrerix.enginestable.Engines.Native.Adapters.FastVector3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.FastVector4Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

import java.util.Collections;
import java.util.LinkedList;

public class ParticleRenderData {
    /**
     * Each particle slot uses four vertices, four colors, four UVs and two triangles, all sized
     * from maxParticles.
     */
    private FastVector3Buffer vertices;
    private Point3Buffer triangles;
    private FastVector4Buffer colors;
    private Vector2Buffer uvs;

    private int maxParticles;
    private int lastFrameParticles;

    private final Vector2 tmpVec2 = new Vector2();
    private final Vector3 tmpVec3 = new Vector3();

    private final Vector3 camRight = new Vector3();
    private final Vector3 camUp = new Vector3();

    private final Vector4 tmpColor = new Vector4();

    /**
     * Scratch list reused each frame to sort visible particles, and emptied after use so it keeps
     * no particle references between frames.
     */
    private final LinkedList<Particle> sortedParticles = new LinkedList<>();
    private float[] verticesArray;

    public void update(ParticleEmitter particleEmitter, Camera camera) {
        // Buffers are rebuilt only when the emitter's cap differs from the stored one, and
        // lastFrameParticles is reset because the old quads are gone.
        if (maxParticles != particleEmitter.getMaxParticles()) {
            maxParticles = particleEmitter.getMaxParticles();
            lastFrameParticles = 0;

            vertices = new FastVector3Buffer(this.maxParticles * 4);
            triangles = new Point3Buffer(this.maxParticles * 2);
            colors = new FastVector4Buffer(this.maxParticles * 4);
            uvs = new Vector2Buffer(this.maxParticles * 4);

            // Only vertices and colors are rewritten every frame, while triangles and UVs stay
            // fixed after being filled here.
            vertices.setVboEnabled(false);
            colors.setVboEnabled(false);

            int i = 0;
            int ta = 0;
            // Slot starting at vertex i gets triangles (i+2, i+1, i) and (i+2, i+3, i+1). For the
            // second particle that is (6,5,4) and (6,7,5), splitting the quad along its 6-5
            // diagonal.
            for (int t = 0; t < maxParticles; t++) {
                triangles.set(ta, i + 2, i + 1, i);
                ta++;
                triangles.set(ta, i + 2, i + 3, i + 1);
                ta++;
                i += 4;
            }

            int a = 0;
            // UVs follow the corner order written below: top-left (0,1), bottom-left (0,0),
            // top-right (1,1), bottom-right (1,0).
            for (int u = 0; u < maxParticles; u++) {
                uvs.set(a, 0.0f, 1.0f);
                a++;
                uvs.set(a, 0.0f, 0.0f);
                a++;
                uvs.set(a, 1.0f, 1.0f);
                a++;
                uvs.set(a, 1.0f, 0.0f);
                a++;
            }
        }

        camera.gameObject.transform.right(camRight);
        camera.gameObject.transform.up(camUp);
        // tmpVec3 holds the camera position only for the distance pass, and is reused afterwards
        // as the corner offset.
        camera.gameObject.transform.getGlobalPosition(tmpVec3);

        int idx = 0;
        int particles = 0;
        sortedParticles.clear();

        for (Particle particle : particleEmitter.getAliveParticles()) {
            // Particles with zero or negative scale, or whose sphere is outside the camera view,
            // are skipped and take no buffer slot.
            if (particle.scale > 0.0f && camera.isSphereVisible(particle.renderPosition, particle.scale)) {
                particle.tempData.distance = tmpVec3.sqrtDistance(particle.renderPosition);
                sortedParticles.add(particle);
            }
        }

        // Sorting ascending and then reversing puts the farthest particles first, so nearer quads
        // are drawn over them when blended.
        Collections.sort(sortedParticles, (particle0, particle1) ->
                Float.compare(particle0.tempData.distance, particle1.tempData.distance)
        );
        Collections.reverse(sortedParticles);

        final Vector3 offset = this.tmpVec3;

        for (Particle particle : sortedParticles) {
            final Vector3 position = particle.renderPosition;
            // The final color is the particle color multiplied by the emitter color, shared by all
            // four corners.
            tmpColor.set(particle.color);
            tmpColor.mulLocal(particleEmitter.color);

            // Each corner offset is rotated by the particle rotation, scaled, then laid along the
            // camera's right and up axes so the quad faces the camera. With rotation 0 and scale
            // 2, this corner lands 1 unit left of the centre and 1 unit up.
            tmpVec2.set(-0.5f, 0.5f);
            tmpVec2.rotateLocal(particle.rotation);
            offset.set(position);
            offset.addLocal(camRight, tmpVec2.x * particle.scale);
            offset.addLocal(camUp, tmpVec2.y * particle.scale);
            vertices.set(idx, offset);
            colors.set(idx, tmpColor);
            idx++;

            tmpVec2.set(-0.5f, -0.5f);
            tmpVec2.rotateLocal(particle.rotation);
            offset.set(position);
            offset.addLocal(camRight, tmpVec2.x * particle.scale);
            offset.addLocal(camUp, tmpVec2.y * particle.scale);
            vertices.set(idx, offset);
            colors.set(idx, tmpColor);
            idx++;

            tmpVec2.set(0.5f, 0.5f);
            tmpVec2.rotateLocal(particle.rotation);
            offset.set(position);
            offset.addLocal(camRight, tmpVec2.x * particle.scale);
            offset.addLocal(camUp, tmpVec2.y * particle.scale);
            vertices.set(idx, offset);
            colors.set(idx, tmpColor);
            idx++;

            tmpVec2.set(0.5f, -0.5f);
            tmpVec2.rotateLocal(particle.rotation);
            offset.set(position);
            offset.addLocal(camRight, tmpVec2.x * particle.scale);
            offset.addLocal(camUp, tmpVec2.y * particle.scale);
            vertices.set(idx, offset);
            colors.set(idx, tmpColor);
            idx++;

            particles++;
        }

        colors.apply();
        vertices.apply();

        sortedParticles.clear();
        lastFrameParticles = particles;
    }

    public NativeFloatBuffer getDrawVertices() {
        return vertices.getBuffer();
    }

    public NativeIntBuffer getDrawTriangles() {
        return triangles.getBuffer();
    }

    public NativeFloatBuffer getDrawColors() {
        return colors.getBuffer();
    }

    public NativeFloatBuffer getDrawUvs() {
        return uvs.getBuffer();
    }

    public int getDrawTriangleCount() {
        // Returns an index count, not a triangle count: six indices per quad, so 10 particles
        // gives 60.
        return (lastFrameParticles * 3) * 2;
    }

    public int getLastFrameParticles() {
        return lastFrameParticles;
    }
}
