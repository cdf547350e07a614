/*
 * Draws world-space texts queued as Text3DRender entries, using the given projection and view
 * matrices and each entry's model matrix. For each entry, render asks the camera whether the
 * component passes its filter and uses the controller's default font when needed. It then runs a
 * rough visibility test and draws non-empty text through GLText, adding one to the engine's
 * draw-call count for each. Unlike the 2D renderer it does not clear its list. The matrix and
 * vector fields are scratch space reused for every entry.
 */
package com.valrerix.enginestable.Engines.Engine.TextRender;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.GLText;
import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.Text3DRender;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Utils.VertexUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FontRenderer3D {

    /**
     * Read by index on each render call and never cleared here.
     */
    public List<Text3DRender> textElements = Collections.synchronizedList(new LinkedList<>());
    private final Matrix4 matrix4 = new Matrix4();

    private final Vector3 tmpCamGP = new Vector3();
    private final Vector3 tmpCamForward = new Vector3();
    private final Vector3 tmpTextPosition = new Vector3();
    private final Vector3 tmpTextDirection = new Vector3();

    public void onSurfaceCreated() {

    }

    public void onSurfaceChanged(int width, int height) {
    }

    public void render(float[] projectionMatrix, float[] viewMatrix, Camera camera) {
        for (int i = 0; i < textElements.size(); i++) {
            Text3DRender e = textElements.get(i);

            boolean canRender = true;
            // With no camera, every entry skips both the filter and the visibility test.
            if (camera != null && e.component != null) {
                if (!camera.filter3DText(e.component)) {
                    canRender = false;
                }
            }

            if (canRender) {
                Font font = e.font;
                if (font == null || !font.isLoaded()) {
                    font = Engine.fontController.default_25;
                }

                if (font.isLoaded()) {
                    if (camera != null) {
                        if (!isVisible(font.getGlText(), e.globalSizeX, e.globalSizeY, e.modelMatrix, camera)) {
                            canRender = false;
                        }
                    }

                    if (canRender) {
                        // Empty text is not drawn and does not add to tempDrawCalls.
                        if (e.text != null && !e.text.isEmpty()) {
                            renderText(font.getGlText(), e.text.toString(), e.scale, e.colorINT, e.modelMatrix, projectionMatrix, viewMatrix);
                            Engine.tempDrawCalls++;
                        }
                    }

                }
            }
        }
    }

    private boolean isVisible(GLText text, float sx, float sy, float[] globalMatrix, Camera camera) {
        matrix4.set(globalMatrix, false);
        // The translation part of the global matrix is the text origin in world space.
        matrix4.toTranslationVector(tmpTextPosition);

        // A point counts as visible when the dot product of camera forward with the normalized
        // direction to it exceeds this bias. For example, text straight ahead of a unit forward
        // gives 1, and text level with the camera's side gives 0, which passes only with a
        // negative bias.
        float occlusionBias = VertexUtils.determineCameraOcclusionBias(camera);
        camera.gameObject.transform.getGlobalPosition(tmpCamGP);
        camera.gameObject.transform.forward(tmpCamForward);

        // Direction from the camera to the text origin
        tmpTextDirection.set(tmpTextPosition.x - tmpCamGP.x, tmpTextPosition.y - tmpCamGP.y, tmpTextPosition.z - tmpCamGP.z);
        tmpTextDirection.normalizeLocal();

        // Visible if the text origin lies within the camera's forward cone
        if (tmpCamForward.dot(tmpTextDirection) > occlusionBias) {
            return true;
        }

        // Same test for the opposite corner of the text (sx, -sy) in model space
        tmpTextPosition.set(sx, -sy, 0);
        // The model matrix carries the corner into world space before the same test.
        matrix4.mult(tmpTextPosition, tmpTextPosition);
        tmpTextDirection.set(tmpTextPosition.x - tmpCamGP.x, tmpTextPosition.y - tmpCamGP.y, tmpTextPosition.z - tmpCamGP.z);
        tmpTextDirection.normalizeLocal();

        return tmpCamForward.dot(tmpTextDirection) > occlusionBias;
    }

    private void renderText(GLText glText, String text, float scale, ColorINT color, float[] modelMatrix, float[] projectionMatrix, float[] viewMatrix) {
        glText.begin(color.getFRed(), color.getFGreen(), color.getFBlue(), color.getFAlpha(), projectionMatrix, viewMatrix);
        // Same 0.18 base factor as the 2D path and Font's measuring.
        glText.setScale(0.18f * scale);
        glText.draw3D(text, modelMatrix);
        glText.end();
    }

}
