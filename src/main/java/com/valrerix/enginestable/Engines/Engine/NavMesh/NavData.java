/*
 * Turns a set of triangle meshes into a tiled Detour navigation mesh for one agent's settings. It
 * also draws that mesh as a debug overlay and answers path queries over it. Callers fill the three
 * parallel lists with one vertex buffer, one index buffer and one matrix per mesh, then call
 * regenerate. regenerate builds every tile into a new NavMesh, publishes it through the volatile
 * field and rebuilds the gizmo from its polygons. findPath reads only the published mesh and
 * returns null until a first build has succeeded.
 */
package com.valrerix.enginestable.Engines.Engine.NavMesh;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

import java.util.ArrayList;
import java.util.List;

import org.recast4j.detour.DetourCommon;
import org.recast4j.detour.FindNearestPolyResult;
import org.recast4j.detour.MeshData;
import org.recast4j.detour.MeshTile;
import org.recast4j.detour.NavMeshQuery;
import org.recast4j.detour.Poly;
import org.recast4j.detour.QueryFilter;
import org.recast4j.detour.Result;
import org.recast4j.detour.SampleAreaModifications;
import org.recast4j.detour.StraightPathItem;
import org.recast4j.detour.TestDetourBuilder;
import org.recast4j.detour.io.NavMeshSetHeader;
import org.recast4j.recast.Recast;
import org.recast4j.recast.RecastBuilderConfig;
import org.recast4j.recast.RecastConfig;
import org.recast4j.recast.RecastConstants;
import org.recast4j.recast.geom.InputGeomProvider;
import org.recast4j.recast.geom.NativeBufferSingleTrimeshInputGeomProvider;

public class NavData {

    /**
     * Written only by regenerate after a build finishes and never set back to null, so a reader
     * that has seen it non-null can keep using it.
     */
    private volatile NavMesh navMesh;

    /**
     * Entry k of vertices, indices and matrizes describes the same mesh; regenerate requires the
     * first two to have the same length and matrizes to be at least as long.
     */
    public final List<NativeFloatBuffer> vertices = new ArrayList<>();
    public final List<NativeIntBuffer> indices = new ArrayList<>();
    public final List<MatrixReference> matrizes = new ArrayList<>();

    /**
     * Overlay geometry, rebuilt by createGizmo from the published navMesh and emptied by
     * deleteGizmo.
     */
    private final Vertex gizmo = new Vertex();

    public NavAgent navAgent;

    public NavData(NavAgent navAgent) {
        this.navAgent = navAgent;
    }

    public NavMesh getNavMesh() {
        return navMesh;
    }

    /**
     * Rebuilds navMesh from scratch from the current lists. TilesLimitReachedException is
     * rethrown. Any other Exception or Error is printed and swallowed. The new mesh is built aside
     * and replaces navMesh once all its tiles are in, so findPath (on the path-finding thread)
     * never queries a mesh being filled, and after such a failure the previous navMesh stays.
     */
    public void regenerate() {
        // With no meshes the overlay is cleared and nothing is built, leaving navMesh as it was.
        if(vertices.isEmpty() == true){
            deleteGizmo();
            return;
        }
        // These checks sit outside the try, so a mismatch reaches the caller as
        // IllegalArgumentException instead of being printed; 3 vertex buffers, 3 index buffers and
        // 2 matrices fail the second check.
        if (vertices.size() != indices.size()) {
            throw new IllegalArgumentException("Invalid lists " + vertices.size() + " | " + indices.size() + " | " + matrizes.size());
        }
        if (vertices.size() > matrizes.size()) {
            throw new IllegalArgumentException("Invalid lists " + vertices.size() + " | " + indices.size() + " | " + matrizes.size());
        }

        try {

            InputGeomProvider prov = new NativeBufferSingleTrimeshInputGeomProvider(vertices, indices, matrizes);
            NavMeshSetHeader header = new NavMeshSetHeader();

            // Packs four characters into one int, one byte each from the highest byte down.
            header.magic = 'M'<<24 | 'S'<<16 | 'E'<<8 | 'T';
            header.version = 1;

            DetourCommon.vCopy(header.params.orig, prov.getMeshBoundsMin());
            // tileSize counts cells, so a tile's world width is cells times cell size: 32 cells of
            // 0.3 give 9.6 units.
            header.params.tileWidth = navAgent.tileSize*navAgent.cellSize;
            header.params.tileHeight = navAgent.tileSize*navAgent.cellSize;

            //Tiles
            header.params.maxTiles = navAgent.maxTiles;
            header.params.maxPolys = navAgent.getMaxPolysPerTile();
            header.numTiles = 0;

            NavMesh navMesh = new NavMesh(header.params, navAgent.getVertsPerPoly());

            // The same tileSize is used on both horizontal axes, and the tile border is derived
            // from the agent radius and cell size.
            RecastConfig rcConfig = new RecastConfig(
                    true,
                    navAgent.tileSize,
                    navAgent.tileSize,
                    RecastConfig.calcBorder(navAgent.agentRadius,navAgent.cellSize),
                    RecastConstants.PartitionType.WATERSHED,
                    navAgent.cellSize,
                    navAgent.cellHeight,
                    navAgent.agentMaxSlope,
                    true,
                    true,
                    true,
                    navAgent.agentHeight,
                    navAgent.agentRadius,
                    navAgent.agentMaxClimb,
                    navAgent.getRegionMinArea(),
                    navAgent.getRegionMergeArea(),
                    navAgent.edgeMaxLen,
                    navAgent.edgeMaxError,
                    navAgent.getVertsPerPoly(),
                    true,
                    navAgent.detailSampleDist,
                    navAgent.detailSampleMaxError,
                    SampleAreaModifications.SAMPLE_AREAMOD_GROUND
            );

            TestDetourBuilder b = new TestDetourBuilder();
            float bmin[] = prov.getMeshBoundsMin();
            float bmax[] = prov.getMeshBoundsMax();

            // t[0] and t[1] are the tile counts along the two horizontal axes needed to cover the
            // bounds in steps of tileSize cells; 200 cells of width with tileSize 64 need 4 tiles.
            int [] t = Recast.calcTileCount(bmin, bmax, navAgent.cellSize, navAgent.tileSize, navAgent.tileSize);

            int tw = t[0];
            int th = t[1];

            for (int x = 0; x < tw; ++x) {
                for (int y = 0; y < th; ++y) {
                    MeshData data = b.build(prov, new RecastBuilderConfig(rcConfig, bmin,bmax, x, y), navAgent.agentHeight, navAgent.agentRadius,navAgent.agentMaxClimb, x, y, false);
                    // Tiles for which the builder returns null are left out of the mesh.
                    if(data != null){
                        //Adding to navmesh
                        navMesh.addTileQuick(data, 0, 0);
                    }
                }
            }

            // Publishing comes before createGizmo because createGizmo reads the tiles through this
            // field.
            this.navMesh = navMesh;
            createGizmo();

        }catch (TilesLimitReachedException t){
            throw t;
        }catch (Exception | Error e){
            e.printStackTrace();
        }
    }

    /**
     * Makes two passes over the same tiles: the first sizes the buffer at three floats per polygon
     * vertex slot, and the second fills it, so the allocation matches exactly. Two polygons of
     * three slots each give 18 floats and 6 indices.
     */
    private void createGizmo() {
        int total = 0;

        for(int i = 0; i < navMesh.getTileCount(); i ++) {
            MeshData data = navMesh.getTile(i).data;

            for(int c = 0; c < data.polys.length; c ++){
                total += data.polys[c].verts.length*3;
            }

        }

        NativeFloatBuffer verts = new NativeFloatBuffer(total);
        verts.position(0);
        for(int i = 0; i < navMesh.getTileCount(); i ++) {
            MeshData data = navMesh.getTile(i).data;

            for(Poly p : data.polys){
                 for(int c : p.verts){
                    verts.put(data.verts[c*3]);
                    // Raises each vertex slightly so the overlay is drawn just above the surface
                    // it was built from.
                    verts.put(data.verts[c*3+1]+0.015f);
                    verts.put(data.verts[c*3+2]);
                }

            }

        }

        // One index per emitted vertex, numbered in emission order, so triangle n uses vertices
        // 3n, 3n+1 and 3n+2.
        NativeIntBuffer indices = new NativeIntBuffer(total / 3);

        for(int i = 0; i < indices.capacity(); i ++){
            indices.set(i, i);
        }

        // put has moved the vertex buffer's position to its end; rewinding lets the gizmo read
        // from the first float.
        verts.position(0);
        indices.position(0);

        gizmo.setVertices(verts);
        gizmo.setTriangles(indices);

    }

    private void deleteGizmo(){
        gizmo.setVertices((NativeFloatBuffer) null);
        gizmo.setTriangles((NativeIntBuffer) null);
    }

    /**
     * Snaps both points to their nearest polygons, searches the polygon corridor between them,
     * then turns it into corner points. Returns null when no mesh is published yet or either
     * search step fails.
     */
    public Path findPath(Vector3 start, Vector3 end, float searchExtents) {

        if (navMesh == null) {
            return null;
        }

        // A fresh query object is made on each call, so concurrent calls share none.
        NavMeshQuery navmeshQuery = new NavMeshQuery(navMesh);
        // Accepts every polygon and gives every step its length.
        QueryFilter queryFilter = new QueryFilter() {

            @Override
            public boolean passFilter(long ref, MeshTile tile, Poly poly) {
                return true;
            }

            @Override
            public float getCost(float[] pa, float[] pb, long prevRef, MeshTile prevTile, Poly prevPoly, long curRef, MeshTile curTile, Poly curPoly, long nextRef, MeshTile nextTile, Poly nextPoly) {
                return DetourCommon.vDist(pa, pb);
            }
        };

        float startPosi[] = start.toArray();
        float endPosi[] = end.toArray();

        // searchExtents is the full box size and the query takes half-sizes: 2.0 searches 1.0
        // either way on each axis.
        float extents[] = new float[]{searchExtents/2.0f,searchExtents/2.0f,searchExtents/2.0f};

        Result<FindNearestPolyResult> startFnpr = navmeshQuery.findNearestPoly(startPosi, extents, queryFilter);
        Result<FindNearestPolyResult> endFnpr = navmeshQuery.findNearestPoly(endPosi, extents, queryFilter);

        FindNearestPolyResult startNearestRef = startFnpr.result;
        FindNearestPolyResult endNearestRef = endFnpr.result;
        Result<List<Long>> result = navmeshQuery.findPath(startNearestRef.getNearestRef(),endNearestRef.getNearestRef(), startNearestRef.getNearestPos(),endNearestRef.getNearestPos(), queryFilter);

        if(result.succeeded()) {
            List<Long> path = result.result;

            // The number of corner points is capped at one more than the polygon count.
            Result<List<StraightPathItem>> straightPath = navmeshQuery.findStraightPath(startPosi, endPosi, path, path.size() + 1, 0x01);

            if(straightPath.succeeded()) {
                List<StraightPathItem> straightPaths = straightPath.result;

                Path p = new Path();

                for(StraightPathItem straightPathItem : straightPaths) {
                    p.appendPoint(new Vector3(straightPathItem.getPos()));
                }

                return p;
            }
        }

        return null;

    }

    public Vertex getGizmo() {
        return gizmo;
    }
}
