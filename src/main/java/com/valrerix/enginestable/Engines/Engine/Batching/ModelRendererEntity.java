/*
 * Pairs a model renderer with a render matrix array; the constructor stores the references passed
 * in, so the array is shared with the caller, not copied.
 */
package com.valrerix.enginestable.Engines.Engine.Batching;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

public class ModelRendererEntity {

    public ModelRenderer modelRenderer;
    public float[] renderMatrix;

    public ModelRendererEntity(ModelRenderer modelRenderer, float[] renderMatrix){
        this.modelRenderer = modelRenderer;
        this.renderMatrix = renderMatrix;
    }

}
