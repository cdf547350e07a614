package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera;

import JAVARuntime.Component;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

/**
 * Orbits the camera rig around the vertical axis: a one-finger drag across the viewer turns the
 * object it sits on (the rig's pivot) about Y. A drag over the whole viewer height turns it by
 * horizontalSlideSens * 10 degrees; the turn follows the finger smoothly. Two-finger gestures
 * (pan, pinch) leave it alone.
 */
public class RTS3DHorizontalSlide extends Component {

    private final RTS3DTwoFingerSlide twoFingerSlide;
    private final Panel3DView editor3DViewer;
    private float targetYaw, currentYaw;
    private final Vector2 slide = new Vector2();

    public RTS3DHorizontalSlide(RTS3DTwoFingerSlide twoFingerSlide, Panel3DView editor3DViewer) {
        this.twoFingerSlide = twoFingerSlide;
        this.editor3DViewer = editor3DViewer;
    }

    @Override
    public void start() {
        GameObject object = getEngineComponent().gameObject;
        if (object != null) {
            targetYaw = currentYaw = object.transform.getRotation().getEulerY();
        }
    }

    @Override
    public void repeat() {
        GameObject object = getEngineComponent().gameObject;
        if (object == null) return;

        Touch touch = twoFingerSlide.sliding ? null : editor3DViewer.getCameraTouch();
        if (touch != null) {
            touch.getSlide(slide);
            float height = Math.max(1, editor3DViewer.getContentHPixels());
            targetYaw += slide.x / height * Panel3DView.settings.horizontalSlideSens * 10f;
        }

        currentYaw = Mathf.blend(currentYaw, targetYaw, Panel3DView.settings.horizontalLerpSpeed * Time.getUnscaledDeltaTime());
        object.transform.getRotation().fromEuler(0, currentYaw, 0);
    }
}
