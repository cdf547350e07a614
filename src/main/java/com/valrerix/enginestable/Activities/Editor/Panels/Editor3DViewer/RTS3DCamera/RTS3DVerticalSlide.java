package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera;

import JAVARuntime.Component;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

/**
 * Tilts the camera rig: a one-finger drag up or down the viewer turns the object it sits on (the
 * rig's angler) about X, kept between -89 and 89 degrees so the view never flips. A drag over the
 * whole viewer height turns it by verticalSlideSens * 10 degrees, followed smoothly.
 */
public class RTS3DVerticalSlide extends Component {

    private final RTS3DTwoFingerSlide twoFingerSlide;
    private final Panel3DView editor3DViewer;
    private float targetPitch, currentPitch;
    private final Vector2 slide = new Vector2();

    public RTS3DVerticalSlide(RTS3DTwoFingerSlide twoFingerSlide, Panel3DView editor3DViewer) {
        this.twoFingerSlide = twoFingerSlide;
        this.editor3DViewer = editor3DViewer;
    }

    @Override
    public void start() {
        GameObject object = getEngineComponent().gameObject;
        if (object != null) {
            targetPitch = currentPitch = object.transform.getRotation().getEulerX();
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
            targetPitch = Mathf.clamp(-89f, targetPitch + slide.y / height * Panel3DView.settings.verticalSlideSens * 10f, 89f);
        }

        currentPitch = Mathf.blend(currentPitch, targetPitch, Panel3DView.settings.verticalLerpSpeed * Time.getUnscaledDeltaTime());
        object.transform.getRotation().fromEuler(currentPitch, 0, 0);
    }
}
