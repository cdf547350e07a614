/*
 * generateHumanSkeleton builds the hierarchy in two passes. build creates joints from the hips
 * outward with bone, which numbers them from a counter that is reset for each build. bindPose then
 * walks the finished tree once from the hips to record each joint's bind matrices. That pass must
 * come after every bone is attached, because each inverse depends on the whole chain of parent
 * offsets above the joint.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import android.opengl.Matrix;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

/**
 * Builds a humanoid skeleton of SkinJoints (hips, spine, head, arms, legs) standing about 1.8
 * units tall, each joint offset from its parent, numbered in creation order, with its bind pose
 * stored so a skin can be generated on it.
 */
public class HumanSkeletonGenerator {

    /**
     * Runs from 0 for each build; the 21 bones get indices 0..20, so a renderer needs
     * jointQuantity of at least 21 to use them all.
     */
    private int nextIndex;

    public static GameObject generateHumanSkeleton() {
        return new HumanSkeletonGenerator().build();
    }

    private GameObject build() {
        nextIndex = 0;
        // Positions are offsets from the parent: the hips stand at 1.0, and the head's pivot ends
        // up at 1.0 + 0.15 + 0.2 + 0.25 + 0.12 = 1.72.
        GameObject hips = bone("Hips", 0, 1.0f, 0, null);
        GameObject spine = bone("Spine", 0, 0.15f, 0, hips);
        GameObject chest = bone("Chest", 0, 0.2f, 0, spine);
        GameObject neck = bone("Neck", 0, 0.25f, 0, chest);
        bone("Head", 0, 0.12f, 0, neck);

        // Sign 1 puts the left side on +x and -1 mirrors it onto -x.
        arm("Left", 1, chest);
        arm("Right", -1, chest);
        leg("Left", 1, hips);
        leg("Right", -1, hips);

        bindPose(hips, null);
        return hips;
    }

    private void arm(String side, float sign, GameObject chest) {
        GameObject shoulder = bone(side + "Shoulder", 0.08f * sign, 0.2f, 0, chest);
        GameObject upper = bone(side + "UpperArm", 0.12f * sign, 0, 0, shoulder);
        GameObject lower = bone(side + "LowerArm", 0.28f * sign, 0, 0, upper);
        bone(side + "Hand", 0.25f * sign, 0, 0, lower);
    }

    private void leg(String side, float sign, GameObject hips) {
        // The foot's pivot sits at 1.0 - 0.05 - 0.45 - 0.42 = 0.08, and the toes reach 0.12
        // forward from it.
        GameObject upper = bone(side + "UpperLeg", 0.1f * sign, -0.05f, 0, hips);
        GameObject lower = bone(side + "LowerLeg", 0, -0.45f, 0, upper);
        GameObject foot = bone(side + "Foot", 0, -0.42f, 0, lower);
        bone(side + "Toes", 0, -0.05f, 0.12f, foot);
    }

    private GameObject bone(String name, float x, float y, float z, GameObject parent) {
        GameObject object = new GameObject(new Transform(name, new Vector3(x, y, z)));
        object.getGuid().setDUPLICABLE_GUID(name);
        SkinJoint joint = new SkinJoint();
        joint.index = nextIndex++;
        joint.gameObject = object;
        object.addComponent(joint);
        // The hips have no parent and become the returned root.
        if (parent != null) parent.addChild(object);
        return object;
    }

    /**
     * Stores each joint's local matrix and the inverse of its armature (bind) matrix.
     */
    private static void bindPose(GameObject object, float[] parentArmature) {
        SkinJoint joint = (SkinJoint) object.findComponent(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.SkinJoint);
        // An object without a joint ends the walk for its whole branch.
        if (joint == null) return;
        float[] local = new float[16];
        Matrix.setIdentityM(local, 0);
        MatrixUtils.translate(local, object.transform.getPosition());
        MatrixUtils.rotate(local, object.transform.getRotation());
        MatrixUtils.scale(local, object.transform.getScale());
        joint.localOriginalMatrix = local;

        // Same parent × local chain that the renderer uses each frame, so in bind pose armature ×
        // inverse is identity and the mesh stays where it was modelled.
        float[] armature = joint.getBoneMatrixForInversion(parentArmature, new float[16]);
        joint.inverseMatrix = new float[16];
        MatrixUtils.invert(armature, joint.inverseMatrix);

        for (int i = 0; i < object.childrenCount(); i++) {
            GameObject child = object.childAt(i);
            // Each child gets this joint's armature as its parent matrix, depth-first.
            if (child != null) bindPose(child, armature);
        }
    }
}
