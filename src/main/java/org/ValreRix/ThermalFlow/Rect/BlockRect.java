/*
 * Holds the position, size, top and bottom bar heights and drawing layer of an editor block.
 * Visibility is tested with RectUtils against the ThermalFlowCamera's global position, with
 * separate checks for y-down and y-up coordinates.
 */
package org.ValreRix.ThermalFlow.Rect;

import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.ThermalFlowCamera;

import org.ValreRix.ThermalFlow.Utils.RectUtils;

public class BlockRect {
    public float x,y;
    public int w = 80, h = 80;
    /**
     * Only bottombar has an initializer here (10); topbar starts at 0 and is set to 30 by the
     * constructor.
     */
    public int topbar,bottombar = 10;
    public int layer;

    public BlockRect(){
        topbar = 30;
    }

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

    public float getXMax(){
        // The right edge is the left position plus the width, so x = 20 with w = 80 gives 100.
        return x+w;
    }

    public float getYMax(){
        return y+h;
    }

    public int getTopbar() {
        return topbar;
    }

    public void setTopbar(int topbar) {
        this.topbar = topbar;
    }

    public int getBottombar() {
        return bottombar;
    }

    public void setBottombar(int bottombar) {
        this.bottombar = bottombar;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Copies every field, so afterwards this block matches the source rect exactly.
     */
    public void set(BlockRect rect) {
        this.x = rect.x;
        this.y = rect.y;
        this.w = rect.w;
        this.h = rect.h;
        this.topbar = rect.topbar;
        this.bottombar = rect.bottombar;
        this.layer = rect.layer;
    }

    /**
     * Copies only position, size and layer from a MidEntryRect, so topbar and bottombar keep their
     * current values.
     */
    public void set(MidEntryRect rect) {
        this.x = rect.x;
        this.y = rect.y;
        this.w = rect.w;
        this.h = rect.h;
        this.layer = rect.layer;
    }

    public boolean isOnRectDownY(ThermalFlowCamera tfc){
        // Passes the rect together with the camera's global X and Y, for coordinates where y grows
        // downward; isOnRectUpY makes the same call for y growing upward.
        return RectUtils.isVisibleYDown(x, y, w, h, tfc.gameObject.transform.getGlobalPositionX(), tfc.gameObject.transform.getGlobalPositionY(), tfc);
    }

    public boolean isOnRectUpY(ThermalFlowCamera tfc){
        return RectUtils.isVisibleYUp(x, y, w, h, tfc.gameObject.transform.getGlobalPositionX(), tfc.gameObject.transform.getGlobalPositionY(), tfc);
    }

    @Override
    public String toString(){
        return "("+x+", "+y+", "+w+", "+h+", l:"+layer+", tb:"+topbar+", bb:"+bottombar+")";
    }
}
