package com.valrerix.enginestable.Engines.Engine.NavMesh;

import org.recast4j.detour.MeshData;
import org.recast4j.detour.NavMeshParams;

/**
 * recast4j's NavMesh with addTileQuick, which NavData adds its freshly built tiles with (the
 * served recast4j lacks it; the project used a modified copy). Running out of the agent's tile
 * budget raises TilesLimitReachedException, which WorldNavMesh reports to the user.
 */
public class NavMesh extends org.recast4j.detour.NavMesh {
    private int addedTiles;

    public NavMesh(NavMeshParams params, int maxVertsPerPoly) {
        super(params, maxVertsPerPoly);
    }

    public long addTileQuick(MeshData data, int flags, int lastRef) {
        if (addedTiles >= getMaxTiles()) {
            throw new TilesLimitReachedException("Tiles limit reached: " + getMaxTiles());
        }
        long ref = addTile(data, flags, lastRef);
        addedTiles++;
        return ref;
    }
}
