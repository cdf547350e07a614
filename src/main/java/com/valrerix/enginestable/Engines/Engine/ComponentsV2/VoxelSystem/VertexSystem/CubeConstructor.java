/*
 * Appends the geometry of one unit cube face per call to buffers shared through a
 * FaceCreationData, so successive calls for neighbouring faces extend one mesh. Each make method
 * writes four corners through addVertice, which returns running indices, then two index triangles,
 * four equal normals and four atlas UVs placed by determineBlockLocation. Corners, normals and UVs
 * are written in matching order, so entry n of each buffer belongs to vertex n. simulateFace
 * advances counters by the same amounts without writing any data.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem.ChunkSimData;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer;

public class CubeConstructor {

    /**
     * Adds exactly what each make method writes: four vertices, four normals, four UVs and two
     * triangles. Running it once per face gives the totals the make methods will later produce for
     * the same faces.
     */
    public static void simulateFace(ChunkSimData data){
        data.verticesCount +=4;
        data.normalsCount +=4;
        data.trianglesCount +=2;
        data.uvMapCount +=4;
    }

    /**
     * Builds the face in the plane x+1 with outward normal +X. Its corners span y and z from 0 to
     * 1 relative to the block cell in data.
     */
    public static void makeLeftFace(FaceCreationData data) { //Right
        int bottomLeft = addVertice(data.x+1, data.y+0, data.z+0, data);
        int bottomRight = addVertice(data.x+1, data.y+0, data.z+1, data);
        int topRight = addVertice(data.x+1, data.y+1, data.z+1, data);
        int topLeft = addVertice(data.x+1, data.y+1, data.z+0, data);

        // Both triangles wind counter-clockwise seen from +X. For the first, (bottomRight −
        // topRight) × (bottomLeft − topRight) = (0,−1,0) × (0,−1,−1) = (1,0,0), which matches the
        // normal below. Every make method here keeps the same match between winding and normal.
        data.triangles.put(topRight, bottomRight, bottomLeft);
        data.triangles.put(bottomLeft, topLeft, topRight);

        // One normal is written per corner, in the same count as the corners, so normal n pairs
        // with vertex n.
        data.normals.put(1,0,0);
        data.normals.put(1,0,0);
        data.normals.put(1,0,0);
        data.normals.put(1,0,0);

        Vector2 blockLocation = determineBlockLocation(data.blockType, data.atlasSideCount);
        // u and v are the width and height of one atlas tile in UV space. With atlasSideCount 8
        // both are 0.125, and a tile at column 3, row 5 starts at (0.375, 0.625).
        float u = 1.0f / data.atlasSideCount;
        float v = 1.0f / data.atlasSideCount;
        float mappedX = blockLocation.getX() / data.atlasSideCount;
        float mappedY = blockLocation.getY() / data.atlasSideCount;

        // The UVs follow the corner order above, so the two corners at y+0 take mappedY + v and
        // the two at y+1 take mappedY.
        data.uvMap.put(mappedX, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY);
        data.uvMap.put(mappedX, mappedY);
    }

    /**
     * Builds the face in the plane x+0 with normal −X, with corners spanning y and z.
     */
    public static void makeRightFace(FaceCreationData data) { //Left
        int topLeft = addVertice(data.x+0, data.y+0, data.z+0, data);
        int topRight = addVertice(data.x+0, data.y+0, data.z+1, data);
        int bottomRight = addVertice(data.x+0, data.y+1, data.z+1, data);
        int bottomLeft = addVertice(data.x+0, data.y+1, data.z+0, data);

        data.triangles.put(topLeft, topRight, bottomRight);
        data.triangles.put(bottomRight, bottomLeft, topLeft);

        data.normals.put(-1,0,0);
        data.normals.put(-1,0,0);
        data.normals.put(-1,0,0);
        data.normals.put(-1,0,0);


        Vector2 blockLocation = determineBlockLocation(data.blockType, data.atlasSideCount);

        float u = 1.0f / data.atlasSideCount;
        float v = 1.0f / data.atlasSideCount;
        float mappedX = blockLocation.getX() / data.atlasSideCount;
        float mappedY = blockLocation.getY() / data.atlasSideCount;

        data.uvMap.put(mappedX, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY);
        data.uvMap.put(mappedX, mappedY);

    }

    /**
     * Builds the face in the plane y+0 with normal −Y. Here V follows z: the two corners at z+0
     * take mappedY + v.
     */
    public static void makeBottomFace(FaceCreationData data) {
        // vertices
        int bottomLeft = addVertice(data.x+0, data.y+0, data.z+0, data);
        int bottomRight = addVertice(data.x+1, data.y+0, data.z+0, data);
        int topRight = addVertice(data.x+1, data.y+0, data.z+1, data);
        int topLeft = addVertice(data.x+0, data.y+0, data.z+1, data);

        data.triangles.put(bottomLeft, bottomRight, topRight);
        data.triangles.put(topRight, topLeft, bottomLeft);

        data.normals.put(0,-1,0);
        data.normals.put(0,-1,0);
        data.normals.put(0,-1,0);
        data.normals.put(0,-1,0);

        Vector2 blockLocation = determineBlockLocation(data.blockType, data.atlasSideCount);

        float u = 1.0f / data.atlasSideCount;
        float v = 1.0f / data.atlasSideCount;
        float mappedX = blockLocation.getX() / data.atlasSideCount;
        float mappedY = blockLocation.getY() / data.atlasSideCount;

        data.uvMap.put(mappedX, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY);
        data.uvMap.put(mappedX, mappedY);
    }

    /**
     * Builds the face in the plane y+1 with normal +Y. The first triangle starts from topRight so
     * that the winding is counter-clockwise seen from above.
     */
    public static void makeTopFace(FaceCreationData data) {
        int bottomLeft = addVertice(data.x+0, data.y+1, data.z+0, data);
        int bottomRight = addVertice(data.x+1, data.y+1, data.z+0, data);
        int topRight = addVertice(data.x+1, data.y+1, data.z+1, data);
        int topLeft = addVertice(data.x+0, data.y+1, data.z+1, data);

        data.triangles.put(topRight, bottomRight, bottomLeft);
        data.triangles.put(bottomLeft, topLeft, topRight);

        data.normals.put(0,1,0);
        data.normals.put(0,1,0);
        data.normals.put(0,1,0);
        data.normals.put(0,1,0);

        Vector2 blockLocation = determineBlockLocation(data.blockType, data.atlasSideCount);

        float u = 1.0f / data.atlasSideCount;
        float v = 1.0f / data.atlasSideCount;
        float mappedX = blockLocation.getX() / data.atlasSideCount;
        float mappedY = blockLocation.getY() / data.atlasSideCount;

        data.uvMap.put(mappedX, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY);
        data.uvMap.put(mappedX, mappedY);

    }

    /**
     * Builds the face in the plane z+1 with normal +Z, with corners spanning x and y.
     */
    public static void makeFrontFace(FaceCreationData data) { //Back
        int bottomLeft = addVertice(data.x+0, data.y+0, data.z+1, data);
        int bottomRight = addVertice(data.x+1, data.y+0, data.z+1, data);
        int topRight = addVertice(data.x+1, data.y+1, data.z+1, data);
        int topLeft = addVertice(data.x+0, data.y+1, data.z+1, data);

        data.triangles.put(bottomLeft, bottomRight, topRight);
        data.triangles.put(topRight, topLeft, bottomLeft);

        data.normals.put(0,0,1);
        data.normals.put(0,0,1);
        data.normals.put(0,0,1);
        data.normals.put(0,0,1);

        Vector2 blockLocation = determineBlockLocation(data.blockType, data.atlasSideCount);

        float u = 1.0f / data.atlasSideCount;
        float v = 1.0f / data.atlasSideCount;
        float mappedX = blockLocation.getX() / data.atlasSideCount;
        float mappedY = blockLocation.getY() / data.atlasSideCount;

        data.uvMap.put(mappedX, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY);
        data.uvMap.put(mappedX, mappedY);
    }

    /**
     * Builds the face in the plane z+0 with normal −Z. Its triangles list the same corners as
     * makeFrontFace's in reverse order, so they wind counter-clockwise seen from −Z.
     */
    public static void makeBackFace(FaceCreationData data) { //Front
        int bottomLeft = addVertice(data.x+0, data.y+0, data.z+0, data);
        int bottomRight = addVertice(data.x+1, data.y+0, data.z+0, data);
        int topRight = addVertice(data.x+1, data.y+1, data.z+0, data);
        int topLeft = addVertice(data.x+0, data.y+1, data.z+0, data);

        data.triangles.put(topRight, bottomRight, bottomLeft);
        data.triangles.put(bottomLeft, topLeft, topRight);

        data.normals.put(0,0,-1);
        data.normals.put(0,0,-1);
        data.normals.put(0,0,-1);
        data.normals.put(0,0,-1);

        Vector2 blockLocation = determineBlockLocation(data.blockType, data.atlasSideCount);


        float u = 1.0f / data.atlasSideCount;
        float v = 1.0f / data.atlasSideCount;
        float mappedX = blockLocation.getX() / data.atlasSideCount;
        float mappedY = blockLocation.getY() / data.atlasSideCount;

        data.uvMap.put(mappedX, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY + v);
        data.uvMap.put(mappedX + u, mappedY);
        data.uvMap.put(mappedX, mappedY);

    }

    /**
     * Writes one position and returns its index across the whole vertex buffer, which the
     * triangles refer to. verticesAdded must enter equal to the number of vertices already in
     * data.vertices: with 8 stored and verticesAdded 8, a face gets indices 8 to 11.
     */
    private static int addVertice(int x, int y, int z, FaceCreationData data) {
        data.vertices.put(x, y, z);

        data.verticesAdded++;
        return data.verticesAdded - 1;
    }






    /**
     * Turns a block type into a tile column and row in an atlas atlasSize tiles wide. Example with
     * atlasSize 4 and blockType 6: a = 1.25, b = 1, c = 0.25, x = 1, y = 3 - 1 = 2. The face
     * then maps from UV (0.25, 0.5). A larger b gives a smaller y.
     */
    private static Vector2 determineBlockLocation(float blockType, float atlasSize) {
        // For blockType 1, a, b and c are all 0, which gives column 0 and row atlasSize − 1. The
        // (int) casts truncate toward zero, so blockType 0 with atlasSize 4 gives a = −0.25, b =
        // 0, c = −0.25 and x = −1.
        float a = (blockType - 1) / atlasSize;
        float b = (int) a;
        float c = a - b;

        float x = (int) (c * atlasSize);
        float y = (int) (atlasSize - b) - 1;

        return new Vector2(x, y);
    }
}
