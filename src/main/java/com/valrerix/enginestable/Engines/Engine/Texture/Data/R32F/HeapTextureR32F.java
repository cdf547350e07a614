/*
 * A single-channel 32-bit float texture: a direct FloatBuffer holds one float per texel, which
 * callers read and write by coordinates. HeapTexture.apply() uploads it as GL_R32F, with
 * glTexImage2D the first time and glTexSubImage2D afterwards. Without allowModifications, the
 * buffer is dropped after the first apply, so such a texture can be uploaded only once.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Data.R32F;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import com.valrerix.enginestable.Engines.Engine.Texture.Data.HeapTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.BitmapLoader;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.FailedToLoadTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class HeapTextureR32F extends HeapTexture {

    /**
     * inScaled = false keeps the decoded bitmap at its stored pixel size instead of scaling it for
     * screen density; a null result becomes FailedToLoadTexture naming the input file.
     */
    public static HeapTextureR32F loadFile(Context ctx, BitmapLoader.State state, TextureConfig config) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inMutable = true;

        final Bitmap bitmap = BitmapLoader.loadBitmap(ctx, options, state.inputFile, false);

        if (bitmap == null) {
            throw new FailedToLoadTexture("Cannot load bitmap (" + state.inputFile + ")");
        }

        return new HeapTextureR32F(bitmap, config);
    }

    /**
     * Becomes null after apply() when allowModifications is false; reads then raise a
     * NullPointerException inside their try and return 0f.
     */
    private FloatBuffer pixels;

    public HeapTextureR32F(Bitmap bit, TextureConfig config) {
        super(bit, config);

        // Each texel takes one float of 4 bytes: 256x128 gives 131072 bytes, or 32768 floats.
        // allocateDirect starts zero-filled, and native byte order is what GL reads.
        pixels = ByteBuffer.allocateDirect(this.width * this.height * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        pixels.position(0);
    }

    public HeapTextureR32F(int width, int height, boolean allowModifications, TextureConfig config) {
        super(width, height, allowModifications, config);

        // Sized exactly as in the bitmap constructor.
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        pixels.position(0);
    }

    public float getFloatRed(int x, int y) {
        if (validate()) {

            // Out-of-range coordinates throw IndexOutOfBoundsException here, outside the try, so
            // the caller sees them; only failures in the buffer access itself are printed and
            // turned into 0f.
            validateCoordinates(x, y);

            try {
                return pixels.get(determineIndex(x, y));
            } catch (RuntimeException t) {
                t.printStackTrace();
            }
        }

        return 0f;
    }

    public void setFloatRed(int x, int y, float color) {
        if (validate()) {
            validateCoordinates(x, y);

            try {
                // An absolute put leaves the buffer position unchanged, and fillData and
                // refillData rewind to 0 before uploading anyway.
                pixels.put(determineIndex(x, y), color);
            } catch (RuntimeException t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public int apply() {
        if (pixels == null) {
            throw new RuntimeException("Can't apply on a non-modifiable texture");
        }

        // super.apply() calls fillData or refillData, which both need pixels, so the null check
        // above must run first.
        int texID = super.apply();

        if (!allowModifications) {
            // Once this reference is dropped, a second apply() on the texture throws.
            pixels = null;
        }

        return texID;
    }

    @Override
    public void fillData() {
        if (pixels == null) {
            throw new RuntimeException("Can't fill null pixels");
        }

        // GL reads from the buffer's current position, so it is rewound to upload starting at
        // texel (0, 0).
        pixels.position(0);
        // Allocates level 0 as GL_R32F and uploads width * height floats as the red channel.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_R32F, this.width, this.height, 0, GLES30.GL_RED, GLES30.GL_FLOAT, pixels);
    }

    @Override
    public void refillData() {
        if (pixels == null) {
            throw new RuntimeException("Can't fill null pixels");
        }

        pixels.position(0);
        // Overwrites all of the existing level 0 without reallocating it; the size and format must
        // match the first upload.
        GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, this.width, this.height, GLES30.GL_RED, GLES30.GL_FLOAT, pixels);
    }

    private void validateCoordinates(int x, int y) {
        if (x < 0 || x >= this.width) {
            throw new IndexOutOfBoundsException("x(" + x + ") needs to be >= 0 and < width(" + this.width + ")");
        }
        if (y < 0 || y >= this.height) {
            throw new IndexOutOfBoundsException("y(" + y + ") needs to be >= 0 and < height(" + this.height + ")");
        }
    }

    private boolean validate() {
        return true;
    }
}
