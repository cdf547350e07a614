package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Pose;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils.SBoneTransform;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One bone of a saved Pose: the bone's duplicable GUID, its local transform and its child bones.
 */
public class BonePose implements Serializable {
    @Expose
    public OHString boneGUID;
    @Expose
    public SBoneTransform transform;
    @Expose
    public List<BonePose> children = new ArrayList<>();

    public BonePose(OHString boneGUID, SBoneTransform transform) {
        this.boneGUID = boneGUID;
        this.transform = transform;
    }
}
