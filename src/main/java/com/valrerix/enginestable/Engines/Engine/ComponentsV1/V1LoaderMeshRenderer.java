/*
 * Deprecated V1 mesh-renderer record. upgrade builds a ModelRenderer from the mesh file, its
 * from-assets flag and the material file, with two further flags fixed to true.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;

import java.io.Serializable;

@Deprecated
public class V1LoaderMeshRenderer implements Serializable {

    /**
     * Defaults to an empty path rather than null.
     */
    @Expose
    public String meshFile="";

    @Expose
    public boolean meshFileFromAssets;
    @Expose
    private int render;

    @Expose
    public String materialFile;

    @Expose
    public boolean enabled=true;

    @Deprecated
    public V1LoaderMeshRenderer() {

    }

    public ModelRenderer upgrade() {
        return new ModelRenderer(meshFile, meshFileFromAssets, materialFile, true, true);
    }
}
