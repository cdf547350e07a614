/*
 * Builds a flat cache of triangles from a Vertex mesh, optionally transformed by a column-major
 * matrix, and casts rays against that cache. tryAlloc copies each triangle's corner positions,
 * UVs, face normal, centroid and a size bound into a Triangle record, and returns null instead of
 * throwing when memory runs short. traceRay tests every cached triangle, skipping those too far
 * away or facing away, keeps the nearest intersection and turns it into a LaserHit with hit point,
 * normal and interpolated UV. Scratch vectors and the matrix come from ThreadLocals, so calls on
 * different threads never share them.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.Utils;

import JAVARuntime.Vertex.RayMode;

import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.PerfTest;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.MemoryHelper.MemoryHelper;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;

public class FastVertexRaycaster {

    /**
     * Per-thread scratch objects: tryAlloc loads the matrix into this Matrix4 and reuses verticeTL
     * and uvTL for every corner read, so no per-corner allocation is made.
     */
    private static final ThreadLocal<Matrix4> matrix4fTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };
    private static final ThreadLocal<Vector3> verticeTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector2> uvTL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };

    /**
     * One precomputed triangle in the space of the optional matrix: corner positions, centroid c,
     * mesh indices, corner UVs, the largest corner-pair sqrtDistance as sqrLength, and the face
     * normal from Vector3.triangleNormal, which traceRay normalizes when copying it out.
     */
    private static class Triangle {

        float v0x, v0y, v0z;
        float v1x, v1y, v1z;
        float v2x, v2y, v2z;

        float cx, cy, cz;

        int v0i, v1i, v2i;

        float uv0x, uv0y;
        float uv1x, uv1y;
        float uv2x, uv2y;

        float sqrLength;

        float nx, ny, nz;

    }

    /**
     * Filled once by tryAlloc and only read afterwards, so later changes to the Vertex are not
     * seen; a changed mesh needs a new instance.
     */
    private final List<Triangle> triangles;


    /**
     * Builds the cache in the mesh's own space, with no transform.
     */
    public static FastVertexRaycaster tryAlloc(Vertex vertex){
        return tryAlloc(vertex, null);
    }

    /**
     * Returns null on OutOfMemoryError, whether thrown by allocation or raised by the heap check
     * below, so callers must handle null. A mesh with no triangles yields a raycaster whose
     * traceRay always returns null.
     */
    public static FastVertexRaycaster tryAlloc(Vertex vertex, float[] matrix) {

        try {
            List<Triangle> triangles = new ArrayList<>();

            Vector3 vtriangle = verticeTL.get();
            Vector2 uvTmp = uvTL.get();
            Matrix4 mtx = null;
            // The array is read as column-major into this thread's Matrix4; every corner below is
            // multiplied by it in place before being stored.
            if(matrix != null){
                mtx = matrix4fTL.get();
                mtx.setCollumMajorQuick(matrix);
            }

            for (int i = 0; i < vertex.getTrianglesCount(); i++) {

                Triangle triangle = new Triangle();

                vertex.getTriangleV0At(i, vtriangle);
                if(mtx != null){
                    mtx.multQuick(vtriangle, vtriangle);
                }

                triangle.v0x = vtriangle.x;
                triangle.v0y = vtriangle.y;
                triangle.v0z = vtriangle.z;

                triangle.cx += vtriangle.x;
                triangle.cy += vtriangle.y;
                triangle.cz += vtriangle.z;

                vertex.getTriangleV1At(i, vtriangle);
                if(mtx != null){
                    mtx.multQuick(vtriangle, vtriangle);
                }

                triangle.v1x = vtriangle.x;
                triangle.v1y = vtriangle.y;
                triangle.v1z = vtriangle.z;

                triangle.cx += vtriangle.x;
                triangle.cy += vtriangle.y;
                triangle.cz += vtriangle.z;

                vertex.getTriangleV2At(i, vtriangle);
                if(mtx != null){
                    mtx.multQuick(vtriangle, vtriangle);
                }

                triangle.v2x = vtriangle.x;
                triangle.v2y = vtriangle.y;
                triangle.v2z = vtriangle.z;

                triangle.cx += vtriangle.x;
                triangle.cy += vtriangle.y;
                triangle.cz += vtriangle.z;

                // Divides the summed corners by 3 to get the centroid, e.g. corners (0,0,0),
                // (3,0,0) and (0,3,0) sum to (3,3,0) and give (1,1,0).
                triangle.cx /= 3;
                triangle.cy /= 3;
                triangle.cz /= 3;

                // The size bound is the largest sqrtDistance over the three corner pairs; traceRay
                // adds it to the squared ray length when culling by centroid.
                triangle.sqrLength = Mathf.max(
                        Vector3.sqrtDistance(triangle.v0x, triangle.v0y, triangle.v0z, triangle.v1x, triangle.v1y, triangle.v1z),
                        Mathf.max(
                                Vector3.sqrtDistance(triangle.v0x, triangle.v0y, triangle.v0z, triangle.v2x, triangle.v2y, triangle.v2z),
                                Vector3.sqrtDistance(triangle.v1x, triangle.v1y, triangle.v1z, triangle.v2x, triangle.v2y, triangle.v2z)
                        )
                );

                // UVs are looked up by the mesh vertex index of each corner, not by the triangle's
                // own position.
                int vi0 = vertex.getTriangleV0IAt(i);
                int vi1 = vertex.getTriangleV1IAt(i);
                int vi2 = vertex.getTriangleV2IAt(i);

                triangle.v0i = vi0;
                triangle.v1i = vi1;
                triangle.v2i = vi2;

                vertex.getUVAt(vi0, uvTmp);
                triangle.uv0x = uvTmp.x;
                triangle.uv0y = uvTmp.y;

                vertex.getUVAt(vi1, uvTmp);
                triangle.uv1x = uvTmp.x;
                triangle.uv1y = uvTmp.y;

                vertex.getUVAt(vi2, uvTmp);
                triangle.uv2x = uvTmp.x;
                triangle.uv2y = uvTmp.y;

                // vtriangle is reused as the normal output, overwriting the third corner, which
                // has already been copied out.
                Vector3.triangleNormal(
                        triangle.v0x, triangle.v0y, triangle.v0z,
                        triangle.v1x, triangle.v1y, triangle.v1z,
                        triangle.v2x, triangle.v2y, triangle.v2z,
                        vtriangle
                );

                triangle.nx = vtriangle.x;
                triangle.ny = vtriangle.y;
                triangle.nz = vtriangle.z;

                triangles.add(triangle);

                // Checked after every triangle so a large mesh stops early; a failed check is
                // thrown as OutOfMemoryError and caught below, discarding the partial list.
                if (!MemoryHelper.requireHeap(5)) {
                    throw new OutOfMemoryError();
                }
            }

            return new FastVertexRaycaster(triangles);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public FastVertexRaycaster(List<Triangle> triangles) {
        this.triangles = triangles;
    }

    /**
     * Back-face culling is on by default.
     */
    public LaserHit traceRay(Ray ray, RayMode rayMode) {
        return traceRay(ray, rayMode, true);
    }

    /**
     * Supplies this thread's scratch vectors, which each call overwrites; the verticeTL instance
     * is the same one tryAlloc uses.
     */
    public LaserHit traceRay(Ray ray, RayMode rayMode, boolean backFace) {
        return traceRay(ray, rayMode, backFace, vertice1TL.get(), vertice2TL.get(), vertice3TL.get(), verticeTL.get(), perfTest1TL.get(), perfTest2TL.get(), perfTest3TL.get(), perfTest4TL.get());
    }

    private static final ThreadLocal<Vector3> perfTest1TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest2TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest4TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> vertice1TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> vertice2TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> vertice3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * Vectors passed in are scratch and get overwritten; the returned LaserHit gets a new point
     * and UV copies, and its normal belongs to a VertexLaserTriangle created within this call.
     */
    public LaserHit traceRay(Ray ray, RayMode rayMode, boolean backFace, Vector3 vertice1, Vector3 vertice2, Vector3 vertice3, Vector3 vertice, Vector3 perfTest1, Vector3 perfTest2, Vector3 perfTest3, Vector3 perfTest4) {

        // A ray distance of 0 makes this 0 and turns the centroid cull off; in the hit checks
        // below, a distance of 0 or less means no length limit.
        float rDistance = (ray.distance * ray.distance);

        VertexLaserTriangle triangle = null;

        for (int i = 0; i < triangles.size(); i++) {

            Triangle realTriangle = triangles.get(i);

            // Skip triangles whose center is too far from the ray origin to be reached
            if (rDistance > 0) {
                // Example: ray.distance 10 gives rDistance 100, so a triangle with size bound 4 is
                // skipped when the centroid-to-origin sqrtDistance exceeds 104.
                if (Vector3.sqrtDistance(
                        realTriangle.cx, realTriangle.cy, realTriangle.cz,
                        ray.getOrigin().x, ray.getOrigin().y, ray.getOrigin().z
                ) >(realTriangle.sqrLength + rDistance)) {
                    continue;
                }
            }

            vertice.set(realTriangle.nx, realTriangle.ny, realTriangle.nz);

            // With backFace true, triangles whose stored normal points along the ray direction
            // (positive dot product) are skipped; with false, both sides are tested.
            if (backFace && ray.rayDirection.dir.dot(vertice) > 0) {
                continue;
            }

            vertice1.set(realTriangle.v0x, realTriangle.v0y, realTriangle.v0z);
            vertice2.set(realTriangle.v1x, realTriangle.v1y, realTriangle.v1z);
            vertice3.set(realTriangle.v2x, realTriangle.v2y, realTriangle.v2z);

            // A negative result means no intersection; otherwise f is the distance along the ray
            // used to rank hits.
            float f = PerfTest.rayTriangleIntersect(ray, vertice1, vertice2, vertice3, perfTest1, perfTest2, perfTest3, perfTest4);
            if (f >= 0) {
                // The result triangle is allocated on the first hit only and then overwritten;
                // because of the <= test, a later triangle at an equal distance replaces the
                // earlier one.
                if (triangle == null) {
                    triangle = new VertexLaserTriangle();
                    triangle.v0.set(vertice1);
                    triangle.v1.set(vertice2);
                    triangle.v2.set(vertice3);
                    triangle.uv0.set(realTriangle.uv0x, realTriangle.uv0y);
                    triangle.uv1.set(realTriangle.uv1x, realTriangle.uv1y);
                    triangle.uv2.set(realTriangle.uv2x, realTriangle.uv2y);
                    triangle.normal.set(vertice);
                    triangle.normal.normalizeLocal();
                    triangle.distance = f;

                } else if (f <= triangle.distance) {
                    triangle.v0.set(vertice1);
                    triangle.v1.set(vertice2);
                    triangle.v2.set(vertice3);
                    triangle.uv0.set(realTriangle.uv0x, realTriangle.uv0y);
                    triangle.uv1.set(realTriangle.uv1x, realTriangle.uv1y);
                    triangle.uv2.set(realTriangle.uv2x, realTriangle.uv2y);
                    triangle.normal.set(vertice);
                    triangle.normal.normalizeLocal();
                    triangle.distance = f;

                }

                // FirstHit returns as soon as the best hit so far lies within the ray length,
                // which need not be the nearest of all triangles. Example with ray.distance 10: a
                // first hit at 20 is kept but not returned, then a later hit at 5 replaces it and
                // is returned at once.
                if (rayMode == RayMode.FirstHit) {
                    if (ray.distance > 0 ? triangle.distance < ray.distance : true) {
                        // The hit point is the origin plus the normalized direction scaled by the
                        // hit distance.
                        Vector3 mulPointTemp = ray.rayDirection.dir.normalize().mul(triangle.distance);
                        mulPointTemp.addLocal(ray.rayDirection.origin);

                        Vector3 normal = triangle.normal;
                        LaserHit hit = new LaserHit(mulPointTemp, ray.rayDirection.dir.clone(), normal, null, null, triangle.distance, triangle.distance);
                        // The UV at the hit point comes from PerfTest.calculateUV over the corner
                        // positions and UVs; the three corner UVs are copied onto the hit as well.
                        hit.uvCoord = PerfTest.calculateUV(triangle.v0, triangle.v1, triangle.v2, mulPointTemp, triangle.uv0, triangle.uv1, triangle.uv2);
                        hit.uv0 = triangle.uv0.clone();
                        hit.uv1 = triangle.uv1.clone();
                        hit.uv2 = triangle.uv2.clone();

                        return hit;
                    }
                }

            }
        }


        // In the other modes the nearest hit is rejected when a positive ray distance is set and
        // the hit lies beyond it.
        if (triangle != null) {

            if (ray.distance > 0f)
                if (triangle.distance > ray.distance) {
                    return null;
                }

            Vector3 mulPointTemp = ray.rayDirection.dir.normalize().mul(triangle.distance);
            mulPointTemp.addLocal(ray.rayDirection.origin);

            Vector3 normal = triangle.normal;
            LaserHit hit = new LaserHit(mulPointTemp, ray.rayDirection.dir.clone(), normal, null, null, triangle.distance, triangle.distance);
            hit.uvCoord = PerfTest.calculateUV(triangle.v0, triangle.v1, triangle.v2, mulPointTemp, triangle.uv0, triangle.uv1, triangle.uv2);
            hit.uv0 = triangle.uv0.clone();
            hit.uv1 = triangle.uv1.clone();
            hit.uv2 = triangle.uv2.clone();

            return hit;
        }
        // No triangle was intersected, or all were culled.
        return null;
    }

}
