/*
 * Image filters over Android bitmaps. Most run through map, which copies the source's pixels into
 * one ARGB int array in row order, hands each pixel with its x and y to a PixelFilter, and writes
 * the array into a new ARGB_8888 bitmap, so the source is only read. Sharpen, gaussian and sketch
 * instead set a 3x3 kernel on a ConvolutionMatrix and pass the bitmap to its
 * computeConvolution3x3; sketch chains grayscale, that convolution and invert. Apart from flip,
 * the per-pixel filters rebuild each colour with the pixel's own alpha.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Processor;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * Image filters the texture inspector applies when it writes a processed texture. Each returns a
 * new bitmap; sharpen and gaussian recycle their source (ConvolutionMatrix does), the others keep
 * it.
 */
public class BitmapBuilder {

    /**
     * Maps one pixel to its new packed ARGB colour; x and y let a filter depend on position, as
     * flip and vignette do.
     */
    private interface PixelFilter {
        int apply(int x, int y, int color);
    }

    /**
     * Filters are called once per pixel, row by row from the top-left, which is the order in which
     * noise draws from its one Random.
     */
    private static Bitmap map(Bitmap src, PixelFilter filter) {
        int w = src.getWidth(), h = src.getHeight();
        // One int per pixel; pixel (x, y) sits at index y * w + x.
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each slot is read and replaced in the same step, so a filter sees only its own
                // pixel's original colour; a filter that needs other pixels must keep its own
                // copy.
                pixels[y * w + x] = filter.apply(x, y, pixels[y * w + x]);
            }
        }
        // The result is always ARGB_8888, whatever config the source had.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Values inside 0 to 255 are truncated, not rounded: 127.9 gives 127.
     */
    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    public static Bitmap flip(Bitmap src, final boolean flipX, final boolean flipY) {
        final int w = src.getWidth(), h = src.getHeight();
        // A second copy of the pixels, because map overwrites its own array as it goes; reading
        // mirrored pixels from that array would pick up already-flipped values in the later rows.
        final int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int color) {
                // Both flags true turn the image by 180 degrees: on a 4 by 3 image, (0, 0) takes
                // the colour of (3, 2).
                return pixels[(flipY ? h - 1 - y : y) * w + (flipX ? w - 1 - x : x)];
            }
        });
    }

    public static Bitmap invert(Bitmap src) {
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int c) {
                // Only the colour channels are mirrored around 255; white becomes black and alpha
                // stays.
                return Color.argb(Color.alpha(c), 255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c));
            }
        });
    }

    public static Bitmap grayscale(Bitmap src) {
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int c) {
                // Weighted luma; the weights sum to 1, so the result stays within 0 to 255.
                int g = clamp(0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c));
                return Color.argb(Color.alpha(c), g, g, g);
            }
        });
    }

    /**
     * Turns the hue by degrees (0 to 360).
     */
    public static Bitmap hue(Bitmap src, final int degrees) {
        return map(src, new PixelFilter() {
            // One HSV scratch array per filter, reused for every pixel because map calls the
            // filter one pixel at a time.
            final float[] hsv = new float[3];

            public int apply(int x, int y, int c) {
                Color.colorToHSV(c, hsv);
                // The modulo wraps past a full turn: hue 270 turned by 200 gives 470 % 360 = 110.
                hsv[0] = (hsv[0] + degrees) % 360f;
                return Color.HSVToColor(Color.alpha(c), hsv);
            }
        });
    }

    public static Bitmap noise(Bitmap src) {
        final Random random = new Random();
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int c) {
                // The same offset, from -32 to 31, goes to all three channels, so the noise
                // changes brightness and not hue.
                int n = random.nextInt(64) - 32;
                return Color.argb(Color.alpha(c), clamp(Color.red(c) + n), clamp(Color.green(c) + n), clamp(Color.blue(c) + n));
            }
        });
    }

    /**
     * percent 100 keeps the colours, 0 makes them grey, 200 doubles their saturation.
     */
    public static Bitmap saturation(Bitmap src, int percent) {
        // Example: percent 50 gives factor 0.5, halving each channel's distance from the pixel's
        // grey.
        final float factor = percent / 100f;
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int c) {
                // The grey is the grayscale filter's luma, and each channel moves away from or
                // toward it by factor: red 200 with grey 118.5 at factor 2 gives 281.5, clamped to
                // 255.
                double g = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
                return Color.argb(Color.alpha(c), clamp(g + (Color.red(c) - g) * factor),
                        clamp(g + (Color.green(c) - g) * factor), clamp(g + (Color.blue(c) - g) * factor));
            }
        });
    }

    public static Bitmap sepia(Bitmap src) {
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int c) {
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // Each output channel mixes all three inputs; white gives red 344.5 before clamp,
                // so light colours end at 255.
                return Color.argb(Color.alpha(c), clamp(0.393 * r + 0.769 * g + 0.189 * b),
                        clamp(0.349 * r + 0.686 * g + 0.168 * b), clamp(0.272 * r + 0.534 * g + 0.131 * b));
            }
        });
    }

    public static Bitmap sharpen(Bitmap src) {
        ConvolutionMatrix matrix = new ConvolutionMatrix(ConvolutionMatrix.SIZE);
        // The weights sum to 11 - 8 = 3, the same as Factor.
        matrix.applyConfig(new double[][]{{0, -2, 0}, {-2, 11, -2}, {0, -2, 0}});
        matrix.Factor = 3;
        matrix.Offset = 0;
        return ConvolutionMatrix.computeConvolution3x3(src, matrix);
    }

    public static Bitmap gaussian(Bitmap src) {
        ConvolutionMatrix matrix = new ConvolutionMatrix(ConvolutionMatrix.SIZE);
        // The weights sum to 16, the same as Factor.
        matrix.applyConfig(new double[][]{{1, 2, 1}, {2, 4, 2}, {1, 2, 1}});
        matrix.Factor = 16;
        matrix.Offset = 0;
        return ConvolutionMatrix.computeConvolution3x3(src, matrix);
    }

    /**
     * Pencil sketch: the edges of the grey image, dark on white.
     */
    public static Bitmap sketch(Bitmap src) {
        ConvolutionMatrix matrix = new ConvolutionMatrix(ConvolutionMatrix.SIZE);
        // The weights sum to 0, so a region of one colour gives a zero weighted sum and only edges
        // leave a non-zero result.
        matrix.applyConfig(new double[][]{{-1, -1, -1}, {-1, 8, -1}, {-1, -1, -1}});
        matrix.Factor = 1;
        matrix.Offset = 0;
        // The convolution runs on a grey copy, so the edges come from luma alone and the lines
        // carry no colour.
        Bitmap edges = ConvolutionMatrix.computeConvolution3x3(grayscale(src), matrix);
        return invert(edges);
    }

    public static Bitmap vignette(Bitmap src) {
        // max is the distance from the centre to a corner, so d in the filter runs from 0 at the
        // centre to 1 at the corners.
        final float cx = src.getWidth() / 2f, cy = src.getHeight() / 2f;
        final float max = (float) Math.sqrt(cx * cx + cy * cy);
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int c) {
                float d = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                // Darkening grows with the square of the distance: f is 1 at the centre, 0.8
                // halfway to a corner and 0.2 at the corners.
                float f = 1f - d * d * 0.8f;
                return Color.argb(Color.alpha(c), clamp(Color.red(c) * f), clamp(Color.green(c) * f), clamp(Color.blue(c) * f));
            }
        });
    }

    /**
     * value -100 to 100.
     */
    public static Bitmap contrast(Bitmap src, int value) {
        // value 0 gives factor 1; 50 gives 2.25, so channel 160 becomes 32 * 2.25 + 128 = 200;
        // -100 gives 0, turning every channel to 128.
        final double factor = Math.pow((100.0 + value) / 100.0, 2);
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int c) {
                return Color.argb(Color.alpha(c), clamp((Color.red(c) - 128) * factor + 128),
                        clamp((Color.green(c) - 128) * factor + 128), clamp((Color.blue(c) - 128) * factor + 128));
            }
        });
    }

    /**
     * value -100 to 100, added to each channel as a share of 255.
     */
    public static Bitmap brightness(Bitmap src, int value) {
        // Scales -100 to 100 onto roughly -255 to 255; value 50 adds 127 to each channel.
        final int add = (int) (value * 2.55f);
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int c) {
                return Color.argb(Color.alpha(c), clamp(Color.red(c) + add), clamp(Color.green(c) + add), clamp(Color.blue(c) + add));
            }
        });
    }

    /**
     * Raises one channel (1 red, 2 green, 3 blue) by percent.
     */
    public static Bitmap boost(Bitmap src, final int channel, int percent) {
        // percent 50 gives factor 1.5, so red 200 becomes 300 and is clamped to 255; a channel
        // number other than 1 to 3 changes nothing.
        final float factor = 1f + percent / 100f;
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int c) {
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (channel == 1) r = clamp(r * factor);
                else if (channel == 2) g = clamp(g * factor);
                else if (channel == 3) b = clamp(b * factor);
                return Color.argb(Color.alpha(c), r, g, b);
            }
        });
    }

    /**
     * Reduces each channel to levels steps of 256/levels.
     */
    public static Bitmap cdepth(Bitmap src, int levels) {
        // levels 4 gives step 64; levels above 256 give 256 / levels = 0, which max lifts to 1 so
        // colours stay as they are.
        final int step = Math.max(1, 256 / levels);
        return map(src, new PixelFilter() {
            public int apply(int x, int y, int c) {
                // Integer division rounds each channel down to a multiple of step: with step 64,
                // 200 becomes 192.
                return Color.argb(Color.alpha(c), Color.red(c) / step * step, Color.green(c) / step * step, Color.blue(c) / step * step);
            }
        });
    }
}
