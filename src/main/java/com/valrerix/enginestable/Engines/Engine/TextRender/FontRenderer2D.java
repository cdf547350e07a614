/*
 * Draws queued 2D GUI texts each frame in screen space set by the game view rectangle. preRender
 * has to run before render so the shared static view and projection matrices match the current
 * rectangle. render then drains textElements, falls back to the controller's default font for
 * missing or unloaded fonts, and calls renderText for each text. renderText is static, so other
 * code can also call it with its own matrices and a mask. It sets color, matrices and scale, makes
 * the draw call for the alignment, and then sets the mask and screen-mask uniforms before
 * glText.end().
 */
package com.valrerix.enginestable.Engines.Engine.TextRender;

import JAVARuntime.Color;
import JAVARuntime.GUIText;
import JAVARuntime.Quaternion;

import android.opengl.GLES20;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.Profile;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.GLText;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.SupremeUI.Renderer.SUIMaskRenderInfo;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIMatrixUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FontRenderer2D {

    /**
     * Callers fill this and render empties it each frame, so a text must be added again every
     * frame to stay on screen.
     */
    public List<GUIText> textElements = Collections.synchronizedList(new LinkedList<>());

    /**
     * Full surface size, passed to the projection builder.
     */
    private int screenWidth, screenHeight;
    /**
     * Game view rectangle converted to pixels for the current frame.
     */
    private int tmpSW, tmpSH, tmpSX, tmpSY;
    /**
     * Rectangle the matrices were last built for, compared each frame to skip rebuilding.
     */
    private int lastRectX, lastRectY, lastRectWidth, lastRectHeight;

    /**
     * Static, so every instance and the static renderText overloads share them whenever no
     * matrices are passed.
     */
    private static final float[] mPMatrix = new float[16];
    private static final float[] mVMatrix = new float[16];

    public void onSurfaceCreated() {

    }

    public void preRender() {
        calculateScreenMatrix(GameView.staticCalls.getRect());
    }

    public void calculateScreenMatrix(PercentageRect rect) {
        screenWidth = Screen.getWidth();
        screenHeight = Screen.getHeight();

        // rect holds fractions of the screen, e.g. a width of 1080 and getW 0.5 give tmpSW 540;
        // the int cast truncates.
        tmpSW = (int) (Screen.getWidth() * rect.getW());
        tmpSH = (int) (Screen.getHeight() * rect.getH());
        tmpSX = (int) (Screen.getWidth() * rect.getX());
        tmpSY = (int) (Screen.getHeight() * rect.getY());

        // The highest layer among queued texts that have text, plus 10, is passed to both matrix
        // builders, e.g. layers 3 and 7 give 17. It starts at 0, so negative layers still give 10.
        float largerLayer = 0;
        for (int a = 0; a < textElements.size(); a++) {
            GUIText text = textElements.get(a);
            if (text != null && text.getText() != null) {
                if (text.getLayer() >= largerLayer) {
                    largerLayer = text.getLayer();
                }
            }
        }

        largerLayer += 10f;

        // The matrices are rebuilt only when the rectangle moves or resizes; a change in
        // largerLayer alone does not rebuild them.
        if (lastRectX != tmpSX || lastRectY != tmpSY || lastRectWidth != tmpSW || lastRectHeight != tmpSH) {
            SUIMatrixUtil.calculateViewMatrixForScreenRect(mVMatrix, tmpSX, tmpSY, tmpSW, tmpSH, largerLayer);
            SUIMatrixUtil.calculateOrthoMatrixForRect(mPMatrix, screenWidth, screenHeight, largerLayer);

            lastRectX = tmpSX;
            lastRectY = tmpSY;
            lastRectWidth = tmpSW;
            lastRectHeight = tmpSH;
        }
    }

    public void render(GraphicsEngine engine) {
        Profile prof = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Render 2d texts") : null;

        // When the game view is hidden, the queue is dropped so texts do not pile up until it is
        // shown again.
        if (!GameView.staticCalls.isVisible()) {
            textElements.clear();
            ProfilerV2.pop(prof);
            return;
        }

        // The queued texts are taken and cleared under one lock, so a text added meanwhile waits
        // for the next frame instead of being cleared unseen.
        GUIText[] texts;
        synchronized (textElements) {
            texts = textElements.toArray(new GUIText[0]);
            textElements.clear();
        }
        for (GUIText text : texts) {
            if (text == null) continue;

            Font font = text.getFont();
            // default_25 may itself still be loading, and in that case the isLoaded check below
            // skips the text for this frame.
            if (font == null || !font.isLoaded()) {
                font = Engine.fontController.default_25;
            }

            if (font.isLoaded()) {
                String txt = text.getText();
                if (txt != null) {
                    // y is moved down by the text height before drawing; no mask and no screen
                    // mask are used for queued texts.
                    renderText(
                            font,
                            txt,
                            text.getAlignment(),
                            text.getScale(),
                            text.getColor(),
                            text.getX(),
                            text.getY() + text.getHeight(),
                            text.getLayer(),
                            text.getWidth(),
                            text.getHeight(),
                            text.getRotation(),
                            false,
                            0, 0
                    );
                }

            }
        }

        ProfilerV2.pop(prof);
    }

    /**
     * Forwards to the full overload with no mask and no matrices, so the shared mPMatrix and
     * mVMatrix from the last calculateScreenMatrix are used.
     */
    public static void renderText(Font font,
                                  String text,
                                  GUIText.Alignment alignment,
                                  float scale,
                                  Color color,
                                  int x,
                                  int y,
                                  int layer,
                                  int width,
                                  int height,
                                  Quaternion rotation,
                                  boolean enableMask,
                                  int rw, int rh) {
        renderText(
                font,
                text,
                alignment,
                scale,
                color,
                x,
                y,
                layer,
                width,
                height,
                rotation,
                null,
                null,
                null,
                enableMask,
                rw,
                rh
        );
    }

    public static void renderText(Font font,
                                  String text,
                                  GUIText.Alignment alignment,
                                  float scale,
                                  Color color,
                                  int x,
                                  int y,
                                  int layer,
                                  int width,
                                  int height,
                                  Quaternion rotation,
                                  SUIMaskRenderInfo mask,
                                  float[] VMatrix, float[] PMatrix,
                                  boolean enableMask,
                                  int rw, int rh) {
        // The font must already have a GLText; render only gets here for loaded fonts.
        GLText glText = font.getGlText();

        // Both matrices must be given to override the shared ones; if either is null, both shared
        // matrices are used.
        if (VMatrix != null && PMatrix != null) {
            glText.begin(color.getFloatRed(), color.getFloatGreen(), color.getFloatBlue(), color.getFloatAlpha(), PMatrix, VMatrix);
        } else {
            glText.begin(color.getFloatRed(), color.getFloatGreen(), color.getFloatBlue(), color.getFloatAlpha(), mPMatrix, mVMatrix);
        }

        // 0.18 is the same base factor Font uses for measuring, so measured sizes match drawn text
        // at scale 1.
        glText.setScale(0.18f * scale);

        float rotationX = 0f;
        float rotationY = 0f;
        float rotationZ = 0f;
        // Only x, y and z of the quaternion are passed on; w is never read.
        if (rotation != null) {
            rotationX = rotation.getX();
            rotationY = rotation.getY();
            rotationZ = rotation.getZ();
        }

        // A null alignment throws here, since switching on a null enum raises a
        // NullPointerException.
        switch (alignment) {
            case TopLeft:
                glText.drawTopLeft(text, x, y, layer, rotationX, rotationY, rotationZ, width, height);
                break;
            case TopCenter:
                glText.drawTopCenter(text, x, y, layer, rotationX, rotationY, rotationZ, width, height);
                break;
            case TopRight:
                glText.drawTopRight(text, x, y, layer, rotationX, rotationY, rotationZ, width, height);
                break;
            case MiddleLeft:
                glText.drawMiddleLeft(text, x, y, layer, rotationX, rotationY, rotationZ, width, height);
                break;
            case MiddleCenter:
                glText.drawMiddleCenter(text, x, y, layer, rotationX, rotationY, rotationZ, width, height);
                break;
            case MiddleRight:
                glText.drawMiddleRight(text, x, y, layer, rotationX, rotationY, rotationZ, width, height);
                break;
            case BottomLeft:
                glText.drawBottomLeft(text, x, y, layer, rotationX, rotationY, rotationZ, width, height);
                break;
            case BottomCenter:
                glText.drawBottomCenter(text, x, y, layer, rotationX, rotationY, rotationZ, width, height);
                break;
            case BottomRight:
                glText.drawBottomRight(text, x, y, layer, rotationX, rotationY, rotationZ, width, height);
                break;
        }

        // Mask uniforms are looked up by name on GLText's shader program on every call.
        int program = glText.oglPointers.program.getHandle();

        if (mask != null) {
            int uEnableMask = OGLES.glGetUniformLocation(program, "u_enableMask");
            OGLES.glUniform1f(uEnableMask, 1.0f);

            int uMaskRect = OGLES.glGetUniformLocation(program, "u_maskRect");
            OGLES.glUniform4f(uMaskRect, mask.x, mask.y, mask.w, mask.h);

            int uMaskTexture = OGLES.glGetUniformLocation(program, "u_maskTexture");
            // The mask sampler reads texture unit 1, so that unit is made active before the mask
            // texture is bound to it.
            OGLES.glUniform1i(uMaskTexture, 1);
            OGLES.glActiveTexture(GLES20.GL_TEXTURE1);

            if (mask.maskTexture != null && mask.maskTexture.isRenderable()) {
                mask.maskTexture.bind();
            } else {
                // With no renderable mask texture, the white texture is bound in its place.
                TextureManager.whiteTexture.bind();
            }

        } else {
            int uEnableMask = OGLES.glGetUniformLocation(program, "u_enableMask");
            OGLES.glUniform1f(uEnableMask, 0.0f);
        }

        //Screen mask
        if (enableMask) {
            int uScreenRect = OGLES.glGetUniformLocation(program, "u_screenRect");
            // The screen rectangle runs from 0,0 to rw,rh.
            OGLES.glUniform4f(uScreenRect, 0f, 0f, rw, rh);

            int uHasScreenMask = OGLES.glGetUniformLocation(program, "u_enableScreenMask");
            OGLES.glUniform1f(uHasScreenMask, 1.0f);
        } else {
            int uHasScreenMask = OGLES.glGetUniformLocation(program, "u_enableScreenMask");
            OGLES.glUniform1f(uHasScreenMask, 0.0f);
        }

        glText.end();
    }
}
