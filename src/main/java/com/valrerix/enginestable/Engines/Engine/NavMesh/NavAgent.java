/*
 * Stores the tuning values for one navigation-mesh agent: body size, climb and slope limits, cell
 * sizes, region sizes, edge and detail tolerances, tile layout and display color. Fields marked
 * @Expose are written and read through the untyped Gson from Core.classExporter, and transient
 * fields are left out. The color goes through saveAbleColor: serialize copies navMeshColor into it
 * first, and deserialize copies it back after parsing.
 */
package com.valrerix.enginestable.Engines.Engine.NavMesh;

import JAVARuntime.Color;
import JAVARuntime.Hide;
import JAVARuntime.InspectorMemory;
import JAVARuntime.Order;
import JAVARuntime.ReadOnly;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.io.Serializable;

@InternalDisplayableClass
public class NavAgent extends InspectorMemory implements Serializable {

    @Order(idx = -10)
    @Expose
    public String name = "Default Agent";

    @Expose
    public float agentHeight = 1f;

    @Expose
    public float agentRadius = 0.15f;

    @Expose
    public float agentMaxClimb = 0.5f;

    @Expose
    public float agentMaxSlope = 45;

    @Order(idx = -7)
    @Expose
    public Color navMeshColor = new Color(116, 185, 255);

    //RASTERIZATION
    @Expose
    public float cellSize = 0.3f;

    @Expose
    public float cellHeight = 0.2f;
    ///////////////

    //REGION
    @Expose
    public int regionMinSize = 8;

    @Expose
    public int regionMergeSize = 20;
    ////////////////////

    public float getRegionMinArea() {
        // Converts a side length in cells to an area; the defaults 8 × 8 × 0.3 × 0.3 give 5.76.
        return regionMinSize * regionMinSize * cellSize * cellSize;
    }

    public float getRegionMergeArea() {
        // The same conversion for merging: with the defaults, 20 × 20 × 0.09 gives 36.
        return regionMergeSize * regionMergeSize * cellSize * cellSize;
    }

    @Expose
    public float edgeMaxLen = 12.0f;

    @Expose
    public float edgeMaxError = 1.3f;

    @Expose
    public float detailSampleDist = 6.0f;

    @Expose
    public float detailSampleMaxError = 1.0f;

    @Order(idx = -9)
    @Expose
    public int tileSize = 32;

    @Order(idx = -8)
    @Expose
    public int maxTiles = 2000;

    /**
     * Four uppercase characters taken from a random UUID each time an instance's field
     * initializers run; a value present in loaded JSON replaces it.
     */
    @Order(idx = 99)
    @ReadOnly
    @Expose
    public String ID = StringUtils.randomUUID().substring(0, 4).toUpperCase();

    /**
     * Marked transient, so Gson skips it; getMaxPolysPerTile does not read it.
     */
    @Hide
    private transient int maxPolysPerTile = 0x8000;
    @Hide
    private transient int vertsPerPoly = 6;

    @Hide
    @Expose
    private ColorINT saveAbleColor = new ColorINT(116, 185, 255);

    /**
     * Marked transient, so it is never saved and a loaded agent starts with it false.
     */
    @Hide
    public transient boolean garbage = false;

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public float getAgentHeight() {
        return agentHeight;
    }

    public float getAgentRadius() {
        return agentRadius;
    }

    public float getAgentMaxClimb() {
        return agentMaxClimb;
    }

    public float getAgentMaxSlope() {
        return agentMaxSlope;
    }

    public float getCellSize() {
        return cellSize;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public int getRegionMinSize() {
        return regionMinSize;
    }

    public int getRegionMergeSize() {
        return regionMergeSize;
    }

    public float getEdgeMaxLen() {
        return edgeMaxLen;
    }

    public float getEdgeMaxError() {
        return edgeMaxError;
    }

    public float getDetailSampleDist() {
        return detailSampleDist;
    }

    public float getDetailSampleMaxError() {
        return detailSampleMaxError;
    }

    public int getMaxPolysPerTile() {
        return 32768;
    }

    public int getVertsPerPoly() {
        // Returns a constant 3 rather than reading vertsPerPoly.
        return 3;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getMaxTiles() {
        return maxTiles;
    }

    public boolean isGarbage() {
        return garbage;
    }

    public Color getNavMeshColor() {
        return navMeshColor;
    }

    public JsonElement serialize() {
        // saveAbleColor is refreshed first so the JSON tree carries the current navMeshColor
        // value.
        saveAbleColor.set(navMeshColor.instance);
        return Core.classExporter.getNoTypedGson().toJsonTree(this);
    }

    public static NavAgent deserialize(String json) {
        NavAgent agent = null;
        try {
            // A JsonSyntaxException is printed and becomes a null result; other exceptions reach
            // the caller.
            agent = Core.classExporter.getNoTypedGson().fromJson(json, NavAgent.class);
            // Replaces the parsed navMeshColor value with the integer kept in saveAbleColor.
            agent.navMeshColor.setInt(agent.saveAbleColor.intColor);
        } catch (JsonSyntaxException syntaxException) {
            syntaxException.printStackTrace();
            return null;
        }
        return agent;
    }
}
