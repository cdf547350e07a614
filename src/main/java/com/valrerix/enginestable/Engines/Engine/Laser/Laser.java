/*
 * Casts rays against the physics world and can draw the ray as a gizmo line. traceColliders picks
 * the world by game state: the runtime dynamics world while the game runs, otherwise the editor
 * physics engine. The private mesh helpers test a ray against every triangle of a mesh in world
 * space. They return the first triangle hit in index-buffer order, not the nearest.
 */
package com.valrerix.enginestable.Engines.Engine.Laser;

import JAVARuntime.Gizmo;
import JAVARuntime.GizmoPath;
import JAVARuntime.Point3;

import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Triangle;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Physics.Objects.PhysicsUtils;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

public class Laser {

    /**
     * Colour of the debug line; if it is set to null, red is used instead.
     */
    public ColorINT gizmoColor = new ColorINT(255, 0, 0);

    /**
     * One scratch vector per thread, reused to hold the normalized direction so drawing a miss
     * allocates nothing for it; its contents are overwritten on each call.
     */
    private static final ThreadLocal<Vector3> dirTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    //Traces on the dynamicsWorld instance in case the game is running,
    //otherwise on the physics engine
    public LaserHit traceColliders(Ray ray) {

        return traceColliders(ray, true);

    }

    public LaserHit traceColliders(Ray ray, boolean ignoreGizmo) {

        // Returns null with no gizmo drawn when there is no ray or direction, so callers must
        // handle null both for this and for a plain miss.
        if (ray == null || ray.rayDirection == null) {
            return null;
        }

        LaserHit laserHit;

        if (GameController.isRunning()) {
            laserHit = PhysicsUtils.traceRayRuntime(ray, Engine.physicsEngine.dynamicsWorld);
        } else {
            laserHit = PhysicsUtils.traceRay(ray, Engine.physicsEngine);
        }

        // The drawn line ends at the hit point, or on a miss runs along the direction from the
        // origin.
        if (!ignoreGizmo) {
            GizmoPath lineP = new GizmoPath();
            if (gizmoColor != null) {
                lineP.setColor(gizmoColor.toJAVARuntime());
            } else {
                lineP.setColor(new ColorINT(255, 0, 0).toJAVARuntime());
            }

            if (laserHit == null || laserHit.point == null) {
                //not hit

                Vector3 dir = dirTL.get();
                // Normalizing makes the length below a true distance: origin (0,0,0), direction
                // (0,0,2) and distance 10 give an end point at (0,0,10).
                dir.set(ray.rayDirection.dir);
                dir.normalizeLocal();

                // A distance of zero or less means an unlimited ray, so the line is drawn 999999
                // units long instead.
                if (ray.distance > 0) {
                    Vector3 en = new Vector3();
                    en.set(ray.rayDirection.origin);
                    en.addLocal(dir, ray.distance);
                    lineP.addLine(ray.rayDirection.origin.toJAVARuntime(), en.toJAVARuntime());
                } else {
                    final float MAX_DIST = 999999.0f;
                    Vector3 en = new Vector3();
                    en.set(ray.rayDirection.origin);
                    en.addLocal(dir, MAX_DIST);
                    lineP.addLine(ray.rayDirection.origin.toJAVARuntime(), en.toJAVARuntime());
                }

            } else {

                lineP.addLine(ray.rayDirection.origin.toJAVARuntime(), laserHit.point.toJAVARuntime());

            }

            // The path is applied before it is handed to the gizmo drawer.
            lineP.apply();
            Gizmo.drawEngine(lineP);
        }

        return laserHit;
    }

    private LaserHit checkMeshInterception(Vertex vertex, GameObject gameObject, Ray ray) {
        // Returns null when the mesh, object or any part of its global transform is missing,
        // before touching the buffers.
        if (vertex == null || gameObject == null || gameObject.transform == null || gameObject.transform.getGlobalPosition() == null || gameObject.transform.getGlobalRotation() == null || gameObject.transform.getGlobalScale() == null) {
            return null;
        }

        //This method checks each triangle in the mesh and compares with the ray
        NativeFloatBuffer vertices = vertex.getVertices();
        NativeIntBuffer triangles = vertex.getTriangles();

        // Works on its own Matrix4f built from the object's global matrix, which maps local
        // vertices into world space.
        Matrix4f globalVertexConverter = new Matrix4f(gameObject.transform.getMatrixPack().getGlobalMatrix());

        // pre-fetch and transform vertex data
        Vector3f p0 = new Vector3f();
        Vector3f p1 = new Vector3f();
        Vector3f p2 = new Vector3f();

        // Holds the three integer vertex indices of the current triangle.
        Point3 trianglePoint = new Point3();

        Vector3 triangleNormal = new Vector3();
        Triangle triangle = new Triangle();

        // Indices are read in groups of three per triangle, up to the buffer's capacity.
        for (int t = 0; t < triangles.capacity(); t += 3) {
            trianglePoint.setX(triangles.get(t + 0));
            trianglePoint.setY(triangles.get(t + 1));
            trianglePoint.setZ(triangles.get(t + 2));

            // Each index selects three consecutive floats, so index 4 reads floats 12, 13 and 14.
            p0.x = vertices.get((trianglePoint.getX() * 3) + 0);
            p0.y = vertices.get((trianglePoint.getX() * 3) + 1);
            p0.z = vertices.get((trianglePoint.getX() * 3) + 2);

            p1.x = vertices.get((trianglePoint.getY() * 3) + 0);
            p1.y = vertices.get((trianglePoint.getY() * 3) + 1);
            p1.z = vertices.get((trianglePoint.getY() * 3) + 2);

            p2.x = vertices.get((trianglePoint.getZ() * 3) + 0);
            p2.y = vertices.get((trianglePoint.getZ() * 3) + 1);
            p2.z = vertices.get((trianglePoint.getZ() * 3) + 2);

            // Transforms in place into world space, so the hit test and normal use world
            // coordinates.
            p0 = globalVertexConverter.mult(p0, p0);
            p1 = globalVertexConverter.mult(p1, p1);
            p2 = globalVertexConverter.mult(p2, p2);

            triangleNormal = Vector3.triangleNormal(p0, p1, p2);

            triangle.v0.set(p0);
            triangle.v1.set(p1);
            triangle.v2.set(p2);
            triangle.normal.set(triangleNormal);

            LaserHit laserHit = checkTriangleIntersetion(triangle, gameObject, ray);

            // Stops at the first triangle hit, so on overlapping faces the result depends on
            // triangle order.
            if (laserHit != null) {
                return laserHit;
            }
        }
        return null;
    }

    private LaserHit checkTriangleIntersetion(Triangle triangle, GameObject led, Ray ray) {

        float dist = PerfTest.rayTriangleIntersect(ray, triangle.v0, triangle.v1, triangle.v2);

        // Accepts only hits in front of the origin, and only those within ray.distance when a
        // positive limit is set.
        if (dist >= 0 && (ray.distance > 0 ? (dist <= ray.distance) : true)) {

            // Hit point is origin + dir * dist: origin (1,0,0), dir (0,1,0) and dist 5 give
            // (1,5,0).
            Vector3 pos = ray.rayDirection.dir.mul(dist);
            pos.addLocal(ray.rayDirection.origin);

            return new LaserHit(pos, led, dist);
        }
        return null;

    }

}
