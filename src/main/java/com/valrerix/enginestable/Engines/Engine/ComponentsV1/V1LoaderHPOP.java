/*
 * Deprecated V1 HPOP record. upgrade builds an HPOP from the hpop file path and the nested mesh
 * renderer, first upgraded to a ModelRenderer.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;

import java.io.Serializable;

@Deprecated
public class V1LoaderHPOP implements Serializable {

    @Expose
    private V1LoaderMeshRenderer meshRenderer;

    @Expose
    private String hpopFilePath;

    @Expose
    private float objectSize=1;

    @Expose
    private float minimalDistance=10;

    @Expose
    private boolean fovCulling;

    @Expose
    private float fovcBias;

    @Expose
    private boolean alternateSkip;

    public V1LoaderHPOP(){
    }

    public HPOP upgrade() {
        // Requires meshRenderer to be set; if it is null, this line throws NullPointerException.
        return new HPOP(meshRenderer.upgrade(), hpopFilePath);
    }
}
