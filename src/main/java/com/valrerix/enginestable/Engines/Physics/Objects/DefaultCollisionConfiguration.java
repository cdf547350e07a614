package com.valrerix.enginestable.Engines.Physics.Objects;

import com.CalraFen.Utils.CollisionDispatcherListener;

/**
 * jbullet's DefaultCollisionConfiguration holding the listener that CollisionDispatcher asks
 * whether an overlapping pair needs collision (the served jbullet lacks it).
 */
@ModifiedBulletClass
public class DefaultCollisionConfiguration extends com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration {
    private CollisionDispatcherListener listener;

    public CollisionDispatcherListener getListener() {
        return listener;
    }

    public void setListener(CollisionDispatcherListener listener) {
        this.listener = listener;
    }
}
