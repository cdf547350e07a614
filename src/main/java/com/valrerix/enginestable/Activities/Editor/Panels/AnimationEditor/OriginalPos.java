/*
 * Pairs a game object's duplicable GUID with a saved transform, so AnimationEditor can find and
 * restore each object's snapshot.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.AnimationEditor;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils.SBoneTransform;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

public class OriginalPos {

    public OHString uid;
    public SBoneTransform transform;

    public OriginalPos(OHString uid, SBoneTransform transform) {
        this.uid = uid;
        this.transform = transform;

    }
}
