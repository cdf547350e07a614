/*
 * Named pose whose root bone starts null until set; both fields carry Gson's Expose mark, so
 * Expose-only Gson output includes them.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Pose;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Pose implements Serializable {

    @Expose
    public String name;
    @Expose
    public BonePose rootBone;

    public Pose(String name) {
        this.rootBone = null;
        this.name = name;
    }

}
