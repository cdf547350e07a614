/*
 * Data holder for one text draw: text, font, color, scale and alignment, plus the source
 * component, view and frustum matrices and mask information. Defaults are scale 1, top-left
 * alignment and masking disabled. Accessors read and write the public fields directly, without
 * validation.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Element;

import JAVARuntime.GUIText;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.TextRender.Font;
import com.valrerix.enginestable.Engines.SupremeUI.Renderer.SUIMaskRenderInfo;

public class SUITextElement extends SUIElement {
    /**
     * Multiplies the font size; 1 draws at the font's base size.
     */
    public float scale = 1;
    public GUIText.Alignment alignment = GUIText.Alignment.TopLeft;
    public ColorINT color;
    public Font font;
    public String text;
    public Component component;
    public float[] viewMatrix;
    public float[] frustumMatrix;
    /**
     * Allocated once with the element and reused; only its contents change.
     */
    public final SUIMaskRenderInfo maskRenderInfo = new SUIMaskRenderInfo();
    /**
     * Masking is off by default, so maskRenderInfo has no effect until this is set.
     */
    public boolean enableMask = false;

    public SUITextElement() {
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ColorINT getColor() {
        return color;
    }

    public void setColor(ColorINT color) {
        this.color = color;
    }

    public GUIText.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(GUIText.Alignment alignment) {
        this.alignment = alignment;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
