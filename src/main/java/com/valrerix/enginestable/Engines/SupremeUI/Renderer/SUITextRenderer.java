/*
 * Draws the text elements that SUIRenderer queued during a hierarchy pass, with a fallback font,
 * an optional per-camera filter and mask, and empties the queue afterwards. calculateScreenMatrix
 * turns the game view's fractional rect into pixels and recomputes the screen view and ortho
 * matrices only when that rect or the depth bounds change.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Renderer;

import JAVARuntime.Color;
import JAVARuntime.GUIText;

import android.opengl.Matrix;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.TextRender.Font;
import com.valrerix.enginestable.Engines.Engine.TextRender.FontRenderer2D;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUITextElement;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIMatrixUtil;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.LinkedList;
import java.util.List;

public class SUITextRenderer {

    /**
     * Filled by SUIRenderer's text listener during traversal and emptied by draw, so each queued
     * element is drawn at most once per pass.
     */
    public List<SUITextElement> textToRender = new LinkedList<>();


    /**
     * GUIText controls
     */
    private int lastRectX, tmpRectX;
    private int lastRectY, tmpRectY;
    private int lastRectWidth, tmpRectWidth;
    private int lastRectHeight, tmpRectHeight;
    /**
     * Rect fields named last* hold the values from the last recompute; tmp* hold the current
     * call's values for the comparison.
     */
    private int screenHeight, screenWidth;


    private final float[] modelMatrix = new float[16];
    private final float[] tempRotMatrix = new float[16];
    private final float[] screenViewMatrix = new float[16];
    private final float[] screenFrustumMatrix = new float[16];

    /**
     * Depth bounds from the last recompute; the render distance starts at -1 so a first call with
     * any other render distance triggers the computation.
     */
    private float tempMinDis = 0.0f;
    private float tmpRenderDistance = -1;


    /**
     * Skips the matrix work unless the pixel rect or the depth bounds differ from the last
     * recompute.
     */
    public void calculateScreenMatrix(PercentageRect rect, Vector2 bounds) {

        screenWidth = Screen.getWidth();
        screenHeight = Screen.getHeight();

        // The fractional rect is scaled to pixels and truncated; for example 0.5 of a 1080 pixel
        // height gives 540.
        tmpRectWidth = (int) (Screen.getWidth() * rect.getW());
        tmpRectHeight = (int) (Screen.getHeight() * rect.getH());

        tmpRectX = (int) (Screen.getWidth() * rect.getX());
        tmpRectY = (int) (Screen.getHeight() * rect.getY());

        boolean rectDifferent =
                lastRectX != tmpRectX ||
                        lastRectY != tmpRectY ||
                        lastRectWidth != tmpRectWidth ||
                        lastRectHeight != tmpRectHeight;

        boolean renderDistanceDifferent = tmpRenderDistance != bounds.y;
        boolean minDistanceDifferent = tempMinDis != bounds.x;

        boolean loadDifferent = rectDifferent || renderDistanceDifferent || minDistanceDifferent;

        if (loadDifferent) {
            // The ortho depth is the span between the two bounds; for example bounds x 1 and y 100
            // give a depth of 99.
            SUIMatrixUtil.calculateViewMatrixForScreenRect(screenViewMatrix, tmpRectX, tmpRectY, tmpRectWidth, tmpRectHeight, bounds.y);

            SUIMatrixUtil.calculateOrthoMatrixForRect(screenFrustumMatrix, screenWidth, screenHeight, bounds.y - bounds.x);


            lastRectX = tmpRectX;
            lastRectY = tmpRectY;
            lastRectWidth = tmpRectWidth;
            lastRectHeight = tmpRectHeight;
            tmpRenderDistance = bounds.y;
            tempMinDis = bounds.x;
        }
    }

    private void clear() {
        this.textToRender.clear();
    }

    /**
     * Pass the camera for a camera pass, or null for the game view pass, where the 3D text filter
     * is skipped.
     */
    public void draw(Camera camera) {
        for (int i = 0; i < this.textToRender.size(); i++) {
            SUITextElement text = this.textToRender.get(i);

            // Text with no component is never filtered out, even on a camera pass.
            if (camera != null) {
                if (text.component != null) {
                    if (!camera.filter3DText(text.component)) {
                        continue;
                    }
                }
            }

            Font font = text.getFont();
            // A missing or unloaded font falls back to the default font; if that is not loaded
            // either, the text is skipped.
            if (font == null || !font.isLoaded()) font = Engine.fontController.default_25;

            if (font.isLoaded()) {
                if (text.getText() != null) {
                    if (!text.getText().isEmpty()) {

                        // The mask is passed only when the listener set enableMask, which uses the
                        // copy stored on the text element.
                        SUIMaskRenderInfo mask = null;
                        if (text.enableMask) {
                            mask = text.maskRenderInfo;
                        }

                        // The y passed is the bottom edge of the text box; for example y 100 and
                        // height 40 give 140.
                        FontRenderer2D.renderText(
                                font,
                                text.getText(),
                                text.getAlignment(),
                                text.getScale(),
                                text.getColor().toJAVARuntime(),
                                text.getX(),
                                text.getY() + text.getH(),
                                text.getLayer(),
                                text.getW(),
                                text.getH() ,
                                text.getRotation().toJAVARuntime(),
                                mask,
                                text.viewMatrix,
                                text.frustumMatrix,
                                true,
                                SUIRenderer.SCREEN_W,
                                SUIRenderer.SCREEN_H
                        );
                    }
                }
            }

        }

        // The queue is emptied even for text skipped by the filter or font checks, so those
        // elements are not drawn again unless queued again.
        clear();
    }

    private void calculateModelMatrix(int x, int y, int z, Quaternion rot) {


        Matrix.setIdentityM(this.modelMatrix, 0);
        Matrix.translateM(this.modelMatrix, 0, x, y, 0);

        if (rot != null) {
            MatrixUtils.rotate(this.modelMatrix, this.tempRotMatrix, rot);
        } else {
            MatrixUtils.rotate(this.modelMatrix, this.tempRotMatrix, Quaternion.identity());
        }


        MatrixUtils.scale(this.modelMatrix, 1, 1, 1);

    }


    private void log(String s) {
        System.out.println("SUIImageRenderer: " + s);
    }


}
