/*
 * Builds a flat unit-square grid mesh in native buffers for a terrain of the given resolution:
 * positions, one height factor per vertex and triangle indices. The grid has an extra ring of
 * vertices on each side; ring vertices are pulled onto the nearest edge of the square and get
 * height factor 0, while interior ones get 1. Callers read the buffers through the getters, and
 * destroy releases them, after which the getters return null and the counts return 0.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

public class TerrainPlane {
    private NativeFloatBuffer vertices;
    private NativeFloatBuffer heightFactor;
    private NativeIntBuffer triangles;
    private int resolution;

    public TerrainPlane(int resolution){
        this.resolution = resolution;

        int hf = resolution + 2; //Added 2 to draw outside the normal terrain

        // Vertices are stored row by row as z + x * hf; resolution 4 gives hf 6 and 36 vertices.
        int verticesLength = hf * hf;
        int trianglesLength = (hf - 1) * (hf - 1) * 2 * 3;
        //2 triangles per closed square (quad) * 3 indices per triangle

        Vector3Buffer verticesBuffer = new Vector3Buffer(new NativeFloatBuffer(verticesLength * 3)); //3 floats per vertex
        NativeFloatBuffer heightFactor = new NativeFloatBuffer(verticesLength);
        NativeIntBuffer triangles = new NativeIntBuffer(trianglesLength);

        // Interior spacing is 1 / (hf - 3), that is 1 / (resolution - 1); subtracting it once
        // moves index 1 to 0 and index hf - 2 to 1. With resolution 4 the offset is 1/3, so x = 1
        // maps to 0 and x = 4 to 1.
        float offset = 1f / (((float) hf) - 3f);

        //Generate the vertices
        int vIndex = 0;
        for(int x = 0; x < hf; x++) {
            float xProg = (((float) x) / (((float) hf) - 3f)) - offset; //Local to the terrain
            for(int z = 0; z < hf; z++) {
                float zProg = (((float) z) / (((float) hf) - 3f)) - offset; //Local to the terrain

                // On the ring the offset cancels the shift, so x = 0 lands on 0 and x = hf - 1 on
                // 1 (5/3 - 1/3 - 1/3 = 1 for resolution 4), sharing a position with its inner
                // neighbour.
                if(x == 0 || z == 0 || x == hf - 1 || z == hf - 1){
                    float xOffset = 0;
                    float zOffset = 0;

                    if(x == 0) xOffset = offset + 0f;
                    else if(x == hf - 1) xOffset = 0f - offset;

                    if(z == 0) zOffset = offset + 0f;
                    else if(z == hf - 1) zOffset = 0f - offset;

                    verticesBuffer.set(vIndex, xProg + xOffset, 0f, zProg + zOffset);
                    
                    // Height factors are one float per vertex in the same order as the positions:
                    // 0 on the ring, 1 inside.
                    heightFactor.set(vIndex, 0f);
                }else {
                    verticesBuffer.set(vIndex, xProg, 0f, zProg);


                    heightFactor.set(vIndex, 1f);
                }

                vIndex++;
            }
        }

        vIndex = 0;
        
        //Generate the triangles
        for(int x = 0; x < hf; x++) {
            // First pass writes one triangle per quad, (x, z), (x, z + 1), (x + 1, z); the last
            // row and column are skipped because no x + 1 or z + 1 vertex exists there.
            for (int z = 0; z < hf; z++) {
                if(z >= hf - 1 || x >= hf - 1) continue;
                // Only quad (0, 0) can match here, since the skip above rules out x = hf - 1; its
                // three indices all point at vertex 0.
                if((x == 0 && z == 0) || (x == hf - 1 && z == hf - 1)){
                    //Degenerate triangle on the corner to prevent vertical artifacts
                    triangles.set(vIndex, 0);
                    vIndex++;
                    triangles.set(vIndex, 0);
                    vIndex++;
                    triangles.set(vIndex, 0);
                } else {
                    triangles.set(vIndex, z + x * hf);
                    vIndex++;
                    triangles.set(vIndex, z + 1 + x * hf);
                    vIndex++;
                    triangles.set(vIndex, z + (x + 1) * hf);
                }

                vIndex++;
            }
        }

        //Second triangle of each quad
        for(int x = 0; x < hf - 1; x++) {
            // Second pass appends the other half of each quad, (x + 1, z + 1), (x + 1, z), (x, z +
            // 1), after all first halves, filling indices from (hf - 1)^2 * 3 up to
            // trianglesLength.
            for (int z = 0; z < hf - 1; z++) {
                if((x == 0 && z == 0) || (x == hf - 1 && z == hf - 1)){
                    //Degenerate triangle on the corner to prevent vertical artifacts
                    triangles.set(vIndex, 0);
                    vIndex++;
                    triangles.set(vIndex, 0);
                    vIndex++;
                    triangles.set(vIndex, 0);
                } else {
                    triangles.set(vIndex, z + 1 + (x + 1) * hf);
                    vIndex++;
                    triangles.set(vIndex, z + (x + 1) * hf);
                    vIndex++;
                    triangles.set(vIndex, z + 1 + x * hf);
                }

                vIndex++;
            }
        }

        this.triangles = triangles;
        this.heightFactor = heightFactor;
        this.vertices = verticesBuffer.getBuffer();
    }

    /**
     * Frees the native buffers and nulls them, so repeated calls do nothing and the getters return
     * null afterwards.
     */
    public void destroy(){
        if(vertices != null) {
            vertices.destroy();
            vertices = null;
        }
        if(heightFactor != null) {
            heightFactor.destroy();
            heightFactor = null;
        }
        if(triangles != null) {
            triangles.destroy();
            triangles = null;
        }
    }

    public NativeFloatBuffer getVertices(){
        return vertices;
    }

    public NativeFloatBuffer getHeightFactor(){
        return heightFactor;
    }

    public NativeIntBuffer getTriangles(){
        return triangles;
    }

    /**
     * Counts come from buffer capacity: resolution 4 gives 108 floats, so 36 vertices, and 150
     * indices, so 50 triangles.
     */
    public int getVerticesCount(){
        if(vertices == null) return 0;
        return vertices.capacity() / 3;
    }

    public int getTrianglesCount(){
        if(triangles == null) return 0;
        return triangles.capacity() / 3;
    }

    /**
     * Reads three consecutive floats starting at index * 3 into output; index must be below
     * getVerticesCount and the buffers not yet destroyed.
     */
    public Vector3 getVerticeAt(int index, Vector3 output){
        index *= 3;

        output.setX(vertices.get(index + 0));
        output.setY(vertices.get(index + 1));
        output.setZ(vertices.get(index + 2));

        return output;
    }

    /**
     * Returns 1 / resolution, for example 0.25 for resolution 4.
     */
    public float getHeightmapVerticeOffset(){
        return 1f /((float) resolution);
    }

}
