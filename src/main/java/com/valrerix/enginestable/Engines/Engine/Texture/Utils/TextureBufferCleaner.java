/*
 * Tracks TextureInstance objects through TextureReference weak references and frees their IDs
 * through a CleanerListener once a texture is collected or marked garbage. asyncUpdate scans the
 * tracked references, queues dead ones for release and drops them from tracking. syncUpdate then
 * calls clearPointer for a small batch of the queue on each call. blockUpdate lets syncUpdate run
 * at most once between completed asyncUpdate calls, and the deleted flag keeps deleteImmediate and
 * syncUpdate from freeing the same ID twice.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextureBufferCleaner {
    public final CleanerListener listener;
    private final List<TextureReference> textureReferences = new ArrayList<>();
    /**
     * Pending frees; only asyncUpdate fills it and only syncUpdate drains it.
     */
    private final List<TextureReference> syncToDeleteReferences = new ArrayList<>(10);
    private final List<TextureReference> asyncToDeleteReferences = new ArrayList<>(10);
    private final AtomicBoolean blockUpdate = new AtomicBoolean(false);

    public TextureBufferCleaner(CleanerListener listener) {
        this.listener = listener;
    }

    public void syncUpdate() {
        synchronized (blockUpdate) {
            // Taking the flag with nothing queued still blocks later calls until asyncUpdate
            // resets it.
            if (blockUpdate.compareAndSet(false, true)) {
                synchronized (syncToDeleteReferences) {
                    if (!syncToDeleteReferences.isEmpty()) {
                        // At least one ID per call: 1,000 queued frees 10 per call, and 30 queued
                        // frees 1.
                        int maxUpdated = Mathf.clampMin(1, syncToDeleteReferences.size() / 100);

                        while (!syncToDeleteReferences.isEmpty()) {
                            // Skipped null or already-deleted entries also use up the batch,
                            // because the counter drops before the checks.
                            if (maxUpdated-- > 0) {
                                final TextureReference bufferReference = syncToDeleteReferences.remove(0);
                                if (bufferReference == null) {
                                    continue;
                                }
                                if (bufferReference.deleted) {
                                    continue;
                                }

                                bufferReference.deleted = true;
                                listener.clearPointer(bufferReference.id);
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
        synchronized (textureReferences) {
            synchronized (asyncToDeleteReferences) {
                synchronized (syncToDeleteReferences) {
                    for (int i = 0; i < textureReferences.size(); i++) {
                        final TextureReference textureReference = textureReferences.get(i);
                        if (textureReference == null) {
                            continue;
                        }
                        if (!textureReference.validate()) {
                            syncToDeleteReferences.add(textureReference);
                            asyncToDeleteReferences.add(textureReference);
                            continue;
                        }

                        final TextureInstance texture = textureReference.weakBuffer.get();
                        // Null and garbage cases are queued the same way; a garbage texture is
                        // freed even while it is still referenced.
                        if (texture == null) {
                            syncToDeleteReferences.add(textureReference);
                            asyncToDeleteReferences.add(textureReference);
                        } else if (texture.isGarbage()) {
                            syncToDeleteReferences.add(textureReference);
                            asyncToDeleteReferences.add(textureReference);
                        }
                    }
                }

                // Removes every dead reference from tracking in one pass, after the sync queue
                // lock is released.
                if (!asyncToDeleteReferences.isEmpty()) {
                    textureReferences.removeAll(asyncToDeleteReferences);
                    asyncToDeleteReferences.clear();
                }
            }
        }

        //Unlock
        synchronized (blockUpdate) {
            // Allows syncUpdate to drain again.
            blockUpdate.set(false);
        }
    }

    /**
     * Clears without locks, so it must not overlap with the other methods.
     */
    public void initStatic() {
        textureReferences.clear();
        syncToDeleteReferences.clear();
        asyncToDeleteReferences.clear();
        blockUpdate.set(false);
    }

    public void addReference(TextureReference reference) {
        synchronized (textureReferences) {
            textureReferences.add(reference);
        }
    }

    /**
     * Returns the first live, not-yet-deleted reference whose texture is the same object (==), or
     * null.
     */
    public TextureReference findReference(TextureInstance buffer) {
        synchronized (textureReferences) {
            for (int i = 0; i < textureReferences.size(); i++) {
                final TextureReference reference = textureReferences.get(i);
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
     * setGarbage is called every time, but a second call frees nothing because findReference skips
     * the now-deleted reference. A texture that was never registered is only flagged.
     */
    public void deleteImmediate(TextureInstance buffer) {
        buffer.setGarbage();
        final TextureReference reference = findReference(buffer);
        if (reference != null) {
            // Marking it deleted first makes syncUpdate skip the reference if asyncUpdate queues
            // it later.
            if (!reference.deleted) {
                reference.deleted = true;
                listener.clearPointer(reference.id);
            }
        }
    }

    public interface CleanerListener {
        void clearPointer(int id);
    }
}
