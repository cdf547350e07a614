/*
 * Latches two touches the same way as the pinch component and, while both are held and sliding,
 * stores the average of their slide vectors in slide for a two-finger pan. Unlike the pinch,
 * nothing is reset when the gesture stops: only sliding becomes false and slide keeps its last
 * value, so readers should check sliding first.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera;

import JAVARuntime.Component;
import JAVARuntime.Input;
import JAVARuntime.Touch;
import JAVARuntime.Vector2;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;

public class RTS3DTwoFingerSlide extends Component {

    public boolean sliding;
    /**
     * Updated in place by calculate; start replaces it with a fresh zero vector.
     */
    public Vector2 slide = new Vector2();
    private Touch t0, t1;
    private Panel3DView editor3DViewer;

    public RTS3DTwoFingerSlide(Panel3DView editor3DViewer){
        this.editor3DViewer = editor3DViewer;
    }

    @Override
    public void start() {
        slide = new Vector2();
    }

    @Override
    public void preRepeat() {
        try {
            if (t0 == null) {
                Touch t = Input.getTouch(0);
                if (t != null && t.isDown()) {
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
                        // slide is left as it was here, so its value is stale whenever sliding is
                        // false.
                        sliding = false;
                    }
                } else {
                    sliding = false;
                }
                if (t0 != null)
                    if (t0.isUp() || !t0.isPressed())
                        t0 = null;
                if (t1 != null)
                    if (t1.isUp() || !t1.isPressed())
                        t1 = null;
            } else {
                sliding = false;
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
        Vector2 v0 = a.touch.getSlide().toJAVARuntime();
        Vector2 v1 = b.touch.getSlide().toJAVARuntime();

        // An axis is averaged only when both fingers moved along it; otherwise it is 0, so one
        // still finger gives no pan rather than half speed. For example, x slides of 4 and 6 give
        // 5, but 4 and 0 give 0.
        if (v0.getX() != 0 && v1.getX() != 0) slide.setX((v0.getX() + v1.getX()) / 2);
        else slide.setX(0);

        if (v0.getY() != 0 && v1.getY() != 0) slide.setY((v0.getY() + v1.getY()) / 2);
        else slide.setY(0);
    }
}
