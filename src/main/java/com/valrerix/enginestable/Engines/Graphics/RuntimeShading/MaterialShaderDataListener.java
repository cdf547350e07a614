/*
 * Supplies shader-related data through count-and-index method pairs for bakes, vertices, model
 * renderers, skinned model renderers and lights, plus a single bake matrix. Each kind has a count
 * method and an accessor that takes an index.
 */
package com.valrerix.enginestable.Engines.Graphics.RuntimeShading;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

public interface MaterialShaderDataListener {
    float[] bakeMatrix();
    int bakesCount();
    Vertex bakeAt(int index);
    int vertexCount();
    Vertex vertexAt(int index);
    int modelRendersCount();
    ModelRenderer modelRendererAt(int index);
    int skinnedModelRendersCount();
    SkinnedModelRenderer skinnedModelRendererAt(int index);
    int lightCount();
    Light lightAt(int index);
}
