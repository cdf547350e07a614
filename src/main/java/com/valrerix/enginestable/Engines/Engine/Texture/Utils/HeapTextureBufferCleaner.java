/*
 * Tracks heap textures by weak reference and frees their texture IDs through a CleanerListener
 * once a texture object is collected or marked garbage. The work is split in two. asyncUpdate
 * scans the tracked list, moves dead references into a sync queue and drops them from tracking.
 * syncUpdate then drains that queue in small batches, calling clearPointer for each entry.
 * blockUpdate links the two so that syncUpdate runs at most once between completed asyncUpdate
 * calls, and the deleted flag on each reference keeps deleteImmediate and syncUpdate from clearing
 * the same ID twice.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

import com.valrerix.enginestable.Engines.Engine.Texture.Data.HeapTexture;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeapTextureBufferCleaner {
    private final CleanerListener listener;
    /**
     * Live references, guarded by their own monitor in every method except initStatic.
     */
    private final List<HeapTextureReference> HeapTextureReferences = new ArrayList<>();
    /**
     * Queue of references whose IDs still need clearPointer; asyncUpdate fills it and syncUpdate
     * drains it.
     */
    private final List<HeapTextureReference> syncToDeleteReferences = new ArrayList<>(10);
    /**
     * Scratch list used only inside asyncUpdate, so dead entries can be removed in one removeAll
     * pass.
     */
    private final List<HeapTextureReference> asyncToDeleteReferences = new ArrayList<>(10);
    /**
     * syncUpdate sets it; asyncUpdate, lostContext and surfaceDestroyed reset it. While it is
     * true, syncUpdate does nothing.
     */
    private final AtomicBoolean blockUpdate = new AtomicBoolean(false);

    public HeapTextureBufferCleaner(CleanerListener listener) {
        this.listener = listener;
    }

    public void syncUpdate() {
        synchronized (blockUpdate) {
            // Claims the flag even when the queue turns out to be empty, so later syncUpdate calls
            // are skipped until asyncUpdate resets it.
            if (blockUpdate.compareAndSet(false, true)) {
                synchronized (syncToDeleteReferences) {
                    if (!syncToDeleteReferences.isEmpty()) {
                        // The batch size is a hundredth of the queue, but at least one: 250 queued
                        // gives 2 per call, and 40 queued gives 1.
                        int maxUpdated = Mathf.clampMin(1, syncToDeleteReferences.size() / 100);

                        while (!syncToDeleteReferences.isEmpty()) {
                            // The counter drops before null or already-deleted entries are
                            // skipped, so those entries still use up the batch.
                            if (maxUpdated-- > 0) {
                                final HeapTextureReference textureReference = syncToDeleteReferences.remove(0);
                                if (textureReference == null) {
                                    continue;
                                }
                                // Entries already freed by deleteImmediate are dropped without a
                                // second clearPointer.
                                if (textureReference.deleted) {
                                    continue;
                                }

                                textureReference.deleted = true;
                                listener.clearPointer(textureReference.textureID);
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void asyncUpdate() {
        //Lock all lists before working
        synchronized (HeapTextureReferences) {
            synchronized (syncToDeleteReferences) {
                synchronized (asyncToDeleteReferences) {
                    for (int i = 0; i < HeapTextureReferences.size(); i++) {
                        final HeapTextureReference textureReference = HeapTextureReferences.get(i);
                        if (textureReference == null) {
                            continue;
                        }
                        // A cleared weak reference means the texture was collected, so only its ID
                        // is left to free.
                        if (!textureReference.validate()) {
                            syncToDeleteReferences.add(textureReference);
                            asyncToDeleteReferences.add(textureReference);
                            continue;
                        }

                        final HeapTexture texture = textureReference.weakBuffer.get();
                        // Reads the referent again because it may have been collected since
                        // validate. A texture flagged garbage is freed even while it is still
                        // reachable.
                        if (texture == null || texture.isGarbage()) {
                            syncToDeleteReferences.add(textureReference);
                            asyncToDeleteReferences.add(textureReference);
                        }
                    }

                    if (!asyncToDeleteReferences.isEmpty()) {
                        HeapTextureReferences.removeAll(asyncToDeleteReferences);
                        asyncToDeleteReferences.clear();
                    }
                }
            }
        }

        //Unlock
        synchronized (blockUpdate) {
            // Re-enables syncUpdate, so a drain happens only after a fresh scan.
            blockUpdate.set(false);
        }
    }

    /**
     * Clears without locking, so it must not run at the same time as the other methods.
     */
    public void initStatic() {
        HeapTextureReferences.clear();
        syncToDeleteReferences.clear();
        asyncToDeleteReferences.clear();
        blockUpdate.set(false);
    }

    /**
     * Forgets every reference and queued ID without calling clearPointer for any of them.
     */
    public void lostContext() {
        synchronized (HeapTextureReferences) {
            HeapTextureReferences.clear();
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
     * Performs the same reset as lostContext.
     */
    public void surfaceDestroyed() {
        synchronized (HeapTextureReferences) {
            HeapTextureReferences.clear();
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

    public void addReference(HeapTextureReference reference) {
        synchronized (HeapTextureReferences) {
            HeapTextureReferences.add(reference);
        }
    }

    /**
     * Matches by identity (==) and skips references whose texture is gone or whose ID was already
     * freed. Returns the first match, or null.
     */
    public HeapTextureReference findReference(HeapTexture texture) {
        synchronized (HeapTextureReferences) {
            for (int i = 0; i < HeapTextureReferences.size(); i++) {
                final HeapTextureReference reference = HeapTextureReferences.get(i);
                if (reference == null || !reference.validate() || reference.get() != texture) {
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
     * Does nothing for a texture already marked garbage, so calling it twice frees the ID once. A
     * texture that was never registered is marked garbage, but nothing is cleared.
     */
    public void deleteImmediate(HeapTexture texture) {
        if (!texture.isGarbage()) {
            texture.setGarbage(true);
            final HeapTextureReference reference = findReference(texture);
            if (reference != null) {
                // Setting deleted here makes syncUpdate skip the reference if asyncUpdate queues
                // it later.
                if (!reference.deleted) {
                    reference.deleted = true;
                    listener.clearPointer(reference.textureID);
                }
            }
        }
    }

    public interface CleanerListener {
        void clearPointer(int pointer);
    }
}
