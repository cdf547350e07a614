/*
 * Holds a mesh's triangle indices cut into Parts and records the chunk size used for the cut, so
 * isValideCHunkSize can later tell whether stored data matches the current trianglePerChunck.
 * split from an int array copies it into chunk-sized Parts. split from a native buffer wraps the
 * whole buffer in one Part without cutting it. Both overloads clear any earlier Parts first.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Indices implements Serializable {
    public final int trianglePerChunck = 0x02000000; // 33554432 triangles / 100663296 indices
    @Expose
    public List<Part> parts;
    @Expose
    public int createdWithChunkSise;

    public Indices() {
        this.parts = new LinkedList<>();
        createdWithChunkSise = 0;
    }

    public boolean isValideCHunkSize() {
        return createdWithChunkSise == trianglePerChunck;
    }

    public void invalidateBuffers() {
        for (Part part : getParts()) {
            part.invalidateBuffers();
        }
    }

    public void split(int[] indices) {
        this.createdWithChunkSise = trianglePerChunck;
        getParts().clear();

        int chunkIndicesSize = trianglePerChunck + (trianglePerChunck * 2);

        // Each step copies at most one chunk and the last Part takes the remainder; for example,
        // 100663300 indices give one full Part and one Part of 4. An empty array gives no Parts.
        for (int i = 0; i < indices.length; i += chunkIndicesSize) {
            addPart(new Part(Arrays.copyOfRange(indices, i, Math.min(indices.length, i + chunkIndicesSize))));
        }
    }

    public void split(NativeIntBuffer indices) {
        this.createdWithChunkSise = trianglePerChunck;
        getParts().clear();

        addPart(new Part(indices));
    }

    public void addPart(Part part) {
        getParts().add(part);
    }

    /**
     * Recreates the list when parts is null, so callers never get null back. The other methods all
     * reach the list through here.
     */
    public List<Part> getParts() {
        if (parts == null) {
            parts = new LinkedList<>();
        }

        return parts;
    }
}
