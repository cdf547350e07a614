/*
 * Pairs one model renderer with its own 16-float transform, the Vertex read from that renderer at
 * construction, and a BakeOffset that VertexBatching fills in to locate this mesh inside a merged
 * bake.
 */
package com.valrerix.enginestable.Engines.Engine.Batching.Abstract;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

public class BakeData {
    Vertex vertex;
    final float[] matrix = new float[16];
    final BakeOffset bakeOffset = new BakeOffset();
    ModelRenderer modelRenderer;

    /**
     * The matrix field is a final array of its own, so the caller's values are moved in through
     * MatrixUtils.copy and later edits to the caller's array do not reach this entry. The Vertex
     * is read from the renderer only once, here.
     */
    BakeData(ModelRenderer modelRenderer, float[] matrix) {
        this.modelRenderer = modelRenderer;
        setMatrix(matrix);
        setVertex(modelRenderer.getVertex());
    }

    void setMatrix(float[] matrix) {
        MatrixUtils.copy(matrix, this.matrix);
    }

    void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    public ModelRenderer getModelRenderer() {
        return modelRenderer;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public Vertex getVertex() {
        return vertex;
    }

    public BakeOffset getBakeOffset() {
        return bakeOffset;
    }
}
