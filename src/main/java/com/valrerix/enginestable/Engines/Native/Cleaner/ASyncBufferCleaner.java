/*
 * Tracks native buffers through weak references and releases the native pointer of each one whose
 * buffer has been collected or reports isGarbage, all inside asyncUpdate on the calling thread.
 * addReference registers entries, and findReference with deleteImmediate lets a live buffer be
 * released early. The deleted flag on each reference keeps a pointer from being passed to
 * clearPointer twice. surfaceDestroyed tells every live buffer its context is gone, while
 * lostContext and initStatic drop all entries without releasing anything. The bufferReferences
 * list is the lock taken by every path that reads or changes the registered entries, except
 * initStatic.
 */
package com.valrerix.enginestable.Engines.Native.Cleaner;

import com.valrerix.enginestable.Engines.Native.Base.NativeBuffer;

import java.util.ArrayList;
import java.util.List;

public class ASyncBufferCleaner extends BufferCleaner {

    /**
     * Every registered reference, guarded by its own monitor; entries leave it only in asyncUpdate
     * or when the whole list is cleared.
     */
    private final List<BufferReference> bufferReferences = new ArrayList<>();
    /**
     * Scratch list filled and emptied within one asyncUpdate call, so it holds nothing between
     * calls.
     */
    private final List<BufferReference> asyncToDeleteReferences = new ArrayList<>(10);

    public ASyncBufferCleaner(CleanerListener listener) {
        super(listener);
    }

    @Override
    public void syncUpdate() {

    }

    @Override
    public void asyncUpdate() {
        synchronized (bufferReferences) {
            synchronized (asyncToDeleteReferences) {

                for (int i = 0; i < bufferReferences.size(); i++) {
                    BufferReference reference = bufferReferences.get(i);

                    if (reference == null)
                        continue;

                    if (!reference.validate()) {
                        asyncToDeleteReferences.add(reference);
                        continue;
                    }

                    NativeBuffer buffer = reference.weakBuffer.get();

                    // Checks null again because the referent can be collected after validate
                    // returned true.
                    if (buffer == null || buffer.isGarbage()) {
                        asyncToDeleteReferences.add(reference);
                    }
                }

                if (asyncToDeleteReferences.isEmpty())
                    return;

                // Removal happens whether or not the entry is native; non-native entries are
                // simply forgotten with no clearPointer call.
                bufferReferences.removeAll(asyncToDeleteReferences);

                for (int i = 0; i < asyncToDeleteReferences.size(); i++) {
                    BufferReference reference = asyncToDeleteReferences.get(i);

                    if (reference == null)
                        continue;

                    // Skips entries that deleteImmediate already released; both paths set deleted
                    // while holding the bufferReferences lock, so each pointer reaches
                    // clearPointer at most once.
                    if (!reference.deleted) {
                        reference.deleted = true;
                        if (reference.isNative) {
                            if (ALLOW_LOG) log("async destroy buffer: " + reference.pointer);
                            listener.clearPointer(reference.pointer);
                        }
                    }
                }

                //Clear
                asyncToDeleteReferences.clear();
            }
        }

    }

    @Override
    public void lostContext() {
        // Forgets every entry without calling clearPointer; each list is locked separately, so the
        // two clears are not one atomic step.
        synchronized (bufferReferences) {
            bufferReferences.clear();
        }
        synchronized (asyncToDeleteReferences) {
            asyncToDeleteReferences.clear();
        }
    }

    @Override
    public void initStatic() {
        // Same reset as lostContext but without taking either lock.
        bufferReferences.clear();
        asyncToDeleteReferences.clear();
    }

    @Override
    public void surfaceDestroyed() {
        synchronized (bufferReferences) {
            // Entries stay registered; each live buffer is only told through lostOGLContext, and
            // collected ones are skipped.
            for (int i = 0; i < bufferReferences.size(); i++) {
                BufferReference reference = null;

                synchronized (bufferReferences) {
                    try {
                        // An exception from get is printed and the slot is skipped as if it were
                        // null.
                        reference = bufferReferences.get(i);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }

                if (reference == null)
                    continue;

                if (!reference.validate())
                    continue;

                NativeBuffer buffer = reference.weakBuffer.get();

                if (buffer == null)
                    continue;

                if (ALLOW_LOG)
                    System.out.println("Surface destroy float buffer");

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
                BufferReference bufferReference = null;

                try {
                    bufferReference = bufferReferences.get(i);
                } catch (Exception ignore) {
                }

                if (bufferReference == null)
                    continue;

                if (!bufferReference.validate())
                    continue;

                // Matches by identity, not equals, and ignores entries already marked deleted;
                // with no match the result is null.
                if (bufferReference.get() == buffer && !bufferReference.deleted)
                    return bufferReference;
            }

            return null;
        }
    }

    @Override
    public void deleteImmediate(NativeBuffer buffer) {
        // The lookup and the flag update take the lock separately; the deleted re-check under the
        // lock is what stops a second release if asyncUpdate marked the entry in between.
        BufferReference reference = findReference(buffer);

        if (reference == null)
            return;

        synchronized (bufferReferences) {
            if (reference.deleted)
                return;

            reference.deleted = true;
        }
        // clearPointer runs outside the lock on the caller's thread; non-native entries are only
        // marked.
        if (reference.isNative) {
            if (ALLOW_LOG) log("async destroy immediate buffer: " + reference.pointer);
            listener.clearPointer(reference.pointer);
        }
    }
}
