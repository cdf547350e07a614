/*
 * Wraps one 2D OpenGL ES texture whose pixel data a subclass supplies through fillData and
 * refillData, both of which throw unless overridden. apply() creates the GL texture on first use:
 * it generates an id, binds it, sets filter and wrap parameters, uploads through fillData, builds
 * mipmaps and unbinds. Later calls reuse the same id and re-upload through refillData. Each
 * created id is registered with one shared static cleaner, whose listener deletes a texture with
 * glDeleteTextures. The static update, lpUpdate, lostContext and surfaceDestroyed hooks only
 * forward to that cleaner.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Data;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.HeapTextureBufferCleaner;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.HeapTextureReference;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

import java.util.Objects;

public class HeapTexture {
    /**
     * One cleaner serves every instance; whenever it hands back an id, the listener deletes
     * exactly that one GL texture.
     */
    private static final HeapTextureBufferCleaner bufferCleaner = new HeapTextureBufferCleaner(new HeapTextureBufferCleaner.CleanerListener() {
        @Override
        public void clearPointer(int id) {
            OGLES.glDeleteTextures(1, new int[]{id}, 0);
        }
    });
    /**
     * Each thread lazily gets its own ColorINT on its first get(), so a scratch color is never
     * shared across threads.
     */
    public static final ThreadLocal<ColorINT> colorTL = new ThreadLocal<ColorINT>() {
        @Override
        protected ColorINT initialValue() {
            return new ColorINT();
        }
    };

    public static void update() {
        bufferCleaner.syncUpdate();
    }

    public static void lpUpdate() {
        bufferCleaner.asyncUpdate();
    }

    public static void lostContext() {
        bufferCleaner.lostContext();
    }

    public static void surfaceDestroyed() {
        bufferCleaner.surfaceDestroyed();
    }

    /**
     * Stays -1 while no GL texture exists; apply() sets it from glGenTextures and
     * destroyImmediate() resets it to -1.
     */
    public int oglTextureID = -1;
    public final int width, height;
    public final boolean allowModifications;
    public final TextureConfig config;
    /**
     * Chooses the branch in apply(): false means generate and fully upload, true means reuse
     * oglTextureID and overwrite its contents.
     */
    public boolean loadedOnOGL = false;

    /**
     * Width and height are stored as given, with no range checks; subclasses size their storage
     * from them.
     */
    public HeapTexture(int width, int height, boolean allowModifications, TextureConfig config) {
        Objects.requireNonNull(config, "textureConfig can't be null");
        this.width = width;
        this.height = height;
        this.allowModifications = allowModifications;
        this.config = config;
    }

    /**
     * Only the bitmap's width and height are read here, and allowModifications comes from the
     * config rather than from a parameter.
     */
    public HeapTexture(Bitmap bit, TextureConfig config) {
        Objects.requireNonNull(config, "textureConfig can't be null");
        Objects.requireNonNull(bit, "bitmap can't be null");
        this.width = bit.getWidth();
        this.height = bit.getHeight();
        this.allowModifications = config.allowModifications;
        this.config = config;
    }

    /**
     * Row-major offset: with width 4, texel (1, 2) maps to 2 * 4 + 1 = 9. No bounds check is done
     * here.
     */
    public int determineIndex(int x, int y) {
        return y * width + x;
    }

    public int apply() {
        if (loadedOnOGL) {
            OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, oglTextureID);

            setFilters();

            refillData();

            // Mipmaps are generated after the upload because glGenerateMipmap derives the smaller
            // levels from level 0's current contents.
            setMipmaps();

            // Binding 0 afterwards keeps later texture calls from changing this texture by
            // accident.
            OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        } else {
            // glGenTextures writes the new name into ids[0]; the texture stays bound while its
            // parameters and data are set.
            final int[] ids = {0};
            OGLES.glGenTextures(1, ids, 0);
            oglTextureID = ids[0];
            OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, oglTextureID);

            setFilters();

            fillData();

            setMipmaps();

            OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            // This runs only on the creating branch, so each GL id is handed to the cleaner once.
            bufferCleaner.addReference(new HeapTextureReference(this, oglTextureID));

            loadedOnOGL = true;
        }

        return oglTextureID;
    }

    private void setMipmaps() {
        if (config.genMipmaps) {
            OGLES.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
    }

    /**
     * Works on whatever texture is currently bound, so apply() calls it only after binding.
     * Magnification uses only NEAREST or LINEAR, because GL allows no mipmap mode there. Without
     * mipmaps, BiLinear and TriLinear set identical parameters; with mipmaps they differ as
     * LINEAR_MIPMAP_NEAREST versus LINEAR_MIPMAP_LINEAR. In each wrap case, S and T get the same
     * mode.
     */
    private void setFilters() {
        switch (config.filter) {
            case Nearest:
                if (config.genMipmaps) {
                    OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST_MIPMAP_NEAREST);
                } else {
                    OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                }
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                break;
            case BiLinear:
                if (config.genMipmaps) {
                    OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
                } else {
                    OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                }
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                break;
            case TriLinear:
                if (config.genMipmaps) {
                    OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
                } else {
                    OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                }
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                break;
        }
        switch (config.wrap) {
            case Clamp:
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                break;
            case Repeat:
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
                break;
            case MirrorRepeat:
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_MIRRORED_REPEAT);
                OGLES.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_MIRRORED_REPEAT);
                break;
        }
    }

    /**
     * apply() calls this on the newly created texture while it is bound and before mipmap
     * generation; an override must allocate and upload level 0.
     */
    public void fillData() {
        throw new RuntimeException("Override ths method!");
    }

    /**
     * apply() calls this on an existing texture while it is bound; an override must overwrite the
     * contents already stored there.
     */
    public void refillData() {
        throw new RuntimeException("Override ths method!");
    }

    /**
     * Leaves the texture bound to GL_TEXTURE_2D for the caller, and returns true whenever it does
     * not throw.
     */
    public boolean bind() {
        if (!loadedOnOGL) {
            throw new RuntimeException("Can't bind a unloaded texture");
        }

        OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, oglTextureID);

        return true;
    }

    private boolean garbage;

    public boolean isGarbage() {
        return garbage;
    }

    public void setGarbage(boolean garbage) {
        this.garbage = garbage;
    }

    /**
     * The deletion and the field reset both run inside the task given to Engine.runOnEngine. Once
     * that task runs, loadedOnOGL is false, so a later apply() creates a fresh texture instead of
     * refilling the deleted id.
     */
    public void destroyImmediate() {

        final HeapTexture buffer = this;

        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                bufferCleaner.deleteImmediate(buffer);
                buffer.loadedOnOGL = false;
                buffer.oglTextureID = -1;
            }
        });
    }

}
