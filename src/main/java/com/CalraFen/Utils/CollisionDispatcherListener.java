package com.CalraFen.Utils;

import com.bulletphysics.collision.dispatch.CollisionObject;

/**
 * Asked by the collision dispatcher, after the layer check, whether two overlapping objects
 * need a narrow-phase test at all.
 */
public interface CollisionDispatcherListener {
    boolean needsCollision(CollisionObject o1, CollisionObject o2);
}
