/*
 * Pixel-space snapshot of a UI rect for rendering: set copies position, size, padded bounding box
 * and global rotation from an SUIRect and keeps a reference to that rect. The bounding box drives
 * two lazily created frame buffers, each sized to the box limited by the screen area from its
 * corner and resized only when that size changes. Getters and setters expose the snapshot fields
 * directly, and subclasses supply their own vertex data through getVertex.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Element;

import JAVARuntime.FrameBuffer;

import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.InvalidTextureSizeException;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Coordinates.SUIPixelsRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Model.SUIVertex;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class SUIElement {
    public Quaternion rotation;
    private final SUIPixelsRect rect = new SUIPixelsRect();
    public int layer = 0;
    private final Vector2 boundingRectMin = new Vector2();
    private final Vector2 boundingRectMax = new Vector2();
    public boolean maskable = true;
    /**
     * Conversion output reused by set for the rect and padding unit conversions, so no new object
     * is made per call.
     */
    private final UnitOutput unitOutput = new UnitOutput();
    private FrameBuffer fbA;
    private FrameBuffer fbB;
    private SUIRect originalRect;

    public SUIElement() {
    }

    public SUIPixelsRect getRect() {
        return rect;
    }

    public void set(SUIRect sui) {
        SUILayoutInjection layout = sui.getLayoutInjection();

        rect.set(sui, unitOutput);

        boundingRectMin.set(sui.getBoundingRectMin());

        // Example: bounds min (10,20), max (110,70) with left 5, bottom 2, right 5, top 3 padding
        // become min (15,22), max (105,67), giving a bounding size of 90 by 45.
        if (layout.applyPaddingToMyself()) {
            boundingRectMin.x += layout.getLeftPadding(unitOutput).getPixels();
            boundingRectMin.y += layout.getBottomPadding(unitOutput).getPixels();
        }

        boundingRectMax.set(sui.getBoundingRectMax());

        if (layout.applyPaddingToMyself()) {
            // The max corner is lowered only by right and top padding; left and bottom already moved min.
            boundingRectMax.x -= layout.getRightPadding(unitOutput).getPixels();
            boundingRectMax.y -= layout.getTopPadding(unitOutput).getPixels();
        }

        // Rotation is taken by reference from the rect's global rotation, not copied into a new
        // quaternion.
        rotation = sui.getGlobalRotation();

        setOriginalRect(sui);
    }

    public int getX() {
        return rect.getX();
    }

    public void setX(int x) {
        this.rect.setX(x);
    }

    public int getY() {
        return rect.getY();
    }

    public void setY(int y) {
        this.rect.setY(y);
    }

    public int getW() {
        return rect.getW();
    }

    public void setW(int w) {
        this.rect.setW(w);
    }

    public int getH() {
        return rect.getH();
    }

    public void setH(int h) {
        this.rect.setH(h);
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public Vector2 getBoundingRectMin() {
        return boundingRectMin;
    }

    public void setBoundingRectMin(Vector2 boundingRect) {
        this.boundingRectMin.set(boundingRect);
    }

    public Vector2 getBoundingRectMax() {
        return boundingRectMax;
    }

    public void setBoundingRectMax(Vector2 boundingRectMax) {
        this.boundingRectMax.set(boundingRectMax);
    }

    public SUIRect getOriginalRect() {
        return originalRect;
    }

    public void setOriginalRect(SUIRect originalRect) {
        this.originalRect = originalRect;
    }

    /**
     * Float bounds are cast to int, so fractional pixels are truncated toward zero.
     */
    public int getBoundingX() {
        return (int) getBoundingRectMin().x;
    }

    public int getBoundingY() {
        return (int) getBoundingRectMin().y;
    }

    /**
     * Width and height are computed from the float corners first and then truncated, so 10.2 to
     * 20.9 gives 10.
     */
    public int getBoundingW() {
        return (int) (getBoundingRectMax().x - getBoundingRectMin().x);
    }

    public int getBoundingH() {
        return (int) (getBoundingRectMax().y - getBoundingRectMin().y);
    }

    public FrameBuffer getFBA() {
        //creates the fb, with the special case of width and height
        int x = getBoundingX();
        int y = getBoundingY();
        int w = getBoundingW();
        int h = getBoundingH();
        // Upper bound for the clamp below, the space left from the box corner to the screen edge.
        int maxW = Screen.getWidth() - x;
        int maxH = Screen.getHeight() - y;
        w = Mathf.clamp(0, w, maxW);
        h = Mathf.clamp(0, h, maxH);

        // A clamped size of zero or less throws InvalidTextureSizeException instead of allocating
        // an empty buffer.
        if (w > 0 && h > 0) {
            if (fbA == null) {
                fbA = new FrameBuffer(w, h);
            } else {
                // Reuses the existing buffer and only resizes it when its max size differs from
                // the clamped size.
                if (fbA.getMaxWidth() != w || fbA.getMaxHeight() != h) fbA.resize(w, h);
            }
        } else {
            throw new InvalidTextureSizeException();
        }

        return fbA;
    }

    public FrameBuffer getFBB() {
        //creates the fb, with the special case of width and height
        int x = getBoundingX();
        int y = getBoundingY();
        int w = getBoundingW();
        int h = getBoundingH();
        int maxW = Screen.getWidth() - x;
        int maxH = Screen.getHeight() - y;
        // Lower bound of 1 instead of 0, and this method has no size check, unlike getFBA.
        w = Mathf.clamp(1, w, maxW);
        h = Mathf.clamp(1, h, maxH);

        if (fbB == null) {
            fbB = new FrameBuffer(w, h);
        } else {
            if (fbB.getMaxWidth() != w || fbB.getMaxHeight() != h) fbB.resize(w, h);
        }

        return fbB;
    }

    public SUIVertex getVertex() {
        // The base element has no vertex data; image and mask elements return their own.
        return null;
    }
}
