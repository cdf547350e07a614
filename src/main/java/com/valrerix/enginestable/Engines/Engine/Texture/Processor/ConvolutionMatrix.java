/*
 * Applies a 3×3 convolution kernel to an Android bitmap, writing a new bitmap and recycling the
 * source. An instance holds the kernel weights plus a Factor divisor and an Offset added after
 * division; setAll or applyConfig fill the weights before computeConvolution3x3 reads them.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Processor;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ConvolutionMatrix {
    /**
     * setAll, applyConfig and the convolution loops always use SIZE, not the constructor's size,
     * so a matrix must be built with size of at least 3.
     */
    public static final int SIZE = 3;

    public double Matrix[][];
    /**
     * The weighted sum is divided by Factor and then Offset is added; for a box blur use all
     * weights 1, Factor 9 and Offset 0.
     */
    public double Factor = 1;
    public double Offset = 1;

    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    public void setAll(double value) {
        for (int x = 0; x < SIZE; ++x) {
            for (int y = 0; y < SIZE; ++y) {
                Matrix[x][y] = value;
            }
        }
    }

    public void applyConfig(double[][] config) {
        for (int x = 0; x < SIZE; ++x) {
            for (int y = 0; y < SIZE; ++y) {
                Matrix[x][y] = config[x][y];
            }
        }
    }

    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());

        int A, R, G, B;
        int sumR, sumG, sumB;
        int[][] pixels = new int[SIZE][SIZE];

        // get pixel matrix
        for (int y = 0; y < height - 2; ++y) {
            // x and y are the top-left of the window and the written pixel is (x+1, y+1), so the
            // one-pixel border of result is never written. For a 4×4 source only (1,1), (2,1),
            // (1,2) and (2,2) are set; a source narrower or shorter than 3 gets no writes.
            for (int x = 0; x < width - 2; ++x) {

                for (int i = 0; i < SIZE; ++i) {
                    for (int j = 0; j < SIZE; ++j) {
                        // pixels[i][j] is the pixel at column x+i and row y+j, so the kernel's
                        // first index is the horizontal offset.
                        pixels[i][j] = src.getPixel(x + i, y + j);
                    }
                }

                // get alpha of center pixel
                A = Color.alpha(pixels[1][1]);

                // init color sum
                sumR = sumG = sumB = 0;

                // get sum of RGB on matrix
                for (int i = 0; i < SIZE; ++i) {
                    for (int j = 0; j < SIZE; ++j) {
                        // The compound assignment casts back to int after each addition,
                        // truncating toward zero at every step.
                        sumR += (Color.red(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumG += (Color.green(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumB += (Color.blue(pixels[i][j]) * matrix.Matrix[i][j]);
                    }
                }

                // get final Red
                R = (int)(sumR / matrix.Factor + matrix.Offset);
                // Example: sumR 900, Factor 9, Offset 1 gives 101; results are clamped to 0..255.
                // The alpha is copied from the centre pixel rather than convolved.
                if(R < 0) {
                    R = 0;
                }

                else if(R > 255) {
                    R = 255;
                }

                // get final Green
                G = (int)(sumG / matrix.Factor + matrix.Offset);
                if(G < 0) {
                    G = 0;
                }

                else if(G > 255) {
                    G = 255;
                }

                // get final Blue
                B = (int)(sumB / matrix.Factor + matrix.Offset);
                if(B < 0) {
                    B = 0;
                }

                else if(B > 255) {
                    B = 255;
                }

                // apply new pixel
                result.setPixel(x + 1, y + 1, Color.argb(A, R, G, B));
            }
        }

        // final image
        src.recycle();

        // src was recycled just above, so callers must use only the returned bitmap.
        return result;
    }
}
