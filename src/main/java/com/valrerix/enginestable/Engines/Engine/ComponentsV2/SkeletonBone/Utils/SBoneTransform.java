package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

/**
 * Position, rotation and scale of one bone or keyframed object. Each channel may be null, which
 * means the channel is not stored.
 */
public class SBoneTransform implements Serializable {
    @Expose
    public Vector3 position;
    @Expose
    public Quaternion rotation;
    @Expose
    public Vector3 scale;

    public SBoneTransform() {
    }

    public SBoneTransform(Vector3 position, Quaternion rotation, Vector3 scale) {
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
    }

    @Override
    public SBoneTransform clone() {
        return new SBoneTransform(position != null ? position.clone() : null,
                rotation != null ? rotation.clone() : null,
                scale != null ? scale.clone() : null);
    }

    @Override
    public String toString() {
        return "position " + position + " rotation " + rotation + " scale " + scale;
    }
}
