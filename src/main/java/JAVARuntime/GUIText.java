/*
 * Describes a block of screen text: its content, font, pixel rectangle, layer, scale, colour,
 * rotation and alignment, all kept as plain fields behind getters and setters. draw() adds this
 * object itself, not a copy, to the 2D font renderer's textElements. The queued entry therefore
 * shares these fields, and setter calls made after draw change what is queued.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.Engine;

/**
 * Text drawn on a screen rectangle (pixels from the top left) for one frame after draw().
 */
@ClassCategory(cat = {"GUI"})
public class GUIText {
    public enum Alignment {
        TopLeft, TopCenter, TopRight, MiddleLeft, MiddleCenter, MiddleRight, BottomLeft, BottomCenter, BottomRight
    }

    // Text starts empty rather than null, but the String constructor and setText accept null.
    private String text = "";
    private Font font;
    private int x, y, width, height;
    private int layer;
    private float scale = 1f;
    private Color color = new Color(255, 255, 255);
    // Rotation has no default and stays null until set, unlike colour and alignment.
    private Quaternion rotation;
    private Alignment alignment = Alignment.TopLeft;

    public GUIText() {
    }

    public GUIText(String text) {
        this.text = text;
    }

    /**
     * Queues the text for the next frame's 2D text pass.
     */
    public void draw() {
        // Adds a reference rather than a snapshot, so the same object can be reused and changed
        // between frames.
        Engine.graphicsEngine.fontRenderer2D.textElements.add(this);
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The engine font, or null for the default one.
     */
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.TextRender.Font getFont() {
        // Also returns null when the script Font is present but wraps a null engine font.
        return font == null ? null : font.font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public float getScale() {
        return scale;
    }

    // Scale starts at 1.
    public void setScale(float scale) {
        this.scale = scale;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public void setRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }
}
