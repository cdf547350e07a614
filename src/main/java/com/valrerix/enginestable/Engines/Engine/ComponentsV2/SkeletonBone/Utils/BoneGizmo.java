/*
 * Groups the gizmos drawn for one bone: the bone itself, a pivot sphere, a target sphere and a
 * list of bias steps. setCameraAttach binds the three single gizmos' renderers to a camera and
 * enables gizmo rendering, and destroy tears everything down.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ComponentUtils.ComponentGizmo;

import java.util.ArrayList;

public class BoneGizmo {
    public ComponentGizmo bone;
    public ComponentGizmo pivotSphere;
    public ComponentGizmo targetSphere;
    public ArrayList<ComponentGizmo> biasSteps = new ArrayList<>();
    public BoneGizmo() {
    }

    /**
     * Null gizmos or renderers are skipped, and bias step gizmos are not attached here.
     */
    public void setCameraAttach(Camera cam){
        if(pivotSphere != null && pivotSphere.gizmoRenderer != null){
            pivotSphere.gizmoRenderer.setCameraAttachment(cam);
            pivotSphere.gizmoRenderer.setRenderHasGizmo(true);
        }
        if(targetSphere != null && targetSphere.gizmoRenderer != null){
            targetSphere.gizmoRenderer.setCameraAttachment(cam);
            targetSphere.gizmoRenderer.setRenderHasGizmo(true);
        }
        if(bone != null && bone.gizmoRenderer != null){
            bone.gizmoRenderer.setCameraAttachment(cam);
            bone.gizmoRenderer.setRenderHasGizmo(true);
        }

    }
    /**
     * Each field is nulled after being destroyed, so a second call skips it; the bias list is
     * emptied but stays usable for new steps.
     */
    public void destroy() {
        if(pivotSphere != null)pivotSphere.destroy();
        pivotSphere = null;
        if(targetSphere != null)targetSphere.destroy();
        targetSphere = null;
        if(bone != null)bone.destroy();
        bone = null;

        for (ComponentGizmo biasStep : biasSteps) {
            if(biasStep != null)biasStep.destroy();
        }

        biasSteps.clear();
    }
}
