package com.valrerix.enginestable.Engines.Physics.Objects;

/**
 * jbullet's CompoundShape with clear(), which the physics controllers call before they drop a
 * shape (the served jbullet lacks it; the project used a modified copy).
 */
@ModifiedBulletClass
public class CompoundShape extends com.bulletphysics.collision.shapes.CompoundShape {

    /**
     * Removes every child shape and shrinks the bounds to match.
     */
    public void clear() {
        getChildList().clear();
        recalculateLocalAabb();
    }
}
