/*
 * Keeps one mesh from BlockModel.newVertex and reshapes its positions to a width and height,
 * caching the last size and borders so a repeated request changes nothing and returns false. On a
 * change it rewrites the grid with BlockModel.scale or scaleWithoutBorder, calls
 * invalidateValuesGUID on the vertex and returns true.
 */
package org.ValreRix.ThermalFlow.Block;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

public class FlowVertex {
    private final Vertex vertex;

    private final Vector2 scale;
    private int bx;
    private int by;
    private int topbar;

    public FlowVertex() {
        vertex = BlockModel.newVertex();
        // -9999 makes the first update with a real size differ from the cache and rescale.
        scale = new Vector2(-9999);
        bx = 4;
        by = 4;
        topbar = 10;
    }

    public boolean updateWithoutBorder(int width, int height) {
        if (scale.equally(width, height) && bx == -99999 && by == -99999)
            return false;

        scale.set(width, height);
        // -99999 marks no-border mode, so a later update with real borders sees a change and
        // rescales; the cached borders are the requested ones, before scale clamps them.
        bx = -99999;
        by = -99999;
        BlockModel.scaleWithoutBorder(vertex.getVertices(), width, height);
        vertex.invalidateValuesGUID();
        return true;
    }

    public boolean update(int width, int height, int border) {
        return update(width, height, border, border);
    }

    public boolean update(int width, int height, int bx, int by) {
        if (scale.equally(width, height) && this.bx == bx && this.by == by)
            return false;

        scale.set(width, height);
        this.bx = bx;
        this.by = by;
        BlockModel.scale(vertex.getVertices(), width, height, bx, by);
        vertex.invalidateValuesGUID();
        return true;
    }

    public Vertex getVertex() {
        return vertex;
    }


    public NativeFloatBuffer getVertices() {
        return vertex.getVertices();
    }

    public NativeFloatBuffer getUVs() {
        return vertex.getUVs();
    }

    public NativeIntBuffer getTriangles() {
        return vertex.getTriangles();
    }
}
