/*
 * Builds the cone-shaped gizmo mesh for a particle emitter from its cone options and keeps that
 * mesh current. start builds it once. Each update copies the emitter's global rotation to the
 * gizmo and rebuilds only when max angle, min angle or radius differ from the values cached by the
 * last build. The mesh has three rings: a base circle of the given radius at z 0, a ring offset
 * along max-angle directions and a ring offset along min-angle directions, each joined to the base
 * by a band of triangles.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.Gizmo;

import JAVARuntime.GizmoObject;
import JAVARuntime.Point3;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Utils.VertexConverter;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.LinkedList;
import java.util.List;

public class ConeBuilder extends ParticleGizmoBuilder {

    /**
     * Null until start has run build.
     */
    private Vertex vertex;
    /**
     * With 12 points per ring, the mesh has 36 vertices and 48 triangles.
     */
    private int radialVertices = 12;

    /**
     * Values from the last build, compared by exact float equality in update.
     */
    private float maxAngle, minAngle, radius;

    @Override
    public void start(ParticleEmitter emitter) {
        build(emitter);
    }

    @Override
    public void update(ParticleEmitter emitter, GizmoObject gizmoObject) {

        // The radius is already applied to the vertex positions, so the scale stays 1.
        gizmoObject.setScale(1f);

        emitter.gameObject.transform.getGlobalRotation(gizmoObject.getRotation().quaternion);

        if (maxAngle != emitter.getConeShapeOptions().getMaxAngle() || minAngle != emitter.getConeShapeOptions().getMinAngle() || radius != emitter.getConeShapeOptions().getRadius())
            build(emitter);
    }

    private void build(ParticleEmitter emitter) {
        maxAngle = emitter.getConeShapeOptions().getMaxAngle();
        minAngle = emitter.getConeShapeOptions().getMinAngle();
        radius = emitter.getConeShapeOptions().getRadius();


        // With 12 points the step is 30, so point i uses angle i * 30.
        float angleStep = 360f / radialVertices;

        List<Vector3> verticesPositions = new LinkedList<>();
        List<Point3> trianglesIndices = new LinkedList<>();

        Vector3 lastDirection = new Vector3();

        // Base ring, indices 0 to radialVertices - 1.
        for (int i = 0; i < radialVertices; i++) {
            float angle = i * angleStep;
            float x = Mathf.cos(angle);
            float y = Mathf.sin(angle);

            x *= emitter.getConeShapeOptions().getRadius();
            y *= emitter.getConeShapeOptions().getRadius();

            verticesPositions.add(new Vector3(x, y, 0f));
        }

        // Height of the outer ring, reused for the inner ring so both end at the same z
        float lastZ = 0f;

        // Max-angle ring, indices radialVertices to 2 * radialVertices - 1: each base point plus a
        // unit direction set by the max angle.
        for (int i = 0; i < radialVertices; i++) {
            float angle = i * angleStep;

            float arcAngle = 90f - emitter.getConeShapeOptions().getMaxAngle();

            float x = Mathf.cos(angle);
            float y = Mathf.sin(angle);
            float z = Mathf.sin(arcAngle);

            // Shrinking x and y by 1 - z before normalizing tilts the direction toward the z axis
            // as z grows from 0 to 1; when z is 1, the direction becomes exactly (0, 0, 1).
            x *= 1f - z;
            y *= 1f - z;

            lastDirection.set(x, y, z);
            lastDirection.normalizeLocal();
            lastZ = lastDirection.z;

            x = Mathf.cos(angle);
            y = Mathf.sin(angle);

            x *= emitter.getConeShapeOptions().getRadius();
            y *= emitter.getConeShapeOptions().getRadius();

            Vector3 pos = new Vector3(x, y, 0f);
            pos.addLocal(lastDirection, 1f);

            verticesPositions.add(pos);
        }

        // Min-angle ring, indices 2 * radialVertices to 3 * radialVertices - 1, built the same way
        // from the min angle.
        for (int i = 0; i < radialVertices; i++) {
            float angle = i * angleStep;

            float arcAngle = 90f - emitter.getConeShapeOptions().getMinAngle();

            float x = Mathf.cos(angle);
            float y = Mathf.sin(angle);
            float z = Mathf.sin(arcAngle);

            x *= 1f - z;
            y *= 1f - z;

            lastDirection.set(x, y, z);
            lastDirection.normalizeLocal();
            lastDirection.z = lastZ;

            x = Mathf.cos(angle);
            y = Mathf.sin(angle);

            x *= emitter.getConeShapeOptions().getRadius();
            y *= emitter.getConeShapeOptions().getRadius();

            Vector3 pos = new Vector3(x, y, 0f);
            pos.addLocal(lastDirection, 1f);

            verticesPositions.add(pos);
        }

        // First band: two triangles per quad between base points i and i + 1 and the max-angle
        // points after them. The loop stops one short because the wrapping quad is added below.
        for (int i = 0; i < radialVertices - 1; i++) {
            Point3 p3 = new Point3();

            p3.setZ(i);                 // 0
            p3.setY(i + 1);             // 1
            p3.setX(radialVertices + i + 1);   // 13

            trianglesIndices.add(p3);

            p3 = new Point3();

            p3.setZ(i);                     // 0
            p3.setY(radialVertices + i + 1);    // 13
            p3.setX(radialVertices + i);        // 12

            trianglesIndices.add(p3);
        }

        {
            // Wrapping quad that closes the first band between the last and first points.
            Point3 p3 = new Point3();

            p3.setZ((radialVertices * 2) - 1);               // 23
            p3.setY(radialVertices - 1);    // 11
            p3.setX(0);        // 0

            trianglesIndices.add(p3);

            p3 = new Point3();

            p3.setZ((radialVertices * 2) - 1);               // 23
            p3.setY(0);                 // 0
            p3.setX(radialVertices);    // 12

            trianglesIndices.add(p3);
        }


        // Second band: the same quads against the min-angle ring, with each triangle's indices in
        // reverse order to the first band.
        for (int i = 0; i < radialVertices - 1; i++) {
            Point3 p3 = new Point3();

            p3.setX(i);                 // 0
            p3.setY(i + 1);             // 1
            p3.setZ((radialVertices * 2) + i + 1);   // 25

            trianglesIndices.add(p3);

            p3 = new Point3();

            p3.setX(i);                     // 0
            p3.setY((radialVertices * 2) + i + 1);    // 25
            p3.setZ((radialVertices * 2) + i);        // 24

            trianglesIndices.add(p3);
        }

        {
            // Wrapping quad that closes the second band.
            Point3 p3 = new Point3();
            p3.setX((radialVertices * 3) - 1); // 35
            p3.setY(radialVertices - 1);    // 11
            p3.setZ(0);                 // 0

            trianglesIndices.add(p3);

            p3 = new Point3();
            p3.setX((radialVertices * 3) - 1); // 35
            p3.setY(0);                 // 0
            p3.setZ((radialVertices * 2));    // 24

            trianglesIndices.add(p3);
        }

        // A new Vertex is made on every build, so an object returned earlier by getVertex is left
        // unchanged.
        this.vertex = new Vertex();
        VertexConverter.setVerticesFromList(verticesPositions, vertex);
        VertexConverter.setTrianglesFromPoint3List(trianglesIndices, vertex);
    }

    @Override
    public Vertex getVertex() {
        return vertex;
    }

}
