/*
 * Records that a listener has taken a touch, along with the touch index that is passed back to its
 * callbacks and the capture mode.
 */
package com.valrerix.enginestable.Engines.SupremeUI.InputEvents;

import com.valrerix.enginestable.Engines.Input.VOS.Touch;

public class CapturedTouch {
    public Touch touch;
    public int idx;
    public SUIInputListener listener;

    /**
     * IsOver is the only mode, and it lets SUIInputEvent end the capture once the touch leaves the
     * listener's rect.
     */
    public CaptureMode mode = CaptureMode.IsOver;
    public CapturedTouch(Touch touch, int idx, SUIInputListener listener) {
        this.touch = touch;
        this.idx = idx;
        this.listener = listener;
    }

    public CapturedTouch(Touch touch, int idx, SUIInputListener listener, CaptureMode mode) {
        this.touch = touch;
        this.idx = idx;
        this.listener = listener;
        this.mode = mode;
    }


    public enum CaptureMode {
        IsOver
    }
}
