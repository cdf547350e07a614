/*
 * Static helpers that turn OpenGL ES blending on or off and choose its blend factors through
 * OGLES. The factor setters only matter while GL_BLEND is enabled.
 */
package com.valrerix.enginestable.Engines.Graphics.Utils;

import android.opengl.GLES20;

import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

public class BlendUtils {
    public static void disableBlend() {
        OGLES.glDisable(GLES20.GL_BLEND);
    }

    public static void enableBlend() {
        OGLES.glEnable(GLES20.GL_BLEND);
    }

    public static void setNormalBlend() {
        OGLES.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Source and destination are both added at full weight and alpha is ignored, so overlapping
     * draws only get brighter.
     */
    public static void setAdditiveBlend() {
        OGLES.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
    }

    /**
     * The source is scaled by its alpha and the destination is kept whole, so a source with alpha
     * 0.5 adds half its colour.
     */
    public static void setAdditiveTransparentBlend() {
        OGLES.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
    }

    /**
     * These are the same factors as setNormalBlend: result = src*a + dst*(1-a).
     */
    public static void setTransparentBlend() {
        OGLES.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
