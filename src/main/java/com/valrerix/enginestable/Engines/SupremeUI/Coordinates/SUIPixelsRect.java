package com.valrerix.enginestable.Engines.SupremeUI.Coordinates;

import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;

/**
 * A rect in game view pixels: x and y are the lower-left corner (y counts from the bottom of the
 * game view), w and h the size.
 */
public class SUIPixelsRect {
    public int x, y, w, h;

    public SUIPixelsRect() {
    }

    public SUIPixelsRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void set(SUIPixelsRect other) {
        this.x = other.x;
        this.y = other.y;
        this.w = other.w;
        this.h = other.h;
    }

    public void set(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * Copies the rect's last calculated screen rect. When its layout applies the padding to the
     * rect itself, the padding is taken off each side. unitOutput is scratch for the padding
     * queries.
     */
    public void set(SUIRect rect, UnitOutput unitOutput) {
        x = rect.getScreenX();
        y = rect.getScreenY();
        w = rect.getScreenW();
        h = rect.getScreenH();

        SUILayoutInjection layout = rect.getLayoutInjection();
        if (layout != null && layout.applyPaddingToMyself()) {
            int left = layout.getLeftPadding(unitOutput).getPixels();
            int right = layout.getRightPadding(unitOutput).getPixels();
            int bottom = layout.getBottomPadding(unitOutput).getPixels();
            int top = layout.getTopPadding(unitOutput).getPixels();
            x += left;
            y += bottom;
            w -= left + right;
            h -= bottom + top;
        }
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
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

    @Override
    public String toString() {
        return "SUIPixelsRect(" + x + ", " + y + ", " + w + ", " + h + ")";
    }
}
