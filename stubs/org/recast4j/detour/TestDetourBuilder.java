/*
 * Stand-in for the tile builder of recast4j's test sources (not served): rasterises one tile of
 * the geometry with the served RecastBuilder and turns its polygon mesh into Detour tile data.
 */
package org.recast4j.detour;

import org.recast4j.recast.PolyMesh;
import org.recast4j.recast.PolyMeshDetail;
import org.recast4j.recast.RecastBuilder;
import org.recast4j.recast.RecastBuilderConfig;
import org.recast4j.recast.geom.InputGeomProvider;

public class TestDetourBuilder extends DetourBuilder {

    /**
     * Returns null when the tile holds no walkable polygon. Every polygon gets the walk flag (1);
     * with applyRecastDemoFlags the ground area is also set on every polygon.
     */
    public MeshData build(InputGeomProvider geom, RecastBuilderConfig bcfg, float agentHeight, float agentRadius, float agentMaxClimb, int x, int y, boolean applyRecastDemoFlags) {
        RecastBuilder.RecastBuilderResult result = new RecastBuilder().build(geom, bcfg);
        PolyMesh mesh = result.getMesh();
        if (mesh == null || mesh.npolys == 0) return null;
        for (int i = 0; i < mesh.npolys; i++) {
            mesh.flags[i] = 1;
            if (applyRecastDemoFlags) mesh.areas[i] = SampleAreaModifications.SAMPLE_POLYAREA_TYPE_GROUND;
        }
        PolyMeshDetail detail = result.getMeshDetail();
        NavMeshDataCreateParams params = new NavMeshDataCreateParams();
        params.verts = mesh.verts;
        params.vertCount = mesh.nverts;
        params.polys = mesh.polys;
        params.polyAreas = mesh.areas;
        params.polyFlags = mesh.flags;
        params.polyCount = mesh.npolys;
        params.nvp = mesh.nvp;
        if (detail != null) {
            params.detailMeshes = detail.meshes;
            params.detailVerts = detail.verts;
            params.detailVertsCount = detail.nverts;
            params.detailTris = detail.tris;
            params.detailTriCount = detail.ntris;
        }
        params.walkableHeight = agentHeight;
        params.walkableRadius = agentRadius;
        params.walkableClimb = agentMaxClimb;
        params.bmin = mesh.bmin;
        params.bmax = mesh.bmax;
        params.cs = bcfg.cfg.cs;
        params.ch = bcfg.cfg.ch;
        params.buildBvTree = true;
        params.tileX = x;
        params.tileZ = y;
        return build(params, x, y);
    }
}
