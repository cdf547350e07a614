package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.Texture.ColorTexture;

/**
 * Script-side render target: one colour texture plus depth, drawn into between bind() and
 * unbind().
 */
@ClassCategory(cat = {"Graphics"})
public class FrameBuffer {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer instance;
    private int maxWidth, maxHeight;

    public FrameBuffer(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
        this.instance = new com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer(width, height);
    }

    /**
     * Directs drawing into this buffer, with the viewport at its size.
     */
    public void bind() {
        instance.bind(maxWidth, maxHeight);
    }

    /**
     * Directs drawing back to the screen.
     */
    public void unbind() {
        instance.unbind();
    }

    /**
     * Reallocates the attachments at the new size; their old content is lost.
     */
    public void resize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
        instance.resize(width, height);
    }

    public Texture getColorTexture() {
        ColorTexture texture = instance.getColorTexture();
        return texture == null ? null : texture.toJAVARuntime();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
