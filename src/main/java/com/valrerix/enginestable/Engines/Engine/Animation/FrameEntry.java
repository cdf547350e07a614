package com.valrerix.enginestable.Engines.Engine.Animation;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils.SBoneTransform;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.io.Serializable;

/**
 * The transform one object takes at one keyframe. The object is found under the animated root by
 * its duplicable GUID (objectUID); the lookup and the matching entry of the next keyframe are
 * cached until invalidateCache.
 */
public class FrameEntry implements Serializable {
    @Expose
    public OHString objectUID;
    @Expose
    public SBoneTransform transform;

    public transient GameObject tempObject;
    public transient FrameEntry lastToFrame;
    private transient GameObject tempRoot;

    public FrameEntry(OHString objectUID) {
        this.objectUID = objectUID;
    }

    public void storePosition(Vector3 position) {
        if (transform == null) transform = new SBoneTransform();
        transform.position = position;
    }

    public void storeRotation(Quaternion rotation) {
        if (transform == null) transform = new SBoneTransform();
        transform.rotation = rotation;
    }

    public void storeScale(Vector3 scale) {
        if (transform == null) transform = new SBoneTransform();
        transform.scale = scale;
    }

    /**
     * The root itself or the first descendant whose duplicable GUID is objectUID; null when none.
     * A cached object is reused while it is alive and the root is the same.
     */
    public GameObject getObject(GameObject root) {
        if (root == null || objectUID == null) return null;
        if (tempObject != null && tempRoot == root && ObjectUtils.notGarbage(tempObject)) {
            return tempObject;
        }
        tempRoot = root;
        tempObject = ObjectUtils.findAnyDGUID(root, objectUID);
        return tempObject;
    }

    public void invalidateCache() {
        tempObject = null;
        tempRoot = null;
        lastToFrame = null;
    }

    @Override
    public String toString() {
        return "FrameEntry(" + objectUID + ") " + (transform != null ? transform.toString() : "no transform");
    }
}
