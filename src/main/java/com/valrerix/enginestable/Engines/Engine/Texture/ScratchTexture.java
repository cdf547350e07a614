/*
 * Keeps an editable texture of a set size and forwards every pixel read and write to a
 * NativeTexture that it builds from its TextureConfig. The constructors check the size and build
 * the backing texture at once through load(). setWidth and setHeight only mark the texture stale,
 * and the rebuild happens lazily in the next bind, apply, paint or getID call, each of which calls
 * load(). Pixel accessors never rebuild; they only require a backing texture to exist. apply and
 * destroyImmediate hand their work to the engine thread through Engine.runOnEngine, while resize
 * swaps the backing texture on the calling thread.
 */
package com.valrerix.enginestable.Engines.Engine.Texture;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.NativeTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.R32F.NativeTextureR32F;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.RGBA4.NativeTextureRGBA4;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.InvalidTextureSizeException;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.UnsupportedTextureOperation;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;

import java.util.Objects;

public class ScratchTexture extends TextureInstance {
    /**
     * Backing pixel store; null before load() creates it, after a queued destroyImmediate task
     * runs, or on first load when config.format is neither RGBA4 nor R32F.
     */
    private NativeTexture nativeTexture;
    /**
     * Set by setWidth or setHeight when a dimension changes; tells the next load() to destroy the
     * current backing texture and build one at the new size.
     */
    private boolean pendingLoad;
    /**
     * May be null, through the third constructor or setConfig; load() then builds a non-modifiable
     * RGBA4 texture, and resize also builds a non-modifiable one.
     */
    private TextureConfig config;


    /**
     * Defaults to a fresh TextureConfig with modifications allowed; the format is whatever
     * TextureConfig starts with.
     */
    public ScratchTexture(int width, int height) {
        // Zero or negative sizes are rejected before any field is set, so no backing texture is
        // built.
        if (width <= 0 || height <= 0){
            throw new InvalidTextureSizeException("Width and height can't be <= 0");
        } else {
            this.width = width;
            this.height = height;
            this.config = new TextureConfig();
            config.allowModifications = true;
            load();
        }
    }

    /**
     * Same as the two-argument form, but the caller decides allowModifications.
     */
    public ScratchTexture(int width, int height, boolean allowModifications) {
        if (width <= 0 || height <= 0){
            throw new InvalidTextureSizeException("Width and height can't be <= 0");
        } else {
            this.width = width;
            this.height = height;
            this.config = new TextureConfig();
            config.allowModifications = allowModifications;
            load();
        }
    }

    /**
     * Stores the given config without copying it, so later changes to that object are seen by the
     * next load() or resize.
     */
    public ScratchTexture(int width, int height, TextureConfig config) {
        if (width <= 0 || height <= 0){
            throw new InvalidTextureSizeException("Width and height can't be <= 0");
        } else {
            this.width = width;
            this.height = height;
            this.config = config;
            load();
        }
    }

    /**
     * Like every pixel accessor here, throws IllegalStateException when there is no backing
     * texture. It does not call load(), so a pending size change is not applied and the old
     * texture is read.
     */
    @Override
    public ColorINT get(int x, int y) {
        requireLoadedState();
        return nativeTexture.get(x, y);
    }

    @Override
    public ColorINT get(int x, int y, ColorINT colorINT) {
        requireLoadedState();
        return nativeTexture.get(x, y, colorINT);
    }

    @Override
    public float getFloatRed(int x, int y) {
        requireLoadedState();
        return nativeTexture.getFloatRed(x, y);
    }

    @Override
    public float getFloatGreen(int x, int y) {
        requireLoadedState();
        return nativeTexture.getFloatGreen(x, y);
    }

    @Override
    public float getFloatBlue(int x, int y) {
        requireLoadedState();
        return nativeTexture.getFloatBlue(x, y);
    }

    @Override
    public float getFloatAlpha(int x, int y) {
        requireLoadedState();
        return nativeTexture.getFloatAlpha(x, y);
    }

    @Override
    public int getIntRed(int x, int y) {
        requireLoadedState();
        return nativeTexture.getIntRed(x, y);
    }

    @Override
    public int getIntGreen(int x, int y) {
        requireLoadedState();
        return nativeTexture.getIntGreen(x, y);
    }

    @Override
    public int getIntBlue(int x, int y) {
        requireLoadedState();
        return nativeTexture.getIntBlue(x, y);
    }

    @Override
    public int getIntAlpha(int x, int y) {
        requireLoadedState();
        return nativeTexture.getIntAlpha(x, y);
    }

    @Override
    public void set(int x, int y, ColorINT colorINT) {
        requireLoadedState();
        nativeTexture.set(x, y, colorINT);
    }

    /**
     * The float and int setters both call set/setR/setG/setB/setA on NativeTexture; Java overload
     * resolution by argument type picks the float or int variant.
     */
    @Override
    public void setFloats(int x, int y, float r, float g, float b, float a) {
        requireLoadedState();
        nativeTexture.set(x, y, r, g, b, a);
    }

    @Override
    public void setFloats(int x, int y, float r, float g, float b) {
        requireLoadedState();
        nativeTexture.set(x, y, r, g, b);
    }

    @Override
    public void setFloatRed(int x, int y, float r) {
        requireLoadedState();
        nativeTexture.setR(x, y, r);
    }

    @Override
    public void setFloatGreen(int x, int y, float g) {
        requireLoadedState();
        nativeTexture.setG(x, y, g);
    }

    @Override
    public void setFloatBlue(int x, int y, float b) {
        requireLoadedState();
        nativeTexture.setB(x, y, b);
    }

    @Override
    public void setFloatAlpha(int x, int y, float a) {
        requireLoadedState();
        nativeTexture.setA(x, y, a);
    }

    @Override
    public void setInts(int x, int y, int r, int g, int b, int a) {
        requireLoadedState();
        nativeTexture.set(x, y, r, g, b, a);
    }

    @Override
    public void setInts(int x, int y, int r, int g, int b) {
        requireLoadedState();
        nativeTexture.set(x, y, r, g, b);
    }

    @Override
    public void setIntRed(int x, int y, int r) {
        requireLoadedState();
        nativeTexture.setR(x, y, r);
    }

    @Override
    public void setIntGreen(int x, int y, int g) {
        requireLoadedState();
        nativeTexture.setG(x, y, g);
    }

    @Override
    public void setIntBlue(int x, int y, int b) {
        requireLoadedState();
        nativeTexture.setB(x, y, b);
    }

    @Override
    public void setIntAlpha(int x, int y, int a) {
        requireLoadedState();
        nativeTexture.setA(x, y, a);
    }

    /**
     * Checks only that a backing texture exists, not NativeTexture.isLoaded(), unlike resize,
     * which requires isLoaded().
     */
    private void requireLoadedState() {
        if (nativeTexture == null) throw new IllegalStateException("Texture not loaded yet, you may need to wait for the next frame, before calling modifications");
    }

    /**
     * Builds a new RGBA4 backing texture of the new size, lets resizeFilter copy from the old one
     * through PixelBuffer adapters, then destroys the old one on the calling thread and swaps in
     * the new one. A null filter copies nothing. The stored size is updated and pendingLoad is
     * cleared because the new texture already has the requested size, so the next load() won't
     * rebuild it and discard the copied pixels.
     */
    @Override
    public void resize(int width, int height, ResizeFilter resizeFilter) {
        if (!isLoaded()) throw new UnsupportedTextureOperation("Can't resize a unloaded texture, you may need to wait a frame?");

        if (width <= 0) throw new RuntimeException("width can't be <= 0");
        if (height <= 0) throw new RuntimeException("height can't be <= 0");

        // With no config the new texture is not modifiable, matching the null-config branch of
        // load().
        boolean canModify = config != null ? config.allowModifications : false;
        NativeTextureRGBA4 newTexture = new NativeTextureRGBA4(width, height, canModify, config);

        if (nativeTexture != null){
            PixelBuffer sourcePixelBuffer = getPixelBuffer(nativeTexture);
            PixelBuffer destinyPixelBuffer = getPixelBuffer(newTexture);

            if (resizeFilter != null){
                resizeFilter.copyPixels(sourcePixelBuffer, destinyPixelBuffer);
            }
            // The source is destroyed only after copyPixels has finished reading it.
            nativeTexture.destroyImmediate();
            nativeTexture = newTexture;

        } else {
            nativeTexture = newTexture;
        }

        this.width = width;
        this.height = height;
        pendingLoad = false;
    }


    /**
     * Runs load() first so a pending size change takes effect before binding; throws when load()
     * could not build a texture for the configured format.
     */
    @Override
    public void bind() {
        load();
        if (nativeTexture == null) throw new UnsupportedTextureOperation("Can't bind a unloaded texture");
        nativeTexture.bind();
    }

    /**
     * Rebuilds only when a rebuild is pending or nothing exists yet; otherwise it does nothing,
     * which is why bind, apply, paint and getID can call it on every use.
     */
    private void load() {
        if (pendingLoad || nativeTexture == null){
            pendingLoad = false;

            if (nativeTexture != null) nativeTexture.destroyImmediate(); //NOTE: Destroi e faz denovo com uma forma diferente

            if (config != null){
                boolean canModify = config.allowModifications;

                // Only RGBA4 and R32F are built; other formats build nothing.
                switch (config.format){
                    case RGBA4:
                        nativeTexture = new NativeTextureRGBA4(width, height, canModify, config);
                        break;
                    case R32F:
                        nativeTexture = new NativeTextureR32F(width, height, canModify, config);
                        break;
                    default:
                        break;
                }

            } else {
                nativeTexture = new NativeTextureRGBA4(width, height, false, config);
            }
        }
    }

    /**
     * load() runs on the caller's thread, but the native apply is queued to the engine thread; the
     * task reads nativeTexture when it runs, not when it was queued.
     */
    @Override
    public void apply() {
        load();
        if (nativeTexture == null) throw new UnsupportedTextureOperation("Can't apply a unloaded texture");
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                ScratchTexture.this.nativeTexture.apply();
            }
        });
    }

    /**
     * textureInstance must override getNativeTexture, because the base version throws. Its native
     * texture is painted into this one at x, y, with select and padding passed through unchanged.
     */
    @Override
    public void paint(TextureInstance textureInstance, int x, int y, int select, int padding) {
        Objects.requireNonNull(textureInstance, "textureInstance can't be null");
        load();
        if (nativeTexture == null) throw new UnsupportedTextureOperation("Can't paint a unloaded texture");
        nativeTexture.paint(textureInstance.getNativeTexture(), x, y, select, padding);
    }

    @Override
    public NativeTexture getNativeTexture() {
        return nativeTexture;
    }

    public TextureConfig getConfig() {
        return config;
    }

    public void setConfig(TextureConfig config) {
        this.config = config;
    }

    /**
     * Does not rebuild; the change takes effect at the next load(). Setting the same width leaves
     * pendingLoad as it was.
     */
    public void setWidth(int width) {
        if (this.width != width) {
            pendingLoad = true;
        }
        this.width = width;
    }

    /**
     * Same lazy rule as setWidth.
     */
    public void setHeight(int height) {
        if (this.height != height) {
            pendingLoad = true;
        }
        this.height = height;
    }

    /**
     * Queues the teardown on the engine thread. The field is checked again inside the task because
     * it may be cleared or replaced before the task runs. Once the field is null, pixel accessors
     * throw, and the next bind, apply, paint or getID builds a fresh texture through load().
     */
    @Override
    public void destroyImmediate() {
        if (nativeTexture != null){
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    if (ScratchTexture.this.nativeTexture != null){
                        ScratchTexture.this.nativeTexture.destroyImmediate();
                        ScratchTexture.this.nativeTexture = null;
                    }
                }
            });
        }
    }

    /**
     * Does not call load(), so it reports false rather than building a missing texture.
     */
    @Override
    public boolean isRenderable() {
        if (isGarbage()) return false;
        if (nativeTexture != null){
            return nativeTexture.isRenderable();
        } else {
            return false;
        }
    }

    /**
     * Unlike isRenderable, calls load() and so may build the texture before returning its ID.
     */
    @Override
    public int getID() {
        load();
        if (nativeTexture != null){
            return nativeTexture.getID();
        } else {
            throw new UnsupportedTextureOperation("Texture not renderable");
        }
    }

    /**
     * Requires both a backing texture and the native texture's own loaded state.
     */
    @Override
    public boolean isLoaded() {
        return nativeTexture != null && nativeTexture.isLoaded();
    }

    /**
     * Does not call load(); throws when no backing texture exists.
     */
    @Override
    public TextureConfig.Format getInternalFormat() {

        if (nativeTexture == null) throw new UnsupportedTextureOperation("Texture is not loaded");

        return nativeTexture.getInternalFormat();
    }

}
