/*
 * Holds one mutable reference to a ModelRenderer and has no logic beyond storing the constructor
 * argument.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

public class ObjectLink {
    public ModelRenderer renderer;

    public ObjectLink(ModelRenderer renderer) {
        this.renderer = renderer;
    }
}
