/*
 * Keeps a Bullet compound shape holding only the triangle child shapes that lie near enabled
 * target objects, and restores parked ones that come back in range. Each of the four static
 * methods runs two phases on lists the caller owns. First, pairs in allPairs with all three
 * vertices out of range of every enabled target are removed from compoundShape and parked in
 * unLoadMakers. Then parked pairs with any vertex in range are added back with the toAdd
 * transform. The variants differ in the radius (a fixed distance, or distance times half of
 * triangleMagnitude) and in whether vertices get offset and size applied first.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider;

import com.bulletphysics.collision.shapes.CompoundShape;
import com.bulletphysics.linearmath.Transform;
import com.bulletphysics.util.ObjectArrayList;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

/**
 * Holds only static methods; all state lives in the lists and the compound shape passed in, so a
 * caller must pass the same lists on every call for parked pairs to be found again.
 */
public abstract class SphericalDeactivation {
    //Magnitude
    public static boolean magnitude(float distance, CompoundShape compoundShape, boolean needClearCache, ObjectArrayList<Target> targets, ObjectArrayList<ColliderPair> allPairs, Vector3 offset, Vector3 size, ObjectArrayList<ColliderPair> loadOutMakers, ObjectArrayList<ColliderPair> unLoadMakers, Transform toAdd, ObjectArrayList<ColliderPair> unLoadFrom) {
        // A null offset becomes new Vector3() and a null size becomes new Vector3(1), so callers
        // may pass null for either. The vectors passed in are only read, never written.
        if(offset == null){
            offset = new Vector3();
        }
        if(size == null){
            size = new Vector3(1);
        }

        // The size is read once and removals are only collected during the loop, so allPairs keeps
        // its order and indices until the removeAll after it.
        int ss = allPairs.size();
        Vector3 centroidRealPoint2 = new Vector3();
        //Removing
        try {
            for (int i = 0; i < ss; i++) {
                ColliderPair p = allPairs.getQuick(i);
                ColliderPair val = p;
                // The radius grows with the triangle: half of triangleMagnitude times distance,
                // e.g. triangleMagnitude 4 and distance 3 give 2 × 3 = 6.
                float magdis = val.triangleMagnitude / 2f;
                magdis *= distance;

                Vector3 v0 = val.v0;
                Vector3 v1 = val.v1;
                Vector3 v2 = val.v2;

                // Each vertex is shifted by offset and then scaled by size on each axis, e.g.
                // vertex x 2, offset x 1 and size x 3 give (1 + 2) × 3 = 9.
                Vector3 newP0 = new Vector3(
                        (offset.x + v0.x) * size.x,
                        (offset.y + v0.y) * size.y,
                        (offset.z + v0.z) * size.z
                );
                Vector3 newP1 = new Vector3(
                        (offset.x + v1.x) * size.x,
                        (offset.y + v1.y) * size.y,
                        (offset.z + v1.z) * size.z
                );
                Vector3 newP2 = new Vector3(
                        (offset.x + v2.x) * size.x,
                        (offset.y + v2.y) * size.y,
                        (offset.z + v2.z) * size.z
                );

                int ssss = targets.size();
                // Starts true, so a pair is dropped when no enabled target is in range, which
                // includes an empty targets list or one where every target is disabled.
                boolean anyGreatherDistance = true;
                for (int j = 0; j < ssss; j++) {
                    Target target = targets.getQuick(j);
                    // A disabled target can neither keep a pair nor bring one back.
                    if (!ObjectUtils.isEnabled(target.gameObject)) continue;
                    Vector3 ssr = target.gameObject.transform.getGlobalPosition();

                    // One vertex within magdis of one enabled target is enough to keep the pair,
                    // so the target loop stops at the first hit.
                    float diffl = newP0.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        anyGreatherDistance = false;
                        break;
                    }
                    diffl = newP1.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        anyGreatherDistance = false;
                        break;
                    }
                    diffl = newP2.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        anyGreatherDistance = false;
                        break;
                    }
                }
                // An out-of-range pair leaves the compound shape at once. It is queued in
                // loadOutMakers for removal from allPairs after the loop, and parked in
                // unLoadMakers so the re-adding phase and later calls test it again.
                if (anyGreatherDistance) {
                    compoundShape.removeChildShape(p.getShape());
                    loadOutMakers.add(p);
                    unLoadMakers.add(p);
                    needClearCache = true;
                }
            }
        } catch (NullPointerException er) {
            // missing data ends this pass
        }
        // This runs even after a NullPointerException cut the loop short, so pairs already taken
        // out of the compound shape also leave allPairs. Anything loadOutMakers held on entry is
        // removed as well, and the list is left empty.
        allPairs.removeAll(loadOutMakers);
        loadOutMakers.clear();

        //Readding
        try {
            // Pairs parked moments ago are tested here too, under the same rule. unLoadMakers is
            // not changed inside this loop; matches are gathered in unLoadFrom and removed after
            // it.
            for (ColliderPair pair : unLoadMakers) {
                // The same radius as the removal phase, so a pair returns under exactly the
                // condition that would have kept it.
                float magdis = pair.triangleMagnitude / 2f;
                magdis *= distance;

                Vector3 v0 = pair.v0;
                Vector3 v1 = pair.v1;
                Vector3 v2 = pair.v2;

                Vector3 newP0 = new Vector3(
                        (offset.x + v0.x) * size.x,
                        (offset.y + v0.y) * size.y,
                        (offset.z + v0.z) * size.z
                );
                Vector3 newP1 = new Vector3(
                        (offset.x + v1.x) * size.x,
                        (offset.y + v1.y) * size.y,
                        (offset.z + v1.z) * size.z
                );
                Vector3 newP2 = new Vector3(
                        (offset.x + v2.x) * size.x,
                        (offset.y + v2.y) * size.y,
                        (offset.z + v2.z) * size.z
                );

                int sss = targets.size();
                for (int j = 0; j < sss; j++) {
                    Target target = targets.getQuick(j);
                    if (!ObjectUtils.isEnabled(target.gameObject)) continue;

                    Vector3 ssr = target.gameObject.transform.getGlobalPosition();
                    float diffl = newP0.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        // Every re-added child gets the same toAdd transform. The pair goes back
                        // onto allPairs, so the next call's removal phase checks it again.
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                    diffl = newP1.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                    diffl = newP2.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                }
            }
        } catch (NullPointerException er) {
            // missing data ends this pass
        }

        // Re-added pairs leave the parked list and unLoadFrom is emptied. The result is true if
        // this call added or removed a child, or if the caller passed true.
        unLoadMakers.removeAll(unLoadFrom);
        unLoadFrom.clear();
        return needClearCache;
    }

    //point
    //points dont have the scale & position
    public static boolean magnitudeNonPositionScale(float distance, CompoundShape compoundShape, boolean needClearCache, ObjectArrayList<Target> targets, ObjectArrayList<ColliderPair> allPairs, Vector3 offset, Vector3 size, ObjectArrayList<ColliderPair> loadOutMakers, ObjectArrayList<ColliderPair> unLoadMakers, Transform toAdd, ObjectArrayList<ColliderPair> unLoadFrom) {
        // The same two phases and radius as magnitude, except that the vertices are compared
        // exactly as stored in the pair.
        if(offset == null){
            offset = new Vector3();
        }
        if(size == null){
            size = new Vector3(1);
        }

        int ss = allPairs.size();
        //Removing
        try {
            for (int i = 0; i < ss; i++) {
                ColliderPair p = allPairs.getQuick(i);
                ColliderPair val = p;
                // Half of triangleMagnitude times distance, e.g. triangleMagnitude 1 and distance
                // 10 give a radius of 5.
                float magdis = val.triangleMagnitude / 2f;
                magdis *= distance;

                Vector3 v0 = val.v0;
                Vector3 v1 = val.v1;
                Vector3 v2 = val.v2;

                // The pair's own vertex objects are used, not copies; the distance checks only
                // read them.
                Vector3 newP0 = v0;
                Vector3 newP1 = v1;
                Vector3 newP2 = v2;

                int ssss = targets.size();
                // As in magnitude, this stays true when there are no enabled targets, which makes
                // every pair in allPairs leave the compound shape.
                boolean anyGreatherDistance = true;
                for (int j = 0; j < ssss; j++) {
                    Target target = targets.getQuick(j);
                    if (!ObjectUtils.isEnabled(target.gameObject)) continue;
                    Vector3 ssr = target.gameObject.transform.getGlobalPosition();

                    float diffl = newP0.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        anyGreatherDistance = false;
                        break;
                    }
                    diffl = newP1.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        anyGreatherDistance = false;
                        break;
                    }
                    diffl = newP2.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        anyGreatherDistance = false;
                        break;
                    }
                }
                // The child is removed from the compound shape now, while the allPairs removal
                // waits until the index loop is done.
                if (anyGreatherDistance) {
                    compoundShape.removeChildShape(p.getShape());
                    loadOutMakers.add(p);
                    unLoadMakers.add(p);
                    needClearCache = true;
                }
            }
        } catch (NullPointerException er) {
            // missing data ends this pass
        }
        // A NullPointerException leaves the later pairs untouched: they stay in allPairs and in
        // the compound shape.
        allPairs.removeAll(loadOutMakers);
        loadOutMakers.clear();

        //Readding
        try {
            // Raw stored vertices are tested here too, so a parked pair returns only when one of
            // its stored points is within the radius.
            for (ColliderPair pair : unLoadMakers) {
                float magdis = pair.triangleMagnitude / 2f;
                magdis *= distance;

                Vector3 v0 = pair.v0;
                Vector3 v1 = pair.v1;
                Vector3 v2 = pair.v2;

                Vector3 newP0 = v0;
                Vector3 newP1 = v1;
                Vector3 newP2 = v2;

                int sss = targets.size();
                for (int j = 0; j < sss; j++) {
                    Target target = targets.getQuick(j);
                    if (!ObjectUtils.isEnabled(target.gameObject)) continue;

                    Vector3 ssr = target.gameObject.transform.getGlobalPosition();
                    float diffl = newP0.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        // The first vertex of the first enabled target in range re-adds the pair
                        // once; the break stops it being added twice for other vertices or
                        // targets.
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                    diffl = newP1.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                    diffl = newP2.sqrtDistance(ssr);
                    if (diffl <= magdis) {
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                }
            }
        } catch (NullPointerException er) {
            // missing data ends this pass
        }

        // Both scratch lists end empty, and unLoadMakers keeps only the pairs still out of range.
        unLoadMakers.removeAll(unLoadFrom);
        unLoadFrom.clear();
        return needClearCache;
    }

    //Fixed
    public static boolean fixed(float distance, CompoundShape compoundShape, boolean needClearCache, ObjectArrayList<Target> targets, ObjectArrayList<ColliderPair> allPairs, Vector3 offset, Vector3 size, ObjectArrayList<ColliderPair> loadOutMakers, ObjectArrayList<ColliderPair> unLoadMakers, Transform toAdd, ObjectArrayList<ColliderPair> unLoadFrom) {
        // The same offset and size transform as magnitude, but every pair shares the single radius
        // distance, whatever its triangleMagnitude.
        if(offset == null){
            offset = new Vector3();
        }
        if(size == null){
            size = new Vector3(1);
        }

        int ss = allPairs.size();
        //Removing
        try {
            for (int i = 0; i < ss; i++) {
                ColliderPair p = allPairs.getQuick(i);
                ColliderPair val = p;

                Vector3 v0 = val.v0;
                Vector3 v1 = val.v1;
                Vector3 v2 = val.v2;

                // (offset + vertex) × size per axis, e.g. offset (0,1,0), vertex (2,2,2) and size
                // (1,1,1) give (2,3,2).
                Vector3 newP0 = new Vector3(
                        (offset.x + v0.x) * size.x,
                        (offset.y + v0.y) * size.y,
                        (offset.z + v0.z) * size.z
                );
                Vector3 newP1 = new Vector3(
                        (offset.x + v1.x) * size.x,
                        (offset.y + v1.y) * size.y,
                        (offset.z + v1.z) * size.z
                );
                Vector3 newP2 = new Vector3(
                        (offset.x + v2.x) * size.x,
                        (offset.y + v2.y) * size.y,
                        (offset.z + v2.z) * size.z
                );

                int ssss = targets.size();
                boolean anyGreatherDistance = true;
                for (int j = 0; j < ssss; j++) {
                    Target target = targets.getQuick(j);
                    if (!ObjectUtils.isEnabled(target.gameObject)) continue;

                    Vector3 ssr = target.gameObject.transform.getGlobalPosition();

                    float diffl = newP0.sqrtDistance(ssr);
                    // A vertex is in range when its sqrtDistance to the target is at most distance
                    // itself, e.g. with distance 5 a value of 5 keeps the pair and 5.1 does not.
                    if (diffl <= distance) {
                        anyGreatherDistance = false;
                        break;
                    }
                    diffl = newP1.sqrtDistance(ssr);
                    if (diffl <= distance) {
                        anyGreatherDistance = false;
                        break;
                    }
                    diffl = newP2.sqrtDistance(ssr);
                    if (diffl <= distance) {
                        anyGreatherDistance = false;
                        break;
                    }
                }
                // Removed only after every enabled target failed on all three vertices.
                if (anyGreatherDistance) {
                    compoundShape.removeChildShape(p.getShape());
                    loadOutMakers.add(p);
                    unLoadMakers.add(p);
                    needClearCache = true;
                }
            }
        } catch (NullPointerException er) {
            // missing data ends this pass
        }
        // The removal is kept outside the index loop so indices up to ss stay valid while the loop
        // runs.
        allPairs.removeAll(loadOutMakers);
        loadOutMakers.clear();

        //Readding
        try {
            // Parked pairs use the same transformed vertices and flat radius as the removal test.
            for (ColliderPair pair : unLoadMakers) {
                Vector3 v0 = pair.v0;
                Vector3 v1 = pair.v1;
                Vector3 v2 = pair.v2;

                Vector3 newP0 = new Vector3(
                        (offset.x + v0.x) * size.x,
                        (offset.y + v0.y) * size.y,
                        (offset.z + v0.z) * size.z
                );
                Vector3 newP1 = new Vector3(
                        (offset.x + v1.x) * size.x,
                        (offset.y + v1.y) * size.y,
                        (offset.z + v1.z) * size.z
                );
                Vector3 newP2 = new Vector3(
                        (offset.x + v2.x) * size.x,
                        (offset.y + v2.y) * size.y,
                        (offset.z + v2.z) * size.z
                );

                int sss = targets.size();
                for (int j = 0; j < sss; j++) {
                    Target target = targets.getQuick(j);
                    if (!ObjectUtils.isEnabled(target.gameObject)) continue;

                    Vector3 ssr = target.gameObject.transform.getGlobalPosition();
                    float diffl = newP0.sqrtDistance(ssr);
                    // A match restores the child with toAdd, records the pair in unLoadFrom and
                    // returns it to allPairs.
                    if (diffl <= distance) {
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                    diffl = newP1.sqrtDistance(ssr);
                    if (diffl <= distance) {
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                    diffl = newP2.sqrtDistance(ssr);
                    if (diffl <= distance) {
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                }
            }
        } catch (NullPointerException er) {
            // missing data ends this pass
        }

        // Restored pairs leave unLoadMakers; what remains stays out of the compound shape until a
        // later call finds a target in range.
        unLoadMakers.removeAll(unLoadFrom);
        unLoadFrom.clear();
        return needClearCache;
    }

    //point
    //points dont have the scale
    public static boolean fixedNonPositionScale(float distance, CompoundShape compoundShape, boolean needClearCache, ObjectArrayList<Target> targets, ObjectArrayList<ColliderPair> allPairs, Vector3 offset, Vector3 size, ObjectArrayList<ColliderPair> loadOutMakers, ObjectArrayList<ColliderPair> unLoadMakers, Transform toAdd, ObjectArrayList<ColliderPair> unLoadFrom) {
        // Pairs the raw vertex comparison of magnitudeNonPositionScale with the flat distance
        // radius of fixed.
        if(offset == null){
            offset = new Vector3();
        }
        if(size == null){
            size = new Vector3(1);
        }

        int ss = allPairs.size();
        //Removing
        try {
            for (int i = 0; i < ss; i++) {
                ColliderPair p = allPairs.getQuick(i);
                ColliderPair val = p;

                Vector3 v0 = val.v0;
                Vector3 v1 = val.v1;
                Vector3 v2 = val.v2;

                // The stored vertices are used directly, so their coordinates must already be in
                // the same space as the targets' global positions.
                Vector3 newP0 = v0;
                Vector3 newP1 = v1;
                Vector3 newP2 = v2;

                int ssss = targets.size();
                boolean anyGreatherDistance = true;
                for (int j = 0; j < ssss; j++) {
                    Target target = targets.getQuick(j);
                    if (!ObjectUtils.isEnabled(target.gameObject)) continue;

                    Vector3 ssr = target.gameObject.transform.getGlobalPosition();

                    float diffl = newP0.sqrtDistance(ssr);
                    // A stored vertex within distance of an enabled target keeps the pair, e.g.
                    // with distance 2 a value of 1.5 keeps it.
                    if (diffl <= distance) {
                        anyGreatherDistance = false;
                        break;
                    }
                    diffl = newP1.sqrtDistance(ssr);
                    if (diffl <= distance) {
                        anyGreatherDistance = false;
                        break;
                    }
                    diffl = newP2.sqrtDistance(ssr);
                    if (diffl <= distance) {
                        anyGreatherDistance = false;
                        break;
                    }
                }
                // With no hit on any enabled target, the pair leaves the shape and is parked for
                // re-testing.
                if (anyGreatherDistance) {
                    compoundShape.removeChildShape(p.getShape());
                    loadOutMakers.add(p);
                    unLoadMakers.add(p);
                    needClearCache = true;
                }
            }
        } catch (NullPointerException er) {
            // missing data ends this pass
        }
        // Queued pairs leave allPairs in one step, and the scratch list is cleared for the next
        // call.
        allPairs.removeAll(loadOutMakers);
        loadOutMakers.clear();

        //Readding
        try {
            // Each parked pair is checked against every enabled target until its first hit.
            for (ColliderPair pair : unLoadMakers) {
                Vector3 v0 = pair.v0;
                Vector3 v1 = pair.v1;
                Vector3 v2 = pair.v2;

                Vector3 newP0 = v0;
                Vector3 newP1 = v1;
                Vector3 newP2 = v2;

                int sss = targets.size();
                for (int j = 0; j < sss; j++) {
                    Target target = targets.getQuick(j);
                    if (!ObjectUtils.isEnabled(target.gameObject)) continue;

                    Vector3 ssr = target.gameObject.transform.getGlobalPosition();
                    float diffl = newP0.sqrtDistance(ssr);
                    // On a hit the child returns with the shared toAdd transform and the pair
                    // rejoins allPairs.
                    if (diffl <= distance) {
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                    diffl = newP1.sqrtDistance(ssr);
                    if (diffl <= distance) {
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                    diffl = newP2.sqrtDistance(ssr);
                    if (diffl <= distance) {
                        compoundShape.addChildShape(toAdd, pair.getShape());
                        unLoadFrom.add(pair);
                        allPairs.add(pair);
                        needClearCache = true;
                        break;
                    }
                }
            }
        } catch (NullPointerException er) {
            // missing data ends this pass
        }

        // The caller should call clearCache or similar when this returns true, because the
        // compound shape's children changed in this call or earlier.
        unLoadMakers.removeAll(unLoadFrom);
        unLoadFrom.clear();
        return needClearCache;
    }
}
