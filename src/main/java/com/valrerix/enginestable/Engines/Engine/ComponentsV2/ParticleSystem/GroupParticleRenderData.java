/*
 * Builds one camera-facing billboard mesh per frame for all particles of a group of emitters.
 * update sizes the buffers to the summed emitter capacity and writes the fixed triangle and UV
 * data only when that sum changes. It then culls the particles, sorts them far to near, and writes
 * four corners and one tinted color for each. The getters hand these native buffers to the draw
 * code, and getDrawTriangleCount limits drawing to the particles written by the last update.
 * update must run before any getter, since the buffers are null until then.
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
import java.util.List;

public class GroupParticleRenderData {

    private FastVector3Buffer vertices;
    private Point3Buffer triangles;
    private FastVector4Buffer colors;
    private Vector2Buffer uvs;
    /**
     * Capacity the buffers were last sized for; it starts at 0, so the first update with a nonzero
     * total allocates them.
     */
    private int maxParticles;
    private int lastFrameParticles;

    /**
     * Scratch vectors reused on every update, so the per-particle loop allocates nothing.
     */
    private final Vector2 tmpVec2 = new Vector2();
    private final Vector3 tmpVec3 = new Vector3();
    private final Vector3 camRight = new Vector3();
    private final Vector3 camUp = new Vector3();
    private final Vector4 tmpColor = new Vector4();

    private final LinkedList<Particle> sortedParticles = new LinkedList<>();
    private float[] verticesArray;

    public void update(List<ParticleEmitter> emitters, Camera camera) {

        int maxParticles = 0;
        for (int i = 0; i < emitters.size(); i++) {
            maxParticles += emitters.get(i).getMaxParticles();
        }

        // Reallocates only when the summed capacity changes; for example, emitters of 100 and 50
        // give 150 particles, so 600 vertices, colors and UVs and 300 triangles.
        if (this.maxParticles != maxParticles) {
            this.maxParticles = maxParticles;
            lastFrameParticles = 0;

            vertices = new FastVector3Buffer(maxParticles * 4);
            triangles = new Point3Buffer(maxParticles * 2);
            colors = new FastVector4Buffer(maxParticles * 4);
            uvs = new Vector2Buffer(maxParticles * 4);

            vertices.setVboEnabled(false);
            colors.setVboEnabled(false);

            // two triangles per particle quad
            for (int i = 0, triangle = 0, pos = 0; i < this.maxParticles; i++, pos += 4) {
                // Corners are written top-left, bottom-left, top-right, bottom-right in the loop
                // below, so triangles (2,1,0) and (2,3,1) cover the quad; particle 1, for example,
                // uses vertices 4 to 7.
                triangles.set(triangle++, pos + 2, pos + 1, pos + 0);
                triangles.set(triangle++, pos + 2, pos + 3, pos + 1);
            }

            // four uv corners per particle quad
            for (int i = 0, uv = 0; i < this.maxParticles; i++) {
                // The v coordinate is 1 on the two up corners and 0 on the two down corners,
                // matching the vertex order.
                uvs.set(uv++, 0, 1);
                uvs.set(uv++, 0, 0);
                uvs.set(uv++, 1, 1);
                uvs.set(uv++, 1, 0);
            }
        }

        // The camera's right and up axes span the billboard plane; its position goes into tmpVec3
        // as the origin for distances.
        camera.gameObject.transform.right(camRight);
        camera.gameObject.transform.up(camUp);
        camera.gameObject.transform.getGlobalPosition(tmpVec3);

        sortedParticles.clear();
        for (int i = 0; i < emitters.size(); i++) {
            LinkedList<Particle> particles = emitters.get(i).getAliveParticles();
            for (int j = 0; j < particles.size(); j++) {
                Particle p = particles.get(j);
                // Skips particles with no size and those whose sphere of radius scale lies outside
                // the camera view.
                if (p.scale <= 0 || !camera.isSphereVisible(p.renderPosition, p.scale)) continue;
                // The distance is stored on the particle itself and serves as the sort key below.
                p.tempData.distance = tmpVec3.sqrtDistance(p.renderPosition);
                sortedParticles.add(p);
            }
        }
        // Sorting ascending and then reversing gives far-to-near order, so nearer particles are
        // written later in the buffers.
        Collections.sort(sortedParticles, (particle, t1) -> Float.compare(particle.tempData.distance, t1.tempData.distance));
        Collections.reverse(sortedParticles);

        int particlesCount = 0;
        int posIndex = 0;
        // tmpVec3 held the camera position, which is no longer needed after sorting, so it is
        // reused as the corner scratch vector.
        Vector3 auxPos = tmpVec3;
        for (Particle p : sortedParticles) {
            Vector3 pos = p.renderPosition;

            // The particle's color is tinted by its emitter's color and shared by all four
            // corners.
            tmpColor.set(p.color);
            tmpColor.mulLocal(p.attachedEmitter.color);

            // Each corner is the center plus or minus scale along right and up, so the quad is
            // 2*scale wide; scale 0.5 gives a 1-unit square.
            auxPos.set(pos);
            auxPos.addLocal(camRight, -p.scale);
            auxPos.addLocal(camUp, p.scale);
            vertices.set(posIndex, auxPos);
            colors.set(posIndex, tmpColor);
            posIndex++;

            auxPos.set(pos);
            auxPos.addLocal(camRight, -p.scale);
            auxPos.addLocal(camUp, -p.scale);
            vertices.set(posIndex, auxPos);
            colors.set(posIndex, tmpColor);
            posIndex++;

            auxPos.set(pos);
            auxPos.addLocal(camRight, p.scale);
            auxPos.addLocal(camUp, p.scale);
            vertices.set(posIndex, auxPos);
            colors.set(posIndex, tmpColor);
            posIndex++;

            auxPos.set(pos);
            auxPos.addLocal(camRight, p.scale);
            auxPos.addLocal(camUp, -p.scale);
            vertices.set(posIndex, auxPos);
            colors.set(posIndex, tmpColor);
            posIndex++;

            particlesCount++;
        }

        // Only colors and vertices are rewritten each frame. Slots past particlesCount keep older
        // contents, which the draw count excludes.
        colors.apply();
        vertices.apply();
        sortedParticles.clear();
        lastFrameParticles = particlesCount;

        System.out.println("Rendering " + particlesCount + " particles in a buffer with max of " + this.maxParticles + " particles in a GROUP");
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

    /**
     * Two triangles of three indices per particle written last frame; for example, 10 particles
     * give 60.
     */
    public int getDrawTriangleCount() {
        return lastFrameParticles * 3 * 2;
    }

}
