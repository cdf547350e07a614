/*
 * Gives per-pixel float RGBA read and write access to a TextureInstance through one of two
 * strategies, chosen once when the adapter is created. tryAlloc tries to copy every pixel into an
 * on-heap Pixel grid. If the heap check fails or allocation throws, it passes null, and the
 * constructor builds a listener that forwards every call straight to the texture. With the copy,
 * gets and sets touch only the grid, and nothing reaches the texture until apply writes every
 * pixel back and calls the texture's own apply. Callers should call apply after editing under
 * either strategy, since the direct path also relies on texture.apply.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.MemoryHelper.MemoryHelper;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;

import java.lang.reflect.Array;

public class FastTextureAdapter {
    /**
     * Captured from the texture at construction and used as the bounds of the cached write-back
     * loop in apply.
     */
    private final int width;
    private final int height;

    /**
     * Chosen once in the constructor and never replaced, so the access strategy is fixed for the
     * adapter's lifetime.
     */
    private final Listener listener;
    private TextureInstance texture;

    /**
     * Never returns null, because any failure only degrades to direct texture access. requiredHeap
     * is passed unchanged to MemoryHelper.requireHeap after each copied pixel.
     */
    public static FastTextureAdapter tryAlloc(TextureInstance texture, float requiredHeap) {
        final int width = texture.getWidth();
        final int height = texture.getHeight();
        Pixel[][] pixels = null;
        try {
            // The grid is indexed [x][y], so the first index is the column. A negative width or
            // height throws here and is caught below, leaving pixels null.
            Pixel[][] localPixels = (Pixel[][]) Array.newInstance(Pixel.class, width, height);
            if (localPixels != null) {
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Guards the inner loop; localPixels only becomes null inside this loop,
                        // after a failed heap check.
                        if (localPixels == null) {
                            break;
                        }

                        final Pixel pixel = new Pixel();
                        pixel.r = texture.getFloatRed(x, y);
                        pixel.g = texture.getFloatGreen(x, y);
                        pixel.b = texture.getFloatBlue(x, y);
                        pixel.a = texture.getFloatAlpha(x, y);
                        localPixels[x][y] = pixel;
                        // Checked after every pixel, so a 100 x 100 texture makes up to 10,000
                        // calls. The first failure drops the partly filled grid entirely rather
                        // than mixing cached and direct pixels.
                        if (!MemoryHelper.requireHeap(requiredHeap)) {
                            //Heap flood, fall back to direct texture access
                            localPixels = null;
                            break;
                        }
                    }

                    // Carries the inner-loop abort out so the outer loop stops too.
                    if (localPixels == null) {
                        break;
                    }
                }
            }
            // Reached only if nothing was thrown; after an exception or Error, pixels stays null.
            pixels = localPixels;
        } catch (Exception | Error e) {
            // Catching Error as well keeps an out-of-memory failure during copying from escaping;
            // the adapter then falls back to direct access.
            e.printStackTrace();
        }

        // pixels is either a fully populated grid or null; a partial grid is never passed on.
        return new FastTextureAdapter(pixels, texture);
    }

    private FastTextureAdapter(Pixel[][] pixels, TextureInstance texture) {
        width = texture.getWidth();
        height = texture.getHeight();
        this.texture = texture;
        if (pixels != null) {
            // Cached strategy: reads and writes touch only the Pixel objects captured by this
            // anonymous class, so edits stay invisible on the texture until apply.
            listener = new Listener() {
                @Override
                public float getR(int x, int y) {
                    return pixels[x][y].r;
                }

                @Override
                public float getG(int x, int y) {
                    return pixels[x][y].g;
                }

                @Override
                public float getB(int x, int y) {
                    return pixels[x][y].b;
                }

                @Override
                public float getA(int x, int y) {
                    return pixels[x][y].a;
                }

                @Override
                public void setR(int x, int y, float r) {
                    pixels[x][y].r = r;
                }

                @Override
                public void setG(int x, int y, float g) {
                    pixels[x][y].g = g;
                }

                @Override
                public void setB(int x, int y, float b) {
                    pixels[x][y].b = b;
                }

                @Override
                public void setA(int x, int y, float a) {
                    pixels[x][y].a = a;
                }

                @Override
                public void set(int x, int y, float r, float g, float b, float a) {
                    final Pixel pixel = pixels[x][y];
                    pixel.r = r;
                    pixel.g = g;
                    pixel.b = b;
                    pixel.a = a;
                }

                // The three-channel form keeps the pixel's cached alpha unchanged.
                @Override
                public void set(int x, int y, float r, float g, float b) {
                    final Pixel pixel = pixels[x][y];
                    pixel.r = r;
                    pixel.g = g;
                    pixel.b = b;
                }

                // Writes every cached pixel back, including untouched ones, then runs the
                // texture's own apply. This costs width × height setFloats calls no matter how
                // many pixels were edited.
                @Override
                public void apply() {
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            final Pixel pixel = pixels[x][y];
                            texture.setFloats(x, y, pixel.r, pixel.g, pixel.b, pixel.a);
                        }
                    }

                    texture.apply();
                }
            };
        } else {
            // Direct strategy: each call goes straight to the texture. It is used when tryAlloc
            // could not cache the pixels.
            listener = new Listener() {
                @Override
                public float getR(int x, int y) {
                    return texture.getFloatRed(x, y);
                }

                @Override
                public float getG(int x, int y) {
                    return texture.getFloatGreen(x, y);
                }

                @Override
                public float getB(int x, int y) {
                    return texture.getFloatBlue(x, y);
                }

                @Override
                public float getA(int x, int y) {
                    return texture.getFloatAlpha(x, y);
                }

                @Override
                public void setR(int x, int y, float r) {
                    texture.setFloatRed(x, y, r);
                }

                @Override
                public void setG(int x, int y, float g) {
                    texture.setFloatGreen(x, y, g);
                }

                @Override
                public void setB(int x, int y, float b) {
                    texture.setFloatBlue(x, y, b);
                }

                @Override
                public void setA(int x, int y, float a) {
                    texture.setFloatAlpha(x, y, a);
                }

                @Override
                public void set(int x, int y, float r, float g, float b, float a) {
                    texture.setFloats(x, y, r, g, b, a);
                }

                // The three-channel form uses the texture's own three-float setFloats, so alpha
                // handling is left to the texture.
                @Override
                public void set(int x, int y, float r, float g, float b) {
                    texture.setFloats(x, y, r, g, b);
                }

                // Only the texture's apply is needed here, because the setters have already
                // written into the texture.
                @Override
                public void apply() {
                    texture.apply();
                }
            };
        }
    }

    public float getR(int x, int y) {
        return listener.getR(x, y);
    }

    public float getG(int x, int y) {
        return listener.getG(x, y);
    }

    public float getB(int x, int y) {
        return listener.getB(x, y);
    }

    public float getA(int x, int y) {
        return listener.getA(x, y);
    }

    public void setR(int x, int y, float r) {
        listener.setR(x, y, r);
    }

    public void setG(int x, int y, float g) {
        listener.setG(x, y, g);
    }

    public void setB(int x, int y, float b) {
        listener.setB(x, y, b);
    }

    public void setA(int x, int y, float a) {
        listener.setA(x, y, a);
    }

    /**
     * Converts the ColorINT through its float getters and takes the four-channel path, so alpha is
     * always written.
     */
    public void set(int x, int y, ColorINT colorINT) {
        set(x, y, colorINT.getFRed(), colorINT.getFGreen(), colorINT.getFBlue(), colorINT.getFAlpha());
    }

    public void set(int x, int y, float r, float g, float b, float a) {
        listener.set(x, y, r, g, b, a);
    }

    public void set(int x, int y, float r, float g, float b) {
        listener.set(x, y, r, g, b);
    }

    public void apply() {
        listener.apply();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public TextureInstance getTexture() {
        return texture;
    }

    /**
     * Mutable cache entry for one pixel; tryAlloc fills every field from the texture before the
     * entry is used.
     */
    private static class Pixel {
        float r;
        float g;
        float b;
        float a;
    }

    /**
     * Common surface for the two strategies; the public methods above forward to it one to one.
     */
    private interface Listener {
        float getR(int x, int y);

        float getG(int x, int y);

        float getB(int x, int y);

        float getA(int x, int y);

        void setR(int x, int y, float r);

        void setG(int x, int y, float g);

        void setB(int x, int y, float b);

        void setA(int x, int y, float a);

        void set(int x, int y, float r, float g, float b, float a);

        void set(int x, int y, float r, float g, float b);

        void apply();
    }
}
