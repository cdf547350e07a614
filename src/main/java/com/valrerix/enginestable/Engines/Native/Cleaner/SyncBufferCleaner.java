/*
 * Splits buffer cleanup between two calls: asyncUpdate finds references whose buffer was collected
 * or reports isGarbage, drops them from the registry and queues them, and syncUpdate later calls
 * clearPointer for a small batch of the queue. The blockUpdate flag lets syncUpdate do work at
 * most once per asyncUpdate, and asyncUpdate must run before any syncUpdate batch can release
 * anything, since it is the only code that queues references. deleteImmediate releases a live
 * buffer at once, and the deleted flag on each reference, set under the syncToDeleteReferences
 * lock, keeps any pointer from being released twice.
 */
package com.valrerix.enginestable.Engines.Native.Cleaner;

import com.valrerix.enginestable.Engines.Native.Base.NativeBuffer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncBufferCleaner extends BufferCleaner {

    private final List<BufferReference> bufferReferences = new ArrayList<>();
    /**
     * References waiting for syncUpdate to release their pointers, oldest first.
     */
    private final List<BufferReference> syncToDeleteReferences = new ArrayList<>(10);
    /**
     * Scratch list used within one asyncUpdate to remove queued entries from the registry; empty
     * between calls.
     */
    private final List<BufferReference> asyncToDeleteReferences = new ArrayList<>(10);
    /**
     * Set by syncUpdate when it starts and cleared by asyncUpdate, lostContext and initStatic;
     * while true, syncUpdate returns without work.
     */
    private final AtomicBoolean blockUpdate = new AtomicBoolean(false);

    public SyncBufferCleaner(CleanerListener listener) {
        super(listener);
    }

    @Override
    public void syncUpdate() {

        synchronized (blockUpdate) {
            // Runs at most once between two async updates
            if (!blockUpdate.compareAndSet(false, true))
                return;

            synchronized (syncToDeleteReferences) {
                // The flag stays set even when the queue is empty, so the next call also waits for
                // an asyncUpdate.
                if (syncToDeleteReferences.isEmpty())
                    return;

                // Deletes about one percent of the pending references per call, at least one
                int MAX_DELETE_PER_ONCE = Mathf.clampMin(1, syncToDeleteReferences.size() / 100);

                // With 250 queued references the batch is 250 / 100 = 2, so a long queue drains
                // over many calls.
                while (!syncToDeleteReferences.isEmpty() && MAX_DELETE_PER_ONCE > 0) {
                    MAX_DELETE_PER_ONCE--;

                    // Removing from index 0 releases in queue order; entries already released by
                    // deleteImmediate are dropped without a second clearPointer.
                    BufferReference reference = syncToDeleteReferences.remove(0);

                    if (reference == null)
                        continue;

                    if (!reference.deleted) {
                        reference.deleted = true;
                        if (reference.isNative)
                            listener.clearPointer(reference.pointer);
                    }

                }
            }
        }

    }

    @Override
    public void asyncUpdate() {

        synchronized (bufferReferences) {
            synchronized (syncToDeleteReferences) {
                synchronized (asyncToDeleteReferences) {

                    for (int i = 0; i < bufferReferences.size(); i++) {
                        BufferReference reference = bufferReferences.get(i);

                        if (reference == null)
                            continue;

                        // Each doomed reference goes to both lists: one feeds syncUpdate, the
                        // other removes it from the registry below.
                        if (!reference.validate()) {
                            syncToDeleteReferences.add(reference);
                            asyncToDeleteReferences.add(reference);
                            continue;
                        }

                        NativeBuffer buffer = reference.weakBuffer.get();

                        if (buffer == null || buffer.isGarbage()) {
                            syncToDeleteReferences.add(reference);
                            asyncToDeleteReferences.add(reference);
                        }
                    }

                    if (!asyncToDeleteReferences.isEmpty()) {
                        // Removed entries can no longer be found by findReference, but their
                        // pointers are only released later, when syncUpdate reaches them in the
                        // queue.
                        bufferReferences.removeAll(asyncToDeleteReferences);
                        asyncToDeleteReferences.clear();
                    }
                }
            }
        }

        // Reopens syncUpdate only after this scan, so two batches never run without a fresh scan
        // in between.
        synchronized (blockUpdate) {
            blockUpdate.set(false);
        }

    }

    @Override
    public void lostContext() {
        // Discards all queued and registered entries without releasing any pointer, then reopens
        // syncUpdate.
        synchronized (bufferReferences) {
            bufferReferences.clear();
        }
        synchronized (syncToDeleteReferences) {
            syncToDeleteReferences.clear();
        }
        synchronized (asyncToDeleteReferences) {
            asyncToDeleteReferences.clear();
        }
        synchronized (blockUpdate) {
            blockUpdate.set(false);
        }
    }

    @Override
    public void initStatic() {
        // Same reset as lostContext, done without taking any lock.
        bufferReferences.clear();
        syncToDeleteReferences.clear();
        asyncToDeleteReferences.clear();
        blockUpdate.set(false);
    }

    @Override
    public void surfaceDestroyed() {
        // Entries remain registered; only live buffers are notified through lostOGLContext.
        synchronized (bufferReferences) {
            for (int i = 0; i < bufferReferences.size(); i++) {
                BufferReference reference = bufferReferences.get(i);

                if (reference == null)
                    continue;

                if (!reference.validate())
                    continue;

                NativeBuffer buffer = reference.weakBuffer.get();

                if (buffer == null)
                    continue;

                buffer.lostOGLContext();

            }
        }
    }

    @Override
    public void addReference(BufferReference reference) {
        synchronized (bufferReferences) {
            bufferReferences.add(reference);
        }
    }

    @Override
    public BufferReference findReference(NativeBuffer buffer) {
        synchronized (bufferReferences) {
            for (int i = 0; i < bufferReferences.size(); i++) {
                BufferReference bufferReference = bufferReferences.get(i);

                if (bufferReference == null)
                    continue;

                if (!bufferReference.validate())
                    continue;

                // Identity match on a live, not yet deleted reference; null when none matches.
                if (bufferReference.get() == buffer && !bufferReference.deleted)
                    return bufferReference;
            }

            return null;
        }
    }

    @Override
    public void deleteImmediate(NativeBuffer buffer) {
        BufferReference reference = findReference(buffer);

        if (reference == null)
            return;

        // Uses the same lock syncUpdate holds while it checks and sets deleted, so the two cannot
        // both release one pointer.
        synchronized (syncToDeleteReferences) {
            if (reference.deleted)
                return;

            reference.deleted = true;
        }
        // Released right away on the caller's thread; if asyncUpdate later queues this entry,
        // syncUpdate skips it as deleted.
        if (reference.isNative)
            listener.clearPointer(reference.pointer);
    }
}
