/*
 * Package-private holder for skinning output: a bone count and a skinned flag set by the
 * constructor, plus a joint list that starts empty.
 */
package org.ValreRix.ModelImporter.DAE;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint;

import java.util.LinkedList;
import java.util.List;

class SkinResult{
    public List<SkinJoint> joints = new LinkedList<>();
    public int boneQuantity;
    public boolean isSkinned;

    public SkinResult(int boneQuantity, boolean isSkinned) {
        this.boneQuantity = boneQuantity;
        this.isSkinned = isSkinned;
    }
}
