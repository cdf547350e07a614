/*
 * Marches a ray across an STerrain heightmap to find where it first meets the surface. traceRay
 * moves the ray into the terrain's local frame, steps it into the unit x/z footprint if it starts
 * outside, then advances it in fixed steps. At each step it samples the table's height through
 * getHeightInPercentage and stops once that height reaches the ray's y. Per-thread scratch vectors
 * hold the intermediate positions, so calls reuse them instead of allocating.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils;

import JAVARuntime.Material;
import JAVARuntime.ModelRenderer;
import JAVARuntime.SpatialObject;
import JAVARuntime.Vertex;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class STerrainRaycaster {

    /**
     * Per-thread scratch vectors: each thread reuses its own three instances across calls, so
     * traceRay allocates nothing and threads do not overwrite each other's values.
     */
    private static final ThreadLocal<Vector3> terrainGPTL = new ThreadLocal<Vector3>(){
        @Override
        protected Vector3 initialValue(){
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> localOriginTL = new ThreadLocal<Vector3>(){
        @Override
        protected Vector3 initialValue(){
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> localDirTL = new ThreadLocal<Vector3>(){
        @Override
        protected Vector3 initialValue(){
            return new Vector3();
        }
    };

    /**
     * Returns true and writes the world-space hit into outPoint, or returns false if the terrain
     * has no table or the ray leaves the x/z square before meeting the surface.
     */
    public static boolean traceRay(Vector3 origin, Vector3 direction, STerrain terrain, Vector3 outPoint){
        if (!terrain.hasTable()) return false;

        Vector3 terrainGP = terrain.gameObject.transform.getGlobalPosition(terrainGPTL.get());
        Table table = terrain.getTable();
        float terrainWidth = terrain.width;
        float hf = terrain.resolution;
        float terrainMaxHeight = terrain.maxHeight;

        // March length per iteration, one heightmap cell wide: a width of 100 with resolution 256
        // gives about 0.39.
        float step = terrainWidth / hf;

        Vector3 local = localOriginTL.get();
        Vector3 dir = localDirTL.get();

        // Work in terrain-local space; the direction is normalized so each step covers the same
        // distance whatever length direction had.
        local.set(origin);
        local.subLocal(terrainGP);
        dir.set(direction);
        dir.normalizeLocal();

        // Normalized footprint coordinates: 0 to 1 on both x and z means inside the terrain.
        float _x = local.x / terrainWidth;
        float _z = local.z / terrainWidth;

        // Walk the ray into the terrain bounds, giving up if it moves away from them
        while (_x < 0){
            float prevX = _x;
            local.addLocal(dir, step);
            _x = local.x / terrainWidth;
            // A step that does not raise _x means the ray heads away, and jumping past 1 means it
            // overshot the far side, so both end the search.
            if (_x <= prevX) return false;
            if (_x > 1) return false;
            _z = local.z / terrainWidth;
        }
        while (_z < 0){
            float prevZ = _z;
            local.addLocal(dir, step);
            _z = local.z / terrainWidth;
            if (_z <= prevZ) return false;
            if (_z > 1) return false;
            _x = local.x / terrainWidth;
        }
        while (_x > 1){
            float prevX = _x;
            local.addLocal(dir, step);
            _x = local.x / terrainWidth;
            if (_x >= prevX) return false;
            if (_x < 0) return false;
            _z = local.z / terrainWidth;
        }
        while (_z > 1){
            float prevZ = _z;
            local.addLocal(dir, step);
            _z = local.z / terrainWidth;
            if (_z >= prevZ) return false;
            if (_z < 0) return false;
            _x = local.x / terrainWidth;
        }

        // Positions are re-derived and bounds-checked on every pass, since the z loops above can
        // push x back out of range.
        do {
            _x = local.x / terrainWidth;
            _z = local.z / terrainWidth;

            if (_x < 0 || _x > 1) return false;
            if (_z < 0 || _z > 1) return false;

            float heightData = getHeightInPercentage(table, hf, _x, _z) * terrainMaxHeight;

            // A hit is the first sample whose height reaches the ray's y; the returned y is that
            // sampled height, not the ray's exact y.
            if (heightData >= local.y) {
                outPoint.set(_x * terrainWidth, heightData, _z * terrainWidth);
                outPoint.addLocal(terrainGP);
                return true;
            }

            // Straight up (or still) in x/z: the sampled height never changes and y never drops
            if (dir.x == 0 && dir.z == 0 && dir.y >= 0) return false;

            local.addLocal(dir, step);
        }while (true);
    }

    /**
     * Maps 0..1 coordinates to table cells by truncation over resolution - 1 cells: with
     * resolution 256, _x = 0.5 gives 0.5 * 255 = 127.5, so column 127.
     */
    private static float getHeightInPercentage(Table table, float hf, float _x, float _z) {
        float _f = hf - 1;

        int hfX = (int) (_x * _f);
        int hfZ = (int) (_z * _f);
        return table.getHeightQuick(
                hfX,
                hfZ
        );
    }

    /**
     * Builds a SpatialObject carrying a ModelRenderer with the given material and primitive mesh
     * and places it at position.
     */
    private static void spawnObject(Material material, Vector3 position, int primitifId) {
        SpatialObject spatialObject = new SpatialObject("aa");
        ModelRenderer modelRenderer = new ModelRenderer();

        modelRenderer.setMaterial(material);
        modelRenderer.setVertex(Vertex.loadPrimitive(primitifId));
        spatialObject.addComponent(modelRenderer);

        spatialObject.getTransform().setState(2);
        spatialObject.getTransform().getPosition().instance.set(position);

    }
}
