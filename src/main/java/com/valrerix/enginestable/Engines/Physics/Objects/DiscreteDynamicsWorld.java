package com.valrerix.enginestable.Engines.Physics.Objects;

import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.broadphase.Dispatcher;
import com.bulletphysics.collision.dispatch.CollisionConfiguration;
import com.bulletphysics.dynamics.constraintsolver.ConstraintSolver;

/**
 * jbullet's DiscreteDynamicsWorld with the two switches the served jbullet lacks (the project used
 * a modified copy): AABBs of every object, sleeping ones included, refreshed on each step, and
 * whether actions may run in parallel (jbullet always runs them one after another on the stepping
 * thread, so the switch is only recorded).
 */
@ModifiedBulletClass
public class DiscreteDynamicsWorld extends com.bulletphysics.dynamics.DiscreteDynamicsWorld {
    private boolean updateAABBsEveryStep;
    private boolean parallelActions;

    public DiscreteDynamicsWorld(Dispatcher dispatcher, BroadphaseInterface pairCache, ConstraintSolver constraintSolver, CollisionConfiguration collisionConfiguration) {
        super(dispatcher, pairCache, constraintSolver, collisionConfiguration);
    }

    @Override
    public void updateAabbs() {
        if (!updateAABBsEveryStep) {
            super.updateAabbs();
            return;
        }
        for (int i = 0; i < collisionObjects.size(); i++) {
            updateSingleAabb(collisionObjects.getQuick(i));
        }
    }

    public void setUpdateAABBsEveryStep(boolean updateAABBsEveryStep) {
        this.updateAABBsEveryStep = updateAABBsEveryStep;
    }

    public void setParallelActions(boolean parallelActions) {
        this.parallelActions = parallelActions;
    }
}
