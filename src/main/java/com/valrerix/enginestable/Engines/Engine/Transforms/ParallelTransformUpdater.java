/*
 * Keeps a list of transforms sorted by hierarchy depth and updates them shallowest first, in two
 * passes per frame. Callers queue additions and removals with append and remove, and
 * updateSchedules applies them, removals before insertions, while maxDepth and maxDepthTransforms
 * track the deepest level in use. update handles transforms without active physics.
 * posPhysicsUpdate handles the rest after waiting on the schedulesRunning flag, which posUpdate
 * raises and updateSchedules clears when it finishes. update queues orphaned transforms for
 * removal instead of deleting them, so its walk doesn't change the list it iterates.
 */
package com.valrerix.enginestable.Engines.Engine.Transforms;

import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class ParallelTransformUpdater {

    private final int MINIMAL_PARALLEL_UPDATE_COUNT = 10;

    /**
     * Sorted by depth ascending; directInsertAtDepth keeps that order, and the level-by-level
     * walks in update and posPhysicsUpdate depend on it.
     */
    private final List<Transform> transforms;
    /**
     * Pending changes, filled by append and remove under their own locks and drained by
     * updateSchedules.
     */
    private final List<Transform> appends;
    private final List<Transform> removes;
    /**
     * Transforms whose depth equals maxDepth; when this empties on a removal, maxDepth steps down
     * one level.
     */
    private final List<Transform> maxDepthTransforms;
    /**
     * True while schedules are pending or being applied; posPhysicsUpdate spins until it is false.
     */
    private final AtomicBoolean schedulesRunning;
    private int maxDepth;

    public ParallelTransformUpdater() {
        this.transforms = new ArrayList<>();
        this.appends = new ArrayList<>();
        this.removes = new ArrayList<>();
        this.maxDepthTransforms = new ArrayList<>();
        this.schedulesRunning = new AtomicBoolean();

        // at first, is expected is equals to 0
        this.maxDepth = 0;
    }

    /**
     * Removals run first, so a transform queued for both removal and appending in the same cycle
     * ends up present again; the contains check skips appends already in the list.
     */
    public void updateSchedules() {
        this.beginSchedules();

        // ordena por depth e remove do mais profundo para o menos profundo
        synchronized (this.removes) {
            // Sorts ascending by depth, counting null as 0, then walks backwards so the deepest go
            // first. That lets maxDepth step down level by level: with depths 0, 1 and 2 present
            // and the 1 and 2 removed, removing 2 lowers maxDepth to 1 and refills
            // maxDepthTransforms with the depth-1 transform, whose removal then lowers it to 0.
            Collections.sort(this.removes, (one, two) -> Float.compare(one != null ? one.depth : 0f, two != null ? two.depth : 0f));

            for (int i = this.removes.size() - 1; i >= 0; i--) {
                Transform t = this.removes.get(i);

                this.directRemoveTransform(t);
            }
            this.removes.clear();
        }

        // fazendo inserçoes
        synchronized (this.appends) {
            // the appended need to wait all removes, yes
            for (int i = 0; i < this.appends.size(); i++) {
                Transform t = this.appends.get(i);

                // dont put an transform multiple times
                if (!this.transforms.contains(t)) {
                    this.directInsertAtDepth(t);
                }
            }
            this.appends.clear();
        }

        // Clearing the flag lets a posPhysicsUpdate that has been waiting since posUpdate proceed.
        this.endSchedules();
    }

    /**
     * Walks levels 0 to maxDepth, each level resuming where the previous one stopped, so every
     * transform is visited once in ascending depth order.
     */
    public void update(int thread) {
        // The whole pass holds the list lock, and count is read once under it.
        synchronized (this.transforms) {
            final int count = this.transforms.size();

            int nextIndex = 0;

            // update normal transforms
            for (int depth = 0; depth <= this.maxDepth; depth++) {
                // continue from where the previous depth stopped, stay at the end once it is reached
                int i = nextIndex;
                // Example: depths [0, 0, 1, 3] with maxDepth 3; level 0 handles indices 0 and 1
                // and stops at 2, level 1 handles index 2, level 2 handles nothing, level 3
                // handles index 3.
                while (true) {
                    if (i >= count) {
                        i = count;
                        break;
                    }
                    Transform t = this.transforms.get(i);

                    // The first deeper transform ends this level; a later level picks it up.
                    if (t.depth > depth) {
                        break;
                    }
                    this.updateTransform(t, thread);
                    i++;
                }

                nextIndex = i;
            }
        }
    }

    /**
     * Same depth-ordered walk as update, but it first blocks until no schedule is running.
     */
    public void posPhysicsUpdate(int thread) {
        this.waitSchedules();

        synchronized (this.transforms) {
            final int count = this.transforms.size();

            int nextIndex = 0;

            // update post physics transforms, with hierarchy order
            for (int depth = 0; depth <= this.maxDepth; depth++) {
                // continue from where the previous depth stopped, stay at the end once it is reached
                int i = nextIndex;
                while (true) {
                    if (i >= count) {
                        i = count;
                        break;
                    }
                    Transform t = this.transforms.get(i);

                    if (t.depth > depth) {
                        break;
                    }
                    this.posPhysicsUpdateTransform(t, thread);
                    i++;
                }

                nextIndex = i;
            }
        }
    }

    /**
     * Raises the flag without applying anything; the next posPhysicsUpdate then spins until
     * updateSchedules runs and clears it.
     */
    public void posUpdate() {
        synchronized (this.schedulesRunning) {
            this.schedulesRunning.set(true);
        }
    }

    /**
     * Index overloads fetch the transform under the list lock and delegate to the object overload.
     */
    private void updateTransform(int index, int thread) {
        Transform t;
        synchronized (this.transforms) {
            t = this.transforms.get(index);
        }
        this.updateTransform(t, thread);
    }

    private void updateTransform(Transform t, int thread) {
        if (t.gameObject != null) {
            if (!t.isGhost) {
                // Non-ghost transforms with a game object are counted whether or not this pass
                // updates them.
                Engine.tempObjCount.incrementAndGet();
            }

            // Updated here only if it neither asks for after-physics calculation nor belongs to a
            // master parent with active physics; posPhysicsUpdateTransform tests the opposite
            // condition.
            final boolean can = !t.calculateAfterPhysics && !t.gameObject.masterParent.getObjectPhysics().hasActivePhysics();

            if (can) {
                t.update(t.gameObject);
                // tempTransformCount grows only when calculateMatrixV2 returns true for a
                // non-ghost transform; thread is passed through unchanged.
                if (t.calculateMatrixV2(thread) && !t.isGhost) {
                    Engine.tempTransformCount.incrementAndGet();
                }

                t.afterUpdate(t.gameObject);
            }
        } else {
            // the transform has no game object anymore
            this.remove(t);
        }
    }

    private void posPhysicsUpdateTransform(int index, int thread) {
        Transform t;
        synchronized (this.transforms) {
            t = this.transforms.get(index);
        }
        this.posPhysicsUpdateTransform(t, thread);
    }

    private void posPhysicsUpdateTransform(Transform t, int thread) {
        // Unlike updateTransform, a transform without a game object is skipped here, neither
        // counted nor queued for removal.
        if (t.gameObject != null) {
            final boolean can = t.calculateAfterPhysics || t.gameObject.masterParent.getObjectPhysics().hasActivePhysics();

            if (can) {
                t.update(t.gameObject);
                if (t.calculateMatrixV2(thread) && !t.isGhost) {
                    Engine.tempTransformCount.incrementAndGet();
                }

                t.afterUpdate(t.gameObject);
            }
        }
    }

    private void waitSchedules() {
        boolean running;

        synchronized (this.schedulesRunning) {
            running = this.schedulesRunning.get();
        }

        // Spins without sleeping, re-reading the flag under its lock each time, until endSchedules
        // sets it to false.
        while (running) {
            synchronized (this.schedulesRunning) {
                running = this.schedulesRunning.get();
            }
        }
    }

    private void beginSchedules() {
        synchronized (this.schedulesRunning) {
            this.schedulesRunning.set(true);
        }
    }

    private void endSchedules() {
        synchronized (this.schedulesRunning) {
            this.schedulesRunning.set(false);
        }
    }

    private void directRemoveTransform(Transform t) {
        // Only a removal at maxDepth can lower it, and by one level per call; the refill scans
        // transforms while t is still in it, hence the other != t test.
        if (t.depth == this.maxDepth) {
            // remove the transform in all maxDepth transforms
            this.maxDepthTransforms.remove(t);

            // verify if are empty, and if it, reduce the MaxDepth var
            if (this.maxDepthTransforms.isEmpty() && this.maxDepth > 0) {
                this.maxDepth--;
                for (Transform other : this.transforms) {
                    if (other != t && other.depth == this.maxDepth) {
                        this.maxDepthTransforms.add(other);
                    }
                }
            }
        }

        // remove from the main list transforms
        this.transforms.remove(t);
    }

    /**
     * Inserts before the first transform with a greater depth, so equal depths keep arrival order:
     * depths [0, 1, 1, 2] plus a new depth-1 transform puts it at index 3. With no deeper
     * transform it goes to the end.
     */
    private void directInsertAtDepth(Transform t) {
        // inserir na array antes do primeiro elemento com depth maior
        for (int i = 0; i < this.transforms.size(); i++) {
            Transform test = this.transforms.get(i);

            if (test.depth > t.depth) {
                this.transforms.add(i, t);

                // verifica para depth max
                if (t.depth > this.maxDepth) {
                    this.maxDepth = t.depth;
                    this.maxDepthTransforms.clear();
                    this.maxDepthTransforms.add(t);

                } else if (t.depth == this.maxDepth) {
                    this.maxDepthTransforms.add(t);
                }
                return;
            }
        }

        this.transforms.add(t);

        // verifica para depth max
        if (t.depth > this.maxDepth) {
            this.maxDepth = t.depth;
            this.maxDepthTransforms.clear();
            this.maxDepthTransforms.add(t);

        } else if (t.depth == this.maxDepth) {
            this.maxDepthTransforms.add(t);
        }
    }

    /**
     * Rejects null and ignores a transform already queued; transforms itself changes only when
     * updateSchedules runs.
     */
    public void append(Transform t) {
        Objects.requireNonNull(t, "transform can't be null");
        synchronized (this.appends) {
            if (!this.appends.contains(t)) {
                this.appends.add(t);
            }
        }
    }

    /**
     * Same queueing rules as append; the actual removal waits for updateSchedules.
     */
    public void remove(Transform t) {
        Objects.requireNonNull(t, "transform can't be null");
        synchronized (this.removes) {
            if (!this.removes.contains(t)) {
                this.removes.add(t);
            }
        }
    }

}
