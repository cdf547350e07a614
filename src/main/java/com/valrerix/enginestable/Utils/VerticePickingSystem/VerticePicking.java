/*
 * Finds mesh vertices that fall inside a view cone: each vertex is moved to world space by the
 * stored matrix and kept when the angle between the eye direction and the line from the looking
 * point to it is small enough, optionally after rejecting vertices whose normals face along the
 * eye. Every direct hit then pulls in all other vertices at the same position. Result objects come
 * from a pool of reused PickVertice instances, so recycle hands used ones back and a later pick
 * may overwrite them. Helper methods narrow a result list by distance or dot value, or compute a
 * bounding box from it.
 */
package com.valrerix.enginestable.Utils.VerticePickingSystem;

import com.valrerix.enginestable.Engines.Engine.Vector.AABB;
import com.valrerix.enginestable.Engines.Engine.Vector.BoundingBox;
import com.valrerix.enginestable.Engines.Engine.Vector.Dimensions;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class VerticePicking {
    private Vector3Buffer vertices;
    private Vector3Buffer normals;
    private Point3Buffer indices;
    /**
     * Model-to-world transform applied to each vertex position before the angle test.
     */
    private final Matrix4f matrix4f = new Matrix4f();
    /**
     * Scratch vectors shared by every loop and every call, overwritten on each vertex read.
     */
    private final Vector3 ver = new Vector3();
    private final Vector3f vergp = new Vector3f();
    private final Vector3 nor = new Vector3();
    private final Vector3 verticeLookingDirection = new Vector3();
    /**
     * Pool of PickVertice objects: getPick takes from unusedPicks and records the object in
     * usedPicks, and recycle moves them back.
     */
    private final List<PickVertice> unusedPicks = new LinkedList<>();
    private final List<PickVertice> usedPicks = new LinkedList<>();

    /**
     * Normals are optional; jME's set with rowMajor false reads the matrix array in column-major
     * order.
     */
    public VerticePicking(NativeFloatBuffer vertices, NativeFloatBuffer normals, NativeIntBuffer indices, float[] matrix) {
        this.vertices = new Vector3Buffer(vertices);

        if (normals != null) {
            this.normals = new Vector3Buffer(normals);
        }
        this.indices = new Point3Buffer(indices);
        matrix4f.set(matrix, false);
    }

    /**
     * A null normals argument keeps the previous normal buffer; isSafeToUseNormal then blocks its
     * use if the counts differ.
     */
    public void updateBuffers(NativeFloatBuffer vertices, NativeFloatBuffer normals, NativeIntBuffer indices) {
        this.vertices = new Vector3Buffer(vertices);

        if (normals != null) {
            this.normals = new Vector3Buffer(normals);
        }
        this.indices = new Point3Buffer(indices);
    }

    public List<PickVertice> pickAll(Vector3 looking, Vector3 eye, double angle) {
        return pickAll(looking, eye, angle, true);
    }

    /**
     * Normalizes eye in place, so the caller's vector is changed; the result is a new synchronized
     * list.
     */
    public List<PickVertice> pickAll(Vector3 looking, Vector3 eye, double angle, boolean considerNormals) {
        eye.normalizeLocal();

        final List<PickVertice> r = Collections.synchronizedList(new LinkedList<>());

        pickAllVertices(looking, eye, angle, r, considerNormals);

        return r;
    }

    /**
     * Returns the hit whose world position is closest to looking, or null when nothing lies in the
     * cone.
     */
    public PickVertice pickNearest(Vector3 looking, Vector3 eye, double angle) {
        eye.normalizeLocal();
        final List<PickVertice> found = pickAll(looking, eye, angle);

        return findNearest(looking, found);
    }

    /**
     * The list starts with the given pick and adds each other vertex that equally matches or lies
     * within 0.0001 by sqrtDistance; these copies take the original's world position and dot
     * instead of their own.
     */
    public List<PickVertice> pickVerticesAtTheSameLocation(PickVertice pickVertice) {
        Objects.requireNonNull(pickVertice, "pickVertice can't be null");

        final List<PickVertice> picks = Collections.synchronizedList(new LinkedList<>());

        picks.add(pickVertice);

        for (int i = 0; i < vertices.capacity(); i++) {
            vertices.get(i, ver);

            if (i == pickVertice.idx) {
                continue;
            }

            if (isSafeToUseNormal()) {
                normals.get(i, nor);
            }

            if (ver.equally(pickVertice.vertice) || ver.sqrtDistance(pickVertice.vertice) <= 0.0001f) {
                PickVertice pick = getPick();
                pick.setVertice(ver);
                pick.setNormal(nor);
                pick.setVerticeGP(pickVertice.getVerticeGP());
                pick.idx = i;
                pick.dot = pickVertice.dot;

                picks.add(pick);

            }

        }

        return picks;

    }

    /**
     * Two passes: first the cone test over every vertex, then a same-position search for each
     * direct hit.
     */
    private void pickAllVertices(Vector3 looking, Vector3 eye, double angle, List<PickVertice> picks, boolean considerNormals) {
        for (int i = 0; i < vertices.capacity(); i++) {
            vertices.get(i, ver);

            boolean add = true;

            // Facing test: a vertex whose normal dot eye exceeds 0.2 is dropped; a normal equal to
            // eye gives 1 and is dropped, while an opposite one gives -1 and is kept.
            if (considerNormals && isSafeToUseNormal()) {
                normals.get(i, nor);

                final float dot = nor.dot(eye);
                if (!(dot <= 0.2f)) {
                    add = false;
                }
            }

            if (add) {
                // Copied into the jME vector so the matrix multiplication can work in place
                // without touching ver.
                vergp.set(ver.x, ver.y, ver.z);

                matrix4f.mult(vergp, vergp);

                verticeLookingDirection.set(vergp.x - looking.x, vergp.y - looking.y, vergp.z - looking.z);

                verticeLookingDirection.normalizeLocal();

                // Cosine of the angle between the eye direction and the normalized direction from
                // looking to the vertex.
                final double dot = eye.dotProductDouble(verticeLookingDirection);

                // angle is one minus the minimum cosine: angle 0.05 keeps cosines of at least
                // 0.95, about 18 degrees off the axis, and angle 2 keeps every vertex.
                if (dot >= 1 - angle) {


                    PickVertice pick = getPick();
                    pick.setVertice(ver);
                    pick.setNormal(nor);
                    pick.setVerticeGP(vergp);

                    pick.idx = i;
                    pick.dot = dot;

                    picks.add(pick);
                }

            }
        }

        //pick all vertices that are at the same location
        final List<PickVertice> ver_sameL_ = Collections.synchronizedList(new LinkedList<>());

        // Matches go into a separate list that is appended at the end, so this loop walks only the
        // direct hits and never its own additions.
        for (int i = 0; i < picks.size(); i++) {
            final PickVertice vertice = picks.get(i);

            for (int j = 0; j < vertices.capacity(); j++) {
                if (j == vertice.idx) {
                    continue;
                }

                vertices.get(j, ver);

                if (considerNormals && isSafeToUseNormal()) {
                    normals.get(j, nor);
                }

                // A vertex counts as being at the same location when equally holds or sqrtDistance
                // is at most 0.0001.
                if (ver.equally(vertice.vertice) || ver.sqrtDistance(vertice.vertice) <= 0.0001f) {
                    final PickVertice pick = getPick();
                    pick.setVertice(ver);
                    pick.setNormal(nor);
                    pick.setVerticeGP(vertice.getVerticeGP());
                    pick.idx = j;
                    pick.dot = vertice.dot;
                    ver_sameL_.add(pick);

                }

            }

        }

        picks.addAll(ver_sameL_);
    }

    /**
     * Keeps the smallest sqrtDistance to looking; because of <= a tie goes to the later element,
     * and an empty list gives null.
     */
    public PickVertice findNearest(Vector3 looking, List<PickVertice> found) {
        PickVertice nearest = null;
        float distance = 0;

        for (int i = 0; i < found.size(); i++) {
            final PickVertice r = found.get(i);
            float dis = r.getVerticeGP().sqrtDistance(looking);
            if (nearest == null || dis <= distance) {
                nearest = r;
                distance = dis;
            }
        }

        return nearest;
    }

    /**
     * Picks the largest dot, meaning the hit closest to the eye axis; ties go to the later element
     * and an empty list gives null.
     */
    public PickVertice findNearestDot(List<PickVertice> found) {
        PickVertice nearest = null;
        double distance = 0;

        for (int i = 0; i < found.size(); i++) {
            final PickVertice r = found.get(i);
            double dis = r.dot;
            if (nearest == null || dis >= distance) {
                nearest = r;
                distance = dis;
            }
        }

        return nearest;
    }

    /**
     * distance multiplies the nearest hit's distance: with the nearest at 2 and distance 1.5, hits
     * at 3 or farther are removed. The list is changed in place and returned, and the nearest hit
     * always stays.
     */
    public List<PickVertice> excludeFarFromNearest(Vector3 looking, List<PickVertice> found, float distance) {
        if (!found.isEmpty()) {
            PickVertice nearest = findNearest(looking, found);

            final float nearestDistance = nearest.getVerticeGP().distance(looking);

            final List<PickVertice> rem = new LinkedList<>();

            for (int i = 0; i < found.size(); i++) {
                final PickVertice vertice = found.get(i);

                if (nearest != vertice) {
                    final float vertexDistance = vertice.getVerticeGP().distance(looking);
                    if (vertexDistance >= nearestDistance * distance) {
                        rem.add(vertice);
                    }
                }
            }

            found.removeAll(rem);
            rem.clear();
        }

        return found;
    }

    /**
     * Removes hits at or beyond distance times factor from looking; for example, 10 and 0.5 drops
     * those at 5 or more. The list is changed in place.
     */
    public List<PickVertice> excludeFarFrom(Vector3 looking, List<PickVertice> found, float distance, float factor) {
        if (!found.isEmpty()) {

            final List<PickVertice> rem = new LinkedList<>();

            for (int i = 0; i < found.size(); i++) {
                final PickVertice vertice = found.get(i);
                final float vertexDistance = vertice.getVerticeGP().distance(looking);
                if (vertexDistance >= (distance * factor)) {
                    rem.add(vertice);
                }
            }

            found.removeAll(rem);
            rem.clear();
        }

        return found;
    }

    /**
     * True only when normals exist and match the vertex count, so normals.get(i) has an entry for
     * every vertex index.
     */
    public boolean isSafeToUseNormal() {
        return normals != null && vertices != null && normals.capacity() == vertices.capacity();
    }

    /**
     * Moves the given picks out of the unused pool and into usedPicks, where recycle can return
     * them later.
     */
    public void markHasUsedPícks(List<PickVertice> picks) {
        unusedPicks.removeAll(picks);
        usedPicks.addAll(picks);

    }

    /**
     * Returns every handed-out pick to the pool; results already returned may then be reused and
     * overwritten by later picks.
     */
    public void recycle() {
        unusedPicks.addAll(usedPicks);
        usedPicks.clear();

    }

    /**
     * Drops both pool lists, so later getPick calls allocate new objects.
     */
    public void clear() {
        unusedPicks.clear();
        usedPicks.clear();
    }

    /**
     * Takes the first unused pick or allocates one; either way it is recorded in usedPicks so that
     * recycle can return it.
     */
    private PickVertice getPick() {
        if (!unusedPicks.isEmpty()) {
            final PickVertice temp = unusedPicks.get(0);
            unusedPicks.remove(0);
            usedPicks.add(temp);
            return temp;

        } else {
            final PickVertice temp = new PickVertice();
            usedPicks.add(temp);
            return temp;
        }
    }

    public void setMatrix(float[] matrix4d) {
        matrix4f.set(matrix4d, false);
    }

    /**
     * Grows the dimensions from the vertice positions as read from the buffer, not the world
     * positions, and then converts them into box.
     */
    public static void calculateBoundingBox(List<PickVertice> pickVertices, AABB box) {
        final Dimensions dimensions = new Dimensions();
        dimensions.initialized = true;

        for (int i = 0; i < pickVertices.size(); i++) {
            final PickVertice pickVertice = pickVertices.get(i);
            dimensions.update(
                    pickVertice.vertice.x,
                    pickVertice.vertice.y,
                    pickVertice.vertice.z
            );
        }

        getFromDimensions(box, dimensions);
    }

    /**
     * Copies the bounding box minimum into xn, yn and zn, its maximum into x, y and z, and the
     * dimensions centre into cx, cy and cz.
     */
    private static void getFromDimensions(AABB box, Dimensions dimensions) {
        final BoundingBox boundingBox = BoundingBox.create(
                "",
                dimensions,
                null
        );

        box.xn = boundingBox.min[0];
        box.yn = boundingBox.min[1];
        box.zn = boundingBox.min[2];

        box.x = boundingBox.max[0];
        box.y = boundingBox.max[1];
        box.z = boundingBox.max[2];

        box.cx = dimensions.center[0];
        box.cy = dimensions.center[1];
        box.cz = dimensions.center[2];

    }

}
