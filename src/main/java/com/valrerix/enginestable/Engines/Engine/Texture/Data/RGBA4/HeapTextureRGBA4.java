/*
 * Keeps a texture's pixels as a row-major array of packed ARGB ints on the Java heap, beside an
 * Android Bitmap that stages them for OpenGL. Pixels come from a decoded image file through
 * loadFile, or from a blank texture filled with white. Getters and setters then read and write the
 * int array through the scratch ColorINT from colorTL. apply defers to the base class and then,
 * for textures without allowModifications, drops both the array and the bitmap. Edits to the array
 * reach the GL texture only when fillData or refillData copies it into the bitmap and uploads it.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Data.RGBA4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.HeapTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.BitmapLoader;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.FailedToLoadTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;

public class HeapTextureRGBA4 extends HeapTexture {
    /**
     * Stride is width, the layout that Bitmap.getPixels and setPixels use. Getters read this
     * array, not the bitmap, so a value read back is the one written, even where the bitmap holds
     * fewer bits per channel.
     */
    private int[] pixels;
    /**
     * Only a staging buffer: fillData and refillData overwrite it from pixels before each upload.
     * It must be mutable, because Bitmap.setPixels throws on an immutable bitmap.
     */
    private Bitmap bitmap;

    public static HeapTextureRGBA4 loadFile(Context context , BitmapLoader.State state, TextureConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the decoded size equal to the file's pixel size, with no density
        // scaling. inMutable true lets fillData call setPixels on the result.
        options.inScaled = false;
        options.inMutable = true;

        Bitmap bitmap = BitmapLoader.loadBitmap(context, options, state.inputFile, false);
        // A failed decode surfaces here as FailedToLoadTexture naming the file, not as a
        // NullPointerException inside the constructor.
        if (bitmap == null) throw new FailedToLoadTexture("Cannot load bitmap (" + state.inputFile + ")");

        return new HeapTextureRGBA4(bitmap, config);
    }

    public HeapTextureRGBA4(int width, int height, boolean allowModifications, TextureConfig config) {
        super(width, height, allowModifications, config);
        // ARGB_4444 stores 4 bits per channel, so on upload each 8-bit channel in pixels drops to
        // 16 levels. createBitmap returns a mutable bitmap, as setPixels needs.
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
        this.bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        this.pixels = new int[width * height];
        // Only the array is filled here; the bitmap stays unwritten until fillData copies the
        // array into it.
        int defaultColor = ColorINT.white().intColor;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = defaultColor;
        }
    }
    public HeapTextureRGBA4(Bitmap bitmap, TextureConfig config) {
        super(bitmap, config);
        this.bitmap = bitmap;
        // this.width and this.height come from the base constructor. The bitmap is kept in its own
        // config, not converted to ARGB_4444, so that config sets the upload format.
        this.pixels = new int[this.width * this.height];
        this.bitmap.getPixels(pixels, 0, this.width, 0, 0, this.width, this.height);
    }

    /**
     * Allocates a new ColorINT on every call; in loops, the overload that takes a reusable out
     * avoids this.
     */
    public ColorINT get(int x, int y) {
        return get(x, y, new ColorINT());
    }

    /**
     * The coordinate check sits outside the try, so out-of-range x or y throws to the caller. A
     * failure inside the try, such as a pixel array already dropped by apply, is printed and out
     * comes back unchanged.
     */
    public ColorINT get(int x, int y, ColorINT out) {
        if (validate()) {
            validateCoordinates(x, y);
            try {
                out.set(pixels[determineIndex(x, y)]);
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * The channel getters share one pattern: decode the packed int into the scratch color and
     * return one channel. A caught RuntimeException yields the default, here 0f.
     */
    public float getFloatRed(int x, int y) {
        if (validate()) {
            validateCoordinates(x, y);
            try {
                ColorINT color = colorTL.get();
                color.set(pixels[determineIndex(x, y)]);
                return color.getFRed();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0f;
    }


    public float getFloatGreen(int x, int y) {
        if (validate()) {
            validateCoordinates(x, y);
            try {
                ColorINT color = colorTL.get();
                color.set(pixels[determineIndex(x, y)]);
                return color.getFGreen();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0f;
    }

    public float getFloatBlue(int x, int y) {
        if (validate()) {
            validateCoordinates(x, y);
            try {
                ColorINT color = colorTL.get();
                color.set(pixels[determineIndex(x, y)]);
                return color.getFBlue();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0f;
    }

    public float getFloatAlpha(int x, int y) {
        if (validate()) {
            validateCoordinates(x, y);
            try {
                ColorINT color = colorTL.get();
                color.set(pixels[determineIndex(x, y)]);
                return color.getFAlpha();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0f;
    }

    /**
     * Same as the float getters, but returns the integer channel from ColorINT, with 0 on a caught
     * exception.
     */
    public int getIntRed(int x, int y) {
        if (validate()) {
            validateCoordinates(x, y);
            try {
                ColorINT color = colorTL.get();
                color.set(pixels[determineIndex(x, y)]);
                return color.getRed();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getIntGreen(int x, int y) {
        if (validate()) {
            validateCoordinates(x, y);
            try {
                ColorINT color = colorTL.get();
                color.set(pixels[determineIndex(x, y)]);
                return color.getGreen();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getIntBlue(int x, int y) {
        if (validate()) {
            validateCoordinates(x, y);
            try {
                ColorINT color = colorTL.get();
                color.set(pixels[determineIndex(x, y)]);
                return color.getBlue();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getIntAlpha(int x, int y) {
        if (validate()) {
            validateCoordinates(x, y);
            try {
                ColorINT color = colorTL.get();
                color.set(pixels[determineIndex(x, y)]);
                return color.getAlpha();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    public void set(int x, int y, ColorINT c) {
        if (validate()) {
            validateCoordinates(x, y);
            // This null check is outside the try, so setters on a dropped texture throw
            // IllegalStateException instead of printing and returning.
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                ColorINT color = colorTL.get();
                color.set(c);
                pixels[determineIndex(x, y)] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void set(int x, int y, int r, int g, int b, int a) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                ColorINT color = colorTL.get();
                // setInts receives alpha first, then red, green and blue, unlike this method's r,
                // g, b, a parameter order.
                color.setInts(a, r, g, b);
                pixels[determineIndex(x, y)] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void set(int x, int y, float r, float g, float b, float a) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                // As in the int overload, setFloats is called with alpha first.
                color.setFloats(a, r, g, b);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void set(int x, int y, int r, int g, int b) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                // The current pixel is loaded first, so any channel that setInts(r, g, b) does not
                // overwrite keeps its stored value rather than a leftover from the scratch color's
                // last use.
                color.set(pixels[idx]);
                color.setInts(r, g, b);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void set(int x, int y, float r, float g, float b) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                // Same reason as the int overload: the stored pixel seeds the scratch color before
                // the three float channels are applied.
                color.set(pixels[idx]);
                color.setFloats(r, g, b);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each single-channel setter is a read-modify-write of one packed int. It loads the stored
     * pixel, changes one channel and writes the whole int back, so the other three channels are
     * preserved.
     */
    public void setFloatR(int x, int y, float r) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                color.set(pixels[idx]);
                color.setFRed(r);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setFloatG(int x, int y, float g) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                color.set(pixels[idx]);
                color.setFGreen(g);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setFloatB(int x, int y, float b) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                color.set(pixels[idx]);
                color.setFBlue(b);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setFloatA(int x, int y, float a) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                color.set(pixels[idx]);
                color.setFAlpha(a);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Integer counterpart of the float single-channel setters, with the same read-modify-write
     * order.
     */
    public void setIntR(int x, int y, int r) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                color.set(pixels[idx]);
                color.setRed(r);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setIntG(int x, int y, int g) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                color.set(pixels[idx]);
                color.setGreen(g);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setIntB(int x, int y, int b) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                color.set(pixels[idx]);
                color.setBlue(b);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setIntA(int x, int y, int a) {
        if (validate()) {
            validateCoordinates(x, y);
            if (pixels == null) throw new IllegalStateException("Can't set pixels on a non-modifiable texture after apply");
            try {
                int idx = determineIndex(x, y);
                ColorINT color = colorTL.get();
                color.set(pixels[idx]);
                color.setAlpha(a);
                pixels[idx] = color.intColor;
            }catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws when pixels is null. After an upload of a texture without allowModifications, pixels
     * and bitmap are dropped, so a second apply throws here. Later getters hit a null array inside
     * their try, print it, and return their defaults, while later setters throw.
     */
    @Override
    public int apply() {
        if (this.pixels == null) throw new RuntimeException("Can't apply on a non-modifiable texture");
        // The arrays must be cleared only after super.apply; clearing them first would leave
        // fillData and refillData facing a null array.
        int i = super.apply();
        // With allowModifications true, both pixels and bitmap stay, so setters and refillData
        // keep working after apply.
        if (!allowModifications) {
            pixels = null;
            bitmap = null;
        }
        return i;
    }

    @Override
    public void fillData() {
        if (pixels == null) throw new RuntimeException("Can't fill null pixels");
        // The whole array goes into the bitmap, and then texImage2D defines mip level 0 of
        // whatever texture is bound to GL_TEXTURE_2D. Format and type come from the bitmap's
        // config, and a current GL context is needed on the calling thread.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    @Override
    public void refillData() {
        if (pixels == null) throw new RuntimeException("Can't fill null pixels");
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // texSubImage2D writes at offset (0, 0) into storage that already exists, without
        // reallocating. The bound texture must already be defined at least width by height, for
        // example by an earlier fillData.
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
    }

    /**
     * This always returns true, so every accessor body runs; the default returns happen only
     * through a caught exception.
     */
    private boolean validate() {
        return true;
    }

    private void validateCoordinates(int x, int y) {
        // For width 64, x 63 passes and x 64 throws, which keeps every computed index inside the
        // array of width times height.
        if (x < 0 || x >= width) throw new IndexOutOfBoundsException("x(" + x + ") needs to be >= 0 and < width(" + width + ")");
        if (y < 0 || y >= height) throw new IndexOutOfBoundsException("y(" + y + ") needs to be >= 0 and < height(" + height + ")");
    }
}
