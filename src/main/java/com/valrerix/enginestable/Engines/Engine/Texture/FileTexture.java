/*
 * Wraps an RGBA4 native texture decoded from a project file, keeping the file name and config so
 * it can be decoded again. Decoding happens in the constructor, and the GL upload waits until
 * bind() or getID() finds the native texture not renderable; apply() posts an upload to the engine
 * thread instead. A garbage flag, set by setGarbage() or destroyImmediate(), makes bind() and
 * getID() throw, while pixel reads and writes forward straight to the native texture.
 */
package com.valrerix.enginestable.Engines.Engine.Texture;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.NativeTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.RGBA4.NativeTextureRGBA4;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.UnsupportedTextureOperation;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;

/**
 * Texture read from a project file (or an "@@ASSET@@/" asset). The pixels are decoded when it is
 * created, with the given config or else the one saved beside the file; they reach GL on the first
 * bind or getID, on the GL thread.
 */
public class FileTexture extends TextureInstance {
    private final String file;
    private final TextureConfig config;
    private NativeTexture nativeTexture;
    /**
     * Set once and never cleared; bind, getID, isRenderable and destroyImmediate all check it.
     */
    private boolean garbage;

    /**
     * The registered texture of file, loaded and registered when there is none yet.
     */
    public static FileTexture loadFile(String file) {
        return TextureManager.loadTexture(file);
    }

    /**
     * @param config null reads "<file>.config", or the defaults when there is none
     */
    public FileTexture(String file, TextureConfig config) {
        this.file = file;
        this.config = config;
        load();
    }

    private void load() {
        NativeTextureRGBA4 loaded = config == null
                ? NativeTextureRGBA4.loadFile(Main.getContext(), file, false)
                : NativeTextureRGBA4.loadFile(Main.getContext(), file, false, config);
        // If loadFile throws, nativeTexture and the size keep their old values.
        this.nativeTexture = loaded;
        this.width = loaded.getWidth();
        this.height = loaded.getHeight();
    }

    public String getFile() {
        return file;
    }

    /**
     * Decodes the file again (after it or its config changed) and drops the old pixels.
     */
    public void reloadImmediate() {
        NativeTexture old = nativeTexture;
        load();
        // The old texture is freed only after the new one loaded, and never when loadFile handed
        // back the same object.
        if (old != null && old != nativeTexture) old.destroyImmediate();
    }

    private NativeTexture uploaded() {
        if (nativeTexture == null) throw new UnsupportedTextureOperation("Texture not loaded (" + file + ")");
        // Lazy upload: any bind or getID that finds the texture not renderable uploads it first,
        // so these calls belong on the GL thread.
        if (!nativeTexture.isRenderable()) nativeTexture.apply();
        return nativeTexture;
    }

    @Override
    public void bind() {
        if (garbage) throw new UnsupportedTextureOperation("Texture not renderable");
        uploaded().bind();
    }

    @Override
    public int getID() {
        if (garbage) throw new UnsupportedTextureOperation("Texture not renderable");
        return uploaded().getID();
    }

    @Override
    public boolean isRenderable() {
        // True before any upload as well; only a missing native texture or the garbage flag make
        // it false.
        return !garbage && nativeTexture != null;
    }

    @Override
    public boolean isGarbage() {
        return garbage;
    }

    @Override
    public void setGarbage() {
        super.setGarbage();
        garbage = true;
    }

    @Override
    public void destroyImmediate() {
        // A second call throws, so the native texture is destroyed at most once through this path.
        if (garbage) throw new RuntimeException("Texture already garbage");
        garbage = true;
        if (nativeTexture != null) nativeTexture.destroyImmediate();
    }

    /**
     * Uploads the edited pixels on the engine thread.
     */
    @Override
    public void apply() {
        // The native texture is captured now, so a reload before the task runs still applies the
        // texture that was current at this call.
        final NativeTexture texture = nativeTexture;
        if (texture == null) throw new UnsupportedTextureOperation("Can't apply a unloaded texture");
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                texture.apply();
            }
        });
    }

    @Override
    public NativeTexture getNativeTexture() {
        return nativeTexture;
    }

    @Override
    public TextureConfig.Format getInternalFormat() {
        // Without a native texture the format reported is RGBA4, the format load() produces.
        return nativeTexture != null ? nativeTexture.getInternalFormat() : TextureConfig.Format.RGBA4;
    }

    public TextureConfig getConfig() {
        return config;
    }

    @Override
    public ColorINT get(int x, int y) {
        return nativeTexture.get(x, y);
    }

    @Override
    public ColorINT get(int x, int y, ColorINT colorINT) {
        return nativeTexture.get(x, y, colorINT);
    }

    @Override
    public float getFloatRed(int x, int y) {
        return nativeTexture.getFloatRed(x, y);
    }

    @Override
    public float getFloatGreen(int x, int y) {
        return nativeTexture.getFloatGreen(x, y);
    }

    @Override
    public float getFloatBlue(int x, int y) {
        return nativeTexture.getFloatBlue(x, y);
    }

    @Override
    public float getFloatAlpha(int x, int y) {
        return nativeTexture.getFloatAlpha(x, y);
    }

    @Override
    public int getIntRed(int x, int y) {
        return nativeTexture.getIntRed(x, y);
    }

    @Override
    public int getIntGreen(int x, int y) {
        return nativeTexture.getIntGreen(x, y);
    }

    @Override
    public int getIntBlue(int x, int y) {
        return nativeTexture.getIntBlue(x, y);
    }

    @Override
    public int getIntAlpha(int x, int y) {
        return nativeTexture.getIntAlpha(x, y);
    }

    @Override
    public void set(int x, int y, ColorINT colorINT) {
        nativeTexture.set(x, y, colorINT);
    }

    @Override
    public void setFloats(int x, int y, float r, float g, float b, float a) {
        nativeTexture.set(x, y, r, g, b, a);
    }

    @Override
    public void setFloats(int x, int y, float r, float g, float b) {
        nativeTexture.set(x, y, r, g, b);
    }

    @Override
    public void setInts(int x, int y, int r, int g, int b, int a) {
        nativeTexture.set(x, y, r, g, b, a);
    }

    @Override
    public void setInts(int x, int y, int r, int g, int b) {
        nativeTexture.set(x, y, r, g, b);
    }

    @Override
    public void paint(TextureInstance rect, int x, int y, int select, int padding) {
        nativeTexture.paint(rect.getNativeTexture(), x, y, select, padding);
    }
}
