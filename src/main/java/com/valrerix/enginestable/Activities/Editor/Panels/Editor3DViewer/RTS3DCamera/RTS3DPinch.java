/*
 * Turns a two-finger pinch on the 3D view into a per-frame zoom amount held in factor. Each frame,
 * preRepeat first tries to latch touch slots 0 and 1 on their down event. While both latched
 * touches are pressed and sliding, calculate compares their distance with the previous frame's. In
 * any other case sliding, lastDistance and factor are reset. Last, a touch that is up or no longer
 * pressed is released, so its slot can be latched again.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera;

import JAVARuntime.Component;
import JAVARuntime.Input;
import JAVARuntime.Touch;
import JAVARuntime.Vector2;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.Screen;

public class RTS3DPinch extends Component {

    public boolean sliding;
    public float lastDistance;
    /**
     * Change in normalised finger distance between two sliding frames: positive as the fingers
     * spread, negative as they close.
     */
    public float factor;
    private Touch t0, t1;

    private Panel3DView editor3DViewer;

    public RTS3DPinch(Panel3DView editor3DViewer){
        this.editor3DViewer = editor3DViewer;
    }

    @Override
    public void start() {

    }

    @Override
    public void preRepeat() {
        try {
            if (t0 == null) {
                Touch t = Input.getTouch(0);
                if (t != null && t.isDown()) {
                    // A touch is latched only if it starts inside the viewer, and it is dropped
                    // again if it lands on a floating panel, so touches on overlaid panels never
                    // drive the pinch.
                    if (editor3DViewer.isTouchInside(t.touch)) {
                        this.t0 = t;
                        if (editor3DViewer.panelsControllerListener.isTouchInsideAnyFloatingPanel(t0.touch))
                            this.t0 = null;
                    }
                }
            }

            if (t1 == null) {
                Touch t = Input.getTouch(1);
                if (t != null && t.isDown()) {
                    if (editor3DViewer.isTouchInside(t.touch)) {
                        this.t1 = t;
                        if (editor3DViewer.panelsControllerListener.isTouchInsideAnyFloatingPanel(t1.touch))
                            this.t1 = null;
                    }
                }
            }
            if (t0 != null && t1 != null) {
                if (t0.isPressed() && t1.isPressed()) {
                    if (t0.isSlided() && t1.isSlided()) {
                        sliding = true;
                        calculate(t0, t1);
                    } else {
                        sliding = false;
                        // Zeroing lastDistance makes the next calculate only record a baseline, so
                        // a new pinch does not jump by the gap left by the previous one.
                        lastDistance = 0;
                        factor = 0;
                    }
                } else {
                    sliding = false;
                    lastDistance = 0;
                    factor = 0;
                }
                // Releasing a finished touch here lets a later down event on that slot be latched
                // again.
                if (t0 != null)
                    if (t0.isUp() || !t0.isPressed())
                        t0 = null;
                if (t1 != null)
                    if (t1.isUp() || !t1.isPressed())
                        t1 = null;
            } else {
                sliding = false;
                lastDistance = 0;
                factor = 0;
                if (t0 != null)
                    if (t0.isUp() || !t0.isPressed())
                        t0 = null;
                if (t1 != null)
                    if (t1.isUp() || !t1.isPressed())
                        t1 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void calculate(Touch a, Touch b) {
        Vector2 v0 = a.touch.getPosition().toJAVARuntime().copy();
        Vector2 v1 = b.touch.getPosition().toJAVARuntime().copy();

        // Dividing by screen width and height puts each axis in screen fractions, so factor does
        // not depend on resolution.
        v0.setX(v0.getX() / Screen.getWidth());
        v0.setY(v0.getY() / Screen.getHeight());

        v1.setX(v1.getX() / Screen.getWidth());
        v1.setY(v1.getY() / Screen.getHeight());


        float distance = v0.distance(v1);
        // On the first sliding frame lastDistance is 0, so factor keeps its reset value of 0.
        // Later, distances of 0.30 and then 0.35 give a factor of 0.05.
        if (lastDistance > 0)
            factor = distance - lastDistance;
        lastDistance = distance;
    }
}
