/*
 * Keeps a single-channel float texture's texels in a heap object and reports its GL state through
 * the NativeTexture interface. Reads return the red value, repeated for green and blue with alpha
 * 1, and writes keep only red. A static list of weak references tracks instances, so lostContext()
 * can clear each live texture's GL id and upload flag, while update() prunes entries whose texture
 * was collected or marked garbage. Once uploaded, a texture built without allowModifications
 * refuses both reads and writes of texels.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Data.R32F;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.NativeTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureOutOfBoundingException;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Single-channel float texture (one 32-bit float per texel, GL_R32F). Its texels live in a
 * HeapTextureR32F; red is the only channel, the other reads return it as grey.
 */
public class NativeTextureR32F extends NativeTexture {
    /**
     * Live textures, so that a lost GL context makes each one upload again on its next apply.
     */
    private static final List<WeakReference<NativeTextureR32F>> textures = new ArrayList<>();

    private final HeapTextureR32F heap;
    /**
     * Checked by requireModification only once the texels are on GL; before the first upload every
     * texture can be read and written.
     */
    private final boolean allowModifications;

    public NativeTextureR32F(int width, int height, boolean allowModifications, TextureConfig config) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Width and height can't be <= 0");
        }
        this.allowModifications = allowModifications;
        // A null config falls back to a fresh TextureConfig.
        this.heap = new HeapTextureR32F(width, height, allowModifications, config == null ? new TextureConfig() : config);
        // The list is shared by all instances and the static calls, so every access locks it.
        synchronized (textures) {
            textures.add(new WeakReference<>(this));
        }
    }

    /**
     * Drops the entries of collected textures.
     */
    public static void update() {
        synchronized (textures) {
            // Walking backwards keeps the remaining indices valid while removing.
            for (int i = textures.size() - 1; i >= 0; i--) {
                NativeTextureR32F texture = textures.get(i).get();
                if (texture == null || texture.isGarbage()) textures.remove(i);
            }
        }
    }

    /**
     * GL names died with the context: every live texture is marked not uploaded.
     */
    public static void lostContext() {
        synchronized (textures) {
            for (int i = 0; i < textures.size(); i++) {
                NativeTextureR32F texture = textures.get(i).get();
                if (texture != null) texture.lostOGLContext();
            }
        }
    }

    public static void surfaceDestroyed() {
        lostContext();
    }

    @Override
    public void lostOGLContext() {
        heap.loadedOnOGL = false;
        heap.oglTextureID = -1;
    }

    private void requireModification() {
        // Reads pass through this check too, so an immutable uploaded texture can't be read on the
        // CPU.
        if (!allowModifications && heap.loadedOnOGL) {
            throw new RuntimeException("Immutable texture, enable modifications in the texture settings to edit its pixels");
        }
    }

    @Override
    public int getWidth() {
        return heap.width;
    }

    @Override
    public int getHeight() {
        return heap.height;
    }

    @Override
    public float getFloatRed(int x, int y) {
        requireModification();
        return heap.getFloatRed(x, y);
    }

    @Override
    public float getFloatGreen(int x, int y) {
        return getFloatRed(x, y);
    }

    @Override
    public float getFloatBlue(int x, int y) {
        return getFloatRed(x, y);
    }

    @Override
    public float getFloatAlpha(int x, int y) {
        // No alpha is stored; every texel reads as fully opaque.
        return 1f;
    }

    @Override
    public ColorINT get(int x, int y) {
        return get(x, y, new ColorINT());
    }

    @Override
    public ColorINT get(int x, int y, ColorINT color) {
        float v = getFloatRed(x, y);
        // Fills the caller's colour from the one red value and returns that same instance, so one
        // ColorINT can be reused across reads.
        color.setFloats(1f, v, v, v);
        return color;
    }

    @Override
    public void setR(int x, int y, float r) {
        requireModification();
        heap.setFloatRed(x, y, r);
    }

    @Override
    public void set(int x, int y, float r, float g, float b, float a) {
        // g, b and a are dropped, since only red has storage.
        setR(x, y, r);
    }

    @Override
    public void set(int x, int y, float r, float g, float b) {
        setR(x, y, r);
    }

    @Override
    public void set(int x, int y, ColorINT color) {
        setR(x, y, color.getFRed());
    }

    @Override
    public boolean apply() {
        // Any result from 0 up counts as success.
        return heap.apply() >= 0;
    }

    @Override
    public boolean bind() {
        return heap.bind();
    }

    @Override
    public boolean isLoaded() {
        // True until the texture is marked garbage, whether or not it reached GL.
        return !isGarbage();
    }

    @Override
    public boolean isRenderable() {
        return heap.loadedOnOGL;
    }

    @Override
    public int getID() {
        return heap.oglTextureID;
    }

    @Override
    public boolean isNative() {
        // The texels live in a Java object, so there is no native pointer and getPointer answers
        // -1.
        return false;
    }

    @Override
    public long getPointer() {
        return -1;
    }

    @Override
    public void destroyImmediate() {
        // Marked garbage first, so update() drops it from the list on its next pass.
        setGarbage();
        heap.destroyImmediate();
    }

    @Override
    public TextureConfig.Format getInternalFormat() {
        return TextureConfig.Format.R32F;
    }

    @Override
    public void paint(NativeTexture source, int startX, int startY, int width, int height) {
        if (source == null) throw new NullPointerException("source can't be null");
        if (startX < 0 || startY < 0 || startX + width > getWidth() || startY + height > getHeight()) {
            throw new TextureOutOfBoundingException("Paint region outside the texture");
        }
        int sw = source.getWidth();
        int sh = source.getHeight();
        for (int x = startX; x < startX + width; x++) {
            for (int y = startY; y < startY + height; y++) {
                // Nearest sampling that maps the region's first and last texels onto the source's:
                // width 5 over a 3-wide source reads x 0, 0, 1, 1, 2. A width or height of 1 reads
                // column or row 0.
                int sx = width > 1 ? (int) ((x - startX) / (float) (width - 1) * (sw - 1)) : 0;
                int sy = height > 1 ? (int) ((y - startY) / (float) (height - 1) * (sh - 1)) : 0;
                // Only the source's red channel is copied.
                setR(x, y, source.getFloatRed(sx, sy));
            }
        }
    }
}
