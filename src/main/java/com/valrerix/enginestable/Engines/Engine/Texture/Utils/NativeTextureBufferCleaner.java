/*
 * Tracks NativeBuffer objects through BufferReference weak references and releases their native
 * pointers through the inherited listener. asyncUpdate moves collected or garbage-flagged buffers
 * into a sync queue and drops them from tracking. syncUpdate then releases about a hundredth of
 * that queue per call, at least one entry, and calls the listener only for references marked
 * isNative. blockUpdate allows one syncUpdate per completed asyncUpdate. On context loss, every
 * still-reachable buffer is notified through lostOGLContext before tracking is cleared.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

import com.valrerix.enginestable.Engines.Native.Base.NativeBuffer;
import com.valrerix.enginestable.Engines.Native.Cleaner.BufferCleaner;
import com.valrerix.enginestable.Engines.Native.Cleaner.BufferReference;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeTextureBufferCleaner extends BufferCleaner {
    /**
     * A synchronized list uses its wrapper as its own monitor, so the explicit synchronized blocks
     * here and the list's own calls, such as clear, share one lock.
     */
    private final List<BufferReference> bufferReferences = Collections.synchronizedList(new ArrayList<>());
    /**
     * Pending releases; asyncUpdate fills it, syncUpdate drains it, and deleteImmediate also locks
     * it.
     */
    private final List<BufferReference> syncToDeleteReferences = new ArrayList<>(10);
    private final List<BufferReference> asyncToDeleteReferences = new ArrayList<>(10);
    /**
     * syncUpdate sets it; asyncUpdate, lostContext and surfaceDestroyed clear it.
     */
    private final AtomicBoolean blockUpdate = new AtomicBoolean(false);

    public NativeTextureBufferCleaner(CleanerListener listener) {
        super(listener);
    }

    @Override
    public void syncUpdate() {
        synchronized (blockUpdate) {
            // The flag is taken even if nothing is queued, so further calls do nothing until the
            // next asyncUpdate.
            if (blockUpdate.compareAndSet(false, true)) {
                synchronized (syncToDeleteReferences) {
                    if (!syncToDeleteReferences.isEmpty()) {
                        // At least one release per call: 350 queued gives 3, and 99 queued gives
                        // 1.
                        int maxUpdated = Mathf.clampMin(1, syncToDeleteReferences.size() / 100);

                        while (!syncToDeleteReferences.isEmpty()) {
                            // Null and already-deleted entries are removed but still count toward
                            // the batch.
                            if (maxUpdated-- > 0) {
                                final BufferReference bufferReference = syncToDeleteReferences.remove(0);
                                if (bufferReference == null) {
                                    continue;
                                }
                                if (bufferReference.deleted) {
                                    continue;
                                }

                                bufferReference.deleted = true;
                                // References not flagged native are marked deleted without a
                                // listener call.
                                if (bufferReference.isNative) {
                                    listener.clearPointer(bufferReference.pointer);
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void asyncUpdate() {
        //Lock all lists before working
        synchronized (bufferReferences) {
            synchronized (asyncToDeleteReferences) {
                synchronized (syncToDeleteReferences) {
                    for (int i = 0; i < bufferReferences.size(); i++) {
                        final BufferReference bufferReference = bufferReferences.get(i);
                        if (bufferReference == null) {
                            continue;
                        }
                        if (!bufferReference.validate()) {
                            syncToDeleteReferences.add(bufferReference);
                            asyncToDeleteReferences.add(bufferReference);
                            continue;
                        }

                        final NativeBuffer buffer = bufferReference.weakBuffer.get();
                        // A buffer flagged garbage is released even while it is still reachable.
                        if (buffer == null || buffer.isGarbage()) {
                            syncToDeleteReferences.add(bufferReference);
                            asyncToDeleteReferences.add(bufferReference);
                        }
                    }
                }

                // Runs after the sync queue lock is released, while the scratch list and the
                // reference list are still held.
                if (!asyncToDeleteReferences.isEmpty()) {
                    bufferReferences.removeAll(asyncToDeleteReferences);
                    asyncToDeleteReferences.clear();
                }
            }
        }

        //Unlock
        synchronized (blockUpdate) {
            // Allows one more drain by syncUpdate.
            blockUpdate.set(false);
        }
    }

    /**
     * Notifies each still-reachable buffer through lostOGLContext, then forgets every reference
     * and queued release without calling clearPointer.
     */
    @Override
    public void lostContext() {
        synchronized (bufferReferences) {
            for (int i = 0; i < bufferReferences.size(); i++) {
                final BufferReference bufferReference = bufferReferences.get(i);
                if (bufferReference == null || bufferReference.validate() == false) {
                    continue;
                }
                NativeBuffer buffer = bufferReference.weakBuffer.get();
                if (buffer == null) {
                    continue;
                }
                buffer.lostOGLContext();
            }

            bufferReferences.clear();
        }

        synchronized (syncToDeleteReferences) {
            syncToDeleteReferences.clear();
        }

        synchronized (asyncToDeleteReferences) {
            asyncToDeleteReferences.clear();
        }

        //Unlock
        synchronized (blockUpdate) {
            blockUpdate.set(false);
        }
    }

    /**
     * Resets without the explicit locks that the other reset methods take; the synchronized
     * wrapper still guards its own clear.
     */
    @Override
    public void initStatic() {
        bufferReferences.clear();
        syncToDeleteReferences.clear();
        asyncToDeleteReferences.clear();
        blockUpdate.set(false);
    }

    /**
     * Unlike lostContext, buffers are not notified before their references are dropped.
     */
    @Override
    public void surfaceDestroyed() {
        synchronized (bufferReferences) {
            bufferReferences.clear();
        }

        synchronized (syncToDeleteReferences) {
            syncToDeleteReferences.clear();
        }

        synchronized (asyncToDeleteReferences) {
            asyncToDeleteReferences.clear();
        }

        //Unlock
        synchronized (blockUpdate) {
            blockUpdate.set(false);
        }
    }

    @Override
    public void addReference(BufferReference reference) {
        synchronized (bufferReferences) {
            bufferReferences.add(reference);
        }
    }

    /**
     * Identity match on a live reference that is not yet deleted. Returns null if the buffer was
     * never registered or was already released.
     */
    @Override
    public BufferReference findReference(NativeBuffer buffer) {
        synchronized (bufferReferences) {
            for (int i = 0; i < bufferReferences.size(); i++) {
                final BufferReference reference = bufferReferences.get(i);
                if (reference == null || reference.validate() == false || reference.get() != buffer) {
                    continue;
                }

                if (reference.deleted) {
                    continue;
                }

                return reference;
            }


            return null;
        }
    }

    /**
     * Calling it twice releases only once: the first call sets the garbage flag, so the second
     * returns at the isGarbage check.
     */
    @Override
    public void deleteImmediate(NativeBuffer buffer) {
        if (buffer.isGarbage() == false) {
            buffer.setGarbage();
            final BufferReference reference = findReference(buffer);
            if (reference != null) {
                // Holding the sync queue lock keeps this from interleaving with syncUpdate, so
                // deleted is checked and set once per reference.
                synchronized (syncToDeleteReferences) {
                    if (!reference.deleted) {
                        reference.deleted = true;
                        if (reference.isNative) {
                            listener.clearPointer(reference.pointer);
                        }
                    }
                }
            }
        }
    }
}
