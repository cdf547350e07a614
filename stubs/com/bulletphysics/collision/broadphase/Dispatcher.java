/*
 * Stand-in over the served jbullet 20101010-1 class of the same name: the same abstract members,
 * plus getLayerController(), which the project's layer-aware dispatcher answers (the project used a
 * modified jbullet). Dispatchers without layers return null.
 */
package com.bulletphysics.collision.broadphase;

import com.CalraFen.Layers.LayersController;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.util.ObjectArrayList;

public abstract class Dispatcher {

    public final CollisionAlgorithm findAlgorithm(CollisionObject body0, CollisionObject body1) {
        return findAlgorithm(body0, body1, null);
    }

    public abstract CollisionAlgorithm findAlgorithm(CollisionObject body0, CollisionObject body1, PersistentManifold sharedManifold);

    public abstract PersistentManifold getNewManifold(Object body0, Object body1);

    public abstract void releaseManifold(PersistentManifold manifold);

    public abstract void clearManifold(PersistentManifold manifold);

    public abstract boolean needsCollision(CollisionObject body0, CollisionObject body1);

    public abstract boolean needsResponse(CollisionObject body0, CollisionObject body1);

    public abstract void dispatchAllCollisionPairs(OverlappingPairCache pairCache, DispatcherInfo dispatchInfo, Dispatcher dispatcher);

    public abstract int getNumManifolds();

    public abstract PersistentManifold getManifoldByIndexInternal(int index);

    public abstract ObjectArrayList<PersistentManifold> getInternalManifoldPointer();

    public abstract void freeCollisionAlgorithm(CollisionAlgorithm algo);

    public LayersController getLayerController() {
        return null;
    }
}
