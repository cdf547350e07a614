/*
 * Holds the pixel rectangle, texture, tint, flips and layer of one on-screen image. GUI.drawImage
 * fills these fields and then queues the element. Later, drawRender converts the pixel rectangle
 * into fractions of the target area and draws a quad centred on it. The layer is passed along as
 * the quad's depth.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;
import com.valrerix.enginestable.Engines.Graphics.VOS.QuadImage;

/**
 * A texture drawn on a screen rectangle given in pixels from the top left corner.
 */
@ClassCategory(cat = {"GUI"})
public class GUIImage extends GUIElement {
    private int x, y, width, height;
    private Texture texture;
    private Color color;
    private boolean flipX, flipY;
    private float layer;

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setFlip(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    /**
     * Depth of the quad and its drawing order: higher layers are drawn later, on top.
     */
    public void setDirectDrawLayer(float layer) {
        this.layer = layer;
    }

    @Override
    public float getLayer() {
        return layer;
    }

    @IgnoreAutoComplete
    @Override
    public void drawRender(GraphicsEngine engine, PercentageRect parent) {
        // Returns before any use of texture.instance when Texture.isRenderable rejects the
        // texture.
        if (!Texture.isRenderable(texture)) return;
        float screenW, screenH, px = 0, py = 0, pw = 1, ph = 1;
        // With a parent rect, pixels are measured against the Screen size and mapped into the
        // parent's fractional area. Without one, they are measured against the GraphicsEngine size
        // over the whole surface, with offset 0 and span 1.
        if (parent != null) {
            screenW = com.valrerix.enginestable.Engines.Engine.Screen.getWidth();
            screenH = com.valrerix.enginestable.Engines.Engine.Screen.getHeight();
            px = parent.getX();
            py = parent.getY();
            pw = parent.getW();
            ph = parent.getH();
        } else {
            screenW = GraphicsEngine.width;
            screenH = GraphicsEngine.height;
        }
        // Guards the divisions below against a zero or negative size.
        if (screenW <= 0 || screenH <= 0) return;
        float w = width / screenW * pw;
        float h = height / screenH * ph;
        // Worked example on a 1000x500 full surface with x=100 and width=200: w=0.2 and
        // cx=0+0.1+0.1=0.2. Inside a parent with px=0.5 and pw=0.5, the same values give w=0.1 and
        // cx=0.5+0.05+0.05=0.6.
        float cx = px + (x / screenW) * pw + w / 2f;
        float cy = py + (y / screenH) * ph + h / 2f;
        // With no colour set, a null tint is passed.
        QuadImage.draw(texture.instance.getID(), color != null ? color.instance : null, engine.shaderManager,
                w, h, cx, cy, null, flipX, flipY, false, 1f, layer);
    }
}
