/*
 * Fills 4x4 float matrices with android.opengl.Matrix for drawing a UI rect: look-at view matrices
 * that face down -Z, and an orthographic projection sized to the rect.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Utils;

import android.opengl.Matrix;

import com.valrerix.enginestable.Engines.Engine.Screen;

public class SUIMatrixUtil {
    public static void calculateViewMatrixForScreenRect(float[] matrix, int left, int top, int right, int bottom, float modelZ) {
        // Y is measured against the screen height; for example, a height of 1000 with top 100 and
        // bottom 300 gives an eye of 600. The eye sits at the negated left and eye values.
        float eye = Screen.getHeight() - (bottom + top);
        Matrix.setLookAtM(matrix, 0, -left, -eye, modelZ, -left, -eye, modelZ - 1.0f, 0.0f, 1.0f, 0.0f);
    }

    public static void calculateViewMatrixForSquareRect(float[] matrix, int left, int top, int size, int size1, float modelZ) {
        Matrix.setLookAtM(matrix, 0, left, top, modelZ, left, top, modelZ - 1.0f, 0.0f, 1.0f, 0.0f);
    }

    public static void calculateOrthoMatrixForRect(float[] matrix, int width, int height, float modelZ) {
        // A zero width or height returns early and leaves matrix unchanged; otherwise near is 1
        // and far is modelZ*2.
        if (width == 0 || height == 0) return;
        Matrix.orthoM(matrix, 0, 0, width, 0, height, 1.0f, modelZ*2.0f);
    }


}
