/*
 * Plain holder for three resolutions: heightmap, texture and per-chunk texture.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils;

public class TerrainResolutions {
    public int heightMap;
    public int texture;
    public int perChunkTextureResolution;
}
