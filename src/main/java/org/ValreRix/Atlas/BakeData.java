package org.ValreRix.Atlas;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

public class BakeData {
    /*
     * Nessa classe armazenamos algumas informações sobre o processo, como o modelo que ela originou.
     * Uma matriz para ser aplicada na bake
     * E após o processo está aqui onde terão os dados do atlas.
     * */

    public BakeData(ModelRenderer modelRenderer, float[] matrix) {
        this.modelRenderer = modelRenderer;
        // The renderer's vertex is captured once here, so later changes on the renderer do not
        // update oldVertex.
        this.oldVertex = modelRenderer.getVertex();
        // Copies into this object's own 16-float array, so the caller's array is not kept.
        setMatrix(matrix);
    }

    ModelRenderer modelRenderer;
    Vertex oldVertex;
    final float[] matrix = new float[16];

    /**
     * Stays null until setAtlasVertex. AtlasBatching reads it for every entry it keeps.
     */
    AtlasVertex atlasVertex;

    public ModelRenderer getModelRenderer() {
        return modelRenderer;
    }

    public void setModelRenderer(ModelRenderer modelRenderer) {
        this.modelRenderer = modelRenderer;
    }

    /**
     * Returns the internal array, so writing to it changes this BakeData's matrix.
     */
    public float[] getMatrix() {
        return matrix;
    }

    public void setMatrix(float[] matrix) {
        MatrixUtils.copy(matrix, this.matrix);
    }

    public AtlasVertex getAtlasVertex() {
        return atlasVertex;
    }

    public void setAtlasVertex(AtlasVertex atlasVertex) {
        this.atlasVertex = atlasVertex;
    }

    public Vertex getOldVertex() {
        return oldVertex;
    }

    public void setOldVertex(Vertex oldVertex) {
        this.oldVertex = oldVertex;
    }
}
