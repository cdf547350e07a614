package org.ValreRix.ThermalFlow.Rect;

import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.ThermalFlowCamera;

import org.ValreRix.ThermalFlow.Utils.RectUtils;

/**
 * Position, size and draw layer of an entry inside a flow block (a field, a flow point, a connector).
 */
public class MidEntryRect {
    public float x, y;
    public int w, h;
    public int layer;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void set(MidEntryRect rect) {
        this.x = rect.x;
        this.y = rect.y;
        this.w = rect.w;
        this.h = rect.h;
        this.layer = rect.layer;
    }

    // Checks visibility against the camera's global position, with Y growing upward
    public boolean isOnRectUpY(ThermalFlowCamera tfc) {
        return RectUtils.isVisibleYUp(x, y, w, h, tfc.gameObject.transform.getGlobalPositionX(), tfc.gameObject.transform.getGlobalPositionY(), tfc);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + w + ", " + h + ", l:" + layer + ")";
    }
}
