package com.valrerix.enginestable.Engines.Graphics.FBOS;

import android.graphics.Bitmap;

import com.valrerix.enginestable.Engines.Engine.Texture.ColorTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.DepthTexture;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Render target made of an FBO, its colour textures and an optional depth texture. The textures
 * are sized by the last bind: width * renderPercentage / 100 (at least 2 pixels), and are made
 * again when that size changes.
 */
public class FrameBuffer {
    private static final int GL_BLEND = 3042;
    private static final int GL_SRC_ALPHA = 770;
    private static final int GL_ONE_MINUS_SRC_ALPHA = 771;
    private static final int GL_RGBA = 6408;
    private static final int GL_UNSIGNED_BYTE = 5121;

    /**
     * Set by whoever clears the buffer right after creating it.
     */
    public boolean isClear;

    private FBO fbo;
    private final int colorCount;
    private final boolean depth;
    private final boolean smoothDepth;
    private final DepthTexture sharedDepth;
    private ColorTexture[] colorTextures;
    private DepthTexture depthTexture;
    private int activeWidth, activeHeight;
    private boolean deleted;

    public FrameBuffer(int width, int height) {
        this(width, height, 100, 1, null, true, true);
    }

    public FrameBuffer(int width, int height, int renderPercentage, int colors) {
        this(width, height, renderPercentage, colors, null, true, true);
    }

    public FrameBuffer(int width, int height, int renderPercentage, int colors, boolean depth) {
        this(width, height, renderPercentage, colors, null, depth, true);
    }

    /**
     * @param depthTexture a depth texture to attach instead of one owned by this buffer, or null
     * @param smoothDepth  linear filtering for the owned depth texture (nearest when false)
     */
    public FrameBuffer(int width, int height, int renderPercentage, int colors, DepthTexture depthTexture, boolean depth, boolean smoothDepth) {
        this.colorCount = Math.max(0, colors);
        this.depth = depth;
        this.smoothDepth = smoothDepth;
        this.sharedDepth = depthTexture;
        this.fbo = new FBO(activeSize(width, renderPercentage), activeSize(height, renderPercentage), colorCount, depth);
        allocate(activeSize(width, renderPercentage), activeSize(height, renderPercentage));
    }

    private static int activeSize(int size, int renderPercentage) {
        return Math.max(2, (int) (size * (renderPercentage / 100f)));
    }

    private void allocate(int width, int height) {
        releaseTextures();
        activeWidth = width;
        activeHeight = height;
        colorTextures = new ColorTexture[colorCount];
        for (int i = 0; i < colorCount; i++) {
            colorTextures[i] = new ColorTexture(width, height);
        }
        if (depth) {
            depthTexture = sharedDepth != null ? sharedDepth : new DepthTexture(width, height, smoothDepth);
        }
    }

    private void releaseTextures() {
        if (colorTextures != null) {
            for (ColorTexture texture : colorTextures) {
                if (texture != null) texture.destroyImmediate();
            }
            colorTextures = null;
        }
        if (depthTexture != null && depthTexture != sharedDepth) {
            depthTexture.destroyImmediate();
        }
        depthTexture = null;
    }

    /**
     * Makes the attachments width x height (at least 2 pixels) without binding; their old content
     * is lost.
     */
    public void resize(int width, int height) {
        int w = activeSize(width, 100);
        int h = activeSize(height, 100);
        if (w != activeWidth || h != activeHeight) {
            allocate(w, h);
            isClear = false;
        }
    }

    /**
     * Binds at the size of the last bind.
     */
    public void bind() {
        bindActive();
    }

    public void bind(int width, int height) {
        bind(width, height, 100);
    }

    /**
     * Resizes the attachments when width/height scaled by renderPercentage differ from the current
     * ones, then binds and sets the viewport to that size.
     */
    public void bind(int width, int height, int renderPercentage) {
        int w = activeSize(width, renderPercentage);
        int h = activeSize(height, renderPercentage);
        if (w != activeWidth || h != activeHeight) {
            allocate(w, h);
            isClear = false;
        }
        bindActive();
    }

    private void bindActive() {
        if (deleted) {
            throw new RuntimeException("Can't bind a deleted frame buffer");
        }
        if (colorCount == 1) {
            fbo.bindFBO(colorTextures[0], depthTexture, activeWidth, activeHeight);
        } else {
            fbo.bindMRTFBO(activeWidth, activeHeight, depthTexture, colorTextures);
        }
    }

    /**
     * Returns drawing to the screen at the engine's surface size.
     */
    public void unbind() {
        unbind(GraphicsEngine.width, GraphicsEngine.height);
    }

    public void unbind(int width, int height) {
        FBO.unbindFBO(width, height);
    }

    /**
     * Standard alpha blending for what is drawn into this buffer next.
     */
    public void setNormalBlend() {
        OGLES.glEnable(GL_BLEND);
        OGLES.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    }

    public ColorTexture getColorTexture() {
        return getColorTexture(0);
    }

    public ColorTexture getColorTexture(int index) {
        if (colorTextures == null || index < 0 || index >= colorTextures.length) return null;
        return colorTextures[index];
    }

    public int colorTexturesCount() {
        return colorTextures == null ? 0 : colorTextures.length;
    }

    public boolean hasColorTextures() {
        return colorTexturesCount() > 0;
    }

    public DepthTexture getDepth() {
        return depthTexture;
    }

    public boolean hasDepth() {
        return depthTexture != null;
    }

    public int getActiveWidth() {
        return activeWidth;
    }

    public int getActiveHeight() {
        return activeHeight;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void delete() {
        delete(false);
    }

    /**
     * Frees the FBO and its textures. With immediate, the FBO names are deleted now; otherwise
     * FBO.update() frees them on a later frame.
     */
    public void delete(boolean immediate) {
        if (deleted) return;
        deleted = true;
        releaseTextures();
        if (immediate) {
            fbo.destroyImmediate();
        }
        fbo = null;
    }

    /**
     * Reads the first colour attachment back and writes it to a PNG file.
     */
    public void saveToFile(String path) {
        int w = activeWidth;
        int h = activeHeight;
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        bindActive();
        OGLES.glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        unbind();

        int[] colors = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (y * w + x) * 4;
                int r = pixels.get(i) & 0xFF;
                int g = pixels.get(i + 1) & 0xFF;
                int b = pixels.get(i + 2) & 0xFF;
                int a = pixels.get(i + 3) & 0xFF;
                // GL rows start at the bottom
                colors[(h - 1 - y) * w + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }
}
