/*
 * Carries the target buffers for one face, the running vertex index counter, the atlas size, and
 * the block's cell position and type; CubeConstructor's face methods read these fields and append
 * to the buffers.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.VertexSystem;

import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector2Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;

public class FaceCreationData {
    public Vector3Buffer vertices;
    public Vector3Buffer normals;
    public Point3Buffer triangles;
    public Vector2Buffer uvMap;

    public int verticesAdded;
    public int atlasSideCount;

    public int x, y , z;
    public int blockType;
}
