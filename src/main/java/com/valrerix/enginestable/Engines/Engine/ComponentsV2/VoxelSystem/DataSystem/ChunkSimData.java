package com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.DataSystem;

/**
 * Classe de dados para simulação de construção do chunk, evitando a construção
 * real de todos os vértices, faces e UVs. Armazena apenas a contagem necessária.
 */
public class ChunkSimData {

    /**
     * Counts only, all starting at zero, filled through CubeConstructor.simulateFace.
     */
    public int verticesCount;
    public int trianglesCount;
    public int normalsCount;
    public int uvMapCount;

}
