/*
 * Lazily loads a brush image as a texture, builds a matrix of per-pixel alpha values from it, and
 * samples that matrix by normalized coordinates to give a brush intensity. The texture and the
 * matrix are cached separately. Each has its own counter that update() increments and that
 * getTexture or getAlphaMatrix resets. One lock object serializes these steps.
 */
package com.valrerix.enginestable.Engines.Engine.Brush;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class Brush {
    public int id;

    public String name;
    public String path;
    public TextureInstance texture;
    public com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer alphaMatrix;
    public int w;
    public int h;
    /**
     * Counts update() calls since the matrix or the texture was last requested.
     */
    private int unusedMatrixFrames = 0;
    private int unusedTextureFrames = 0;
    /**
     * Shared lock for update(), getTexture() and the matrix build, so a release cannot interleave
     * with a load.
     */
    private final Object blockUpdate = new Object();

    public Brush() {
    }

    public Brush(String name, String path) {
        this.name = name;
        this.path = path;
    }

    // Releases the texture and the alpha matrix after 500 updates without use
    public void update() {
        synchronized (blockUpdate) {
            unusedMatrixFrames++;
            unusedTextureFrames++;

            // Reaching 500 marks the texture as garbage and clears it; the next getTexture()
            // reloads it from path.
            if (unusedTextureFrames >= 500) {
                invalidateTexture();
            }

            // Only the reference is dropped; the next getAlphaMatrix() rebuilds the matrix from
            // the texture.
            if (unusedMatrixFrames >= 500) {
                alphaMatrix = null;
            }
        }
    }

    public void invalidateTexture() {
        if (texture != null) {
            texture.setGarbage();
        }
        texture = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Loads with no mipmaps, bilinear filtering, clamped wrapping and modifications allowed, using
     * the path prefixed by the asset marker.
     */
    public TextureInstance getTexture() {
        synchronized (blockUpdate) {
            if (texture == null) {
                TextureConfig config = new TextureConfig();

                config.genMipmaps = false;
                config.filter = TextureConfig.Filter.BiLinear;
                config.wrap = TextureConfig.Wrap.Clamp;
                config.allowModifications = true;

                texture = TextureManager.loadTexture("@@ASSET@@/" + path, config);
            }

            // Resetting here keeps a texture that is in use from being released by update().
            unusedTextureFrames = 0;

            return texture;
        }
    }

    public NativeFloatBuffer getAlphaMatrix() {
        if (alphaMatrix == null) {
            texture = getTexture();

            synchronized (blockUpdate) {
                // If the texture is not loaded yet, alphaMatrix stays null and the build is
                // retried on the next call; getIntensity then returns 0.
                if (texture.isLoaded()) {
                    w = texture.getWidth();
                    h = texture.getHeight();

                    alphaMatrix = new NativeFloatBuffer(w * h);

                    ColorINT cint = new ColorINT();
                    int index = 0;

                    // Stored column by column: index = x * h + y, so with h = 3 pixel (2, 1) lands
                    // at index 7.
                    for (int x = 0; x < w; x++) {
                        for (int y = 0; y < h; y++) {
                            texture.get(x, y, cint);

                            float fAlpha = cint.getFAlpha();

                            alphaMatrix.set(index, fAlpha);

                            index++;
                        }
                    }
                }
            }
        }

        unusedMatrixFrames = 0;

        return alphaMatrix;
    }

    public float getIntensity(float u, float v) {
        u = Mathf.clamp01(u);
        v = Mathf.clamp01(v);

        // With w = 64, u = 0.5 gives x = 32; u = 1 gives x = w, which puts the index past the end
        // so the capacity check returns 0.
        int x = (int) (u * w);
        int y = (int) (v * h);
        int index = (x * h) + y;
        com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer alphaMatrix = getAlphaMatrix();

        if (alphaMatrix != null) {
            if (alphaMatrix.capacity() > index) {
                return alphaMatrix.get(index);
            }
        }

        return 0;
    }
}
