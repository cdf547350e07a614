/*
 * Callback interface that receives one ModelRenderer per onRenderer call.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

public interface LinkInterator{
    public void onRenderer(ModelRenderer modelRenderer);
}
