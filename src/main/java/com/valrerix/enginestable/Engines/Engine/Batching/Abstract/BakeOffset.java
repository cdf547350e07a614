/*
 * Holds, for one renderer in a merged bake, where each mesh attribute starts in the combined
 * buffers and how large that attribute's source buffer was. VertexBatching sets these fields in
 * its first pass. When it later writes positions and normals, it reads back firstVertice and
 * firstNormal as base indices. The shown bake reads no other field of this class.
 */
package com.valrerix.enginestable.Engines.Engine.Batching.Abstract;

public class BakeOffset {
    //Positions
    int firstVertice, firstNormal, firstTriangle, firstUv, firstTangent, firstBiTangent;

    //Tamanhos
    int verticesCount, normalsCount, trianglesCount, uvsCount, tangentsCount, biTangentsCount;

    /**
     * Offsets are float indices into the merged buffers. For example, after a renderer with 9
     * position floats, the next renderer gets firstVertice, firstNormal, firstTangent and
     * firstBiTangent of 9, but firstUv of 9 / 3 * 2 = 6.
     */
    public int getFirstVertice() {
        return firstVertice;
    }

    public void setFirstVertice(int firstVertice) {
        this.firstVertice = firstVertice;
    }

    public int getFirstNormal() {
        return firstNormal;
    }

    public void setFirstNormal(int firstNormal) {
        this.firstNormal = firstNormal;
    }

    public int getFirstTriangle() {
        return firstTriangle;
    }

    public void setFirstTriangle(int firstTriangle) {
        this.firstTriangle = firstTriangle;
    }

    public int getFirstUv() {
        return firstUv;
    }

    public void setFirstUv(int firstUv) {
        this.firstUv = firstUv;
    }

    public int getFirstTangent() {
        return firstTangent;
    }

    public void setFirstTangent(int firstTangent) {
        this.firstTangent = firstTangent;
    }

    public int getFirstBiTangent() {
        return firstBiTangent;
    }

    public void setFirstBiTangent(int firstBiTangent) {
        this.firstBiTangent = firstBiTangent;
    }

    /**
     * A count of -1 means the renderer's Vertex had no buffer for that attribute, and the matching
     * first* value then stays 0. Otherwise the count is that buffer's capacity: floats for float
     * attributes, index entries for triangles.
     */
    public int getVerticesCount() {
        return verticesCount;
    }

    public void setVerticesCount(int verticesCount) {
        this.verticesCount = verticesCount;
    }

    public int getNormalsCount() {
        return normalsCount;
    }

    public void setNormalsCount(int normalsCount) {
        this.normalsCount = normalsCount;
    }

    public int getTrianglesCount() {
        return trianglesCount;
    }

    public void setTrianglesCount(int trianglesCount) {
        this.trianglesCount = trianglesCount;
    }

    public int getUvsCount() {
        return uvsCount;
    }

    public void setUvsCount(int uvsCount) {
        this.uvsCount = uvsCount;
    }

    public int getTangentsCount() {
        return tangentsCount;
    }

    public void setTangentsCount(int tangentsCount) {
        this.tangentsCount = tangentsCount;
    }

    public int getBiTangentsCount() {
        return biTangentsCount;
    }

    public void setBiTangentsCount(int biTangentsCount) {
        this.biTangentsCount = biTangentsCount;
    }

}
