/*
 * Draws SUI elements by setting OGLES shader uniforms and issuing an indexed triangle draw. The
 * element overloads unpack an image or mask element and pass its fields to the full render method.
 * That method builds a model matrix from position and rotation, then sets the matrix, texture,
 * colour, mask and screen-mask uniforms. Last, it binds the vertex attributes and draws.
 * calculateScreenMatrix must run before renderToScreen so that screenViewMatrix and
 * screenFrustumMatrix hold the current rectangle's matrices.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Renderer;

import JAVARuntime.OGLES;
import JAVARuntime.Texture;

import android.opengl.GLES32;
import android.opengl.Matrix;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.SupremeUI.Element.CircularMaskOptions;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIImageElement;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIMaskElement;
import com.valrerix.enginestable.Engines.SupremeUI.Model.SUIVertex;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIMatrixUtil;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

public class SUIImageRenderer {

    /**
     * modelMatrix is rebuilt for each draw; tempRotMatrix is scratch space passed to
     * MatrixUtils.rotate.
     */
    private final float[] modelMatrix, tempRotMatrix;

    private int rectX, rectY, rectWidth, rectHeight;

    public final float[] screenFrustumMatrix, screenViewMatrix;

    /**
     * The last* fields cache the rectangle the screen matrices were last built for, so unchanged
     * frames skip recomputation.
     */
    private int lastRectX, lastRectY, lastRectW, lastRectH, screenWidth, screenHeight;

    /**
     * renderDistance starts at -1, so the first call recomputes unless clip.y is also -1, clip.x
     * is 0 and the rectangle is all zero.
     */
    private float minDistance = 0, renderDistance = -1;

    public SUIImageRenderer() {

        modelMatrix = new float[16];
        tempRotMatrix = new float[16];

        screenViewMatrix = new float[16];
        screenFrustumMatrix = new float[16];

    }

    public void calculateScreenMatrix(PercentageRect bounds, Vector2 clip) {

        screenWidth = Screen.getWidth();
        screenHeight = Screen.getHeight();

        // Fractional bounds are scaled to pixels and truncated. For example, a width of 1080 with
        // bounds w 0.5 gives rectWidth 540.
        rectWidth = (int) (Screen.getWidth() * bounds.getW());
        rectHeight = (int) (Screen.getHeight() * bounds.getH());

        rectX = (int) (Screen.getWidth() * bounds.getX());
        rectY = (int) (Screen.getHeight() * bounds.getY());

        // The matrices are rebuilt only when the pixel rectangle or either clip distance has
        // changed since the last build.
        if (lastRectX != rectX
                || lastRectY != rectY
                || lastRectW != rectWidth
                || lastRectH != rectHeight
                || renderDistance != clip.y
                || minDistance != clip.x) {

            SUIMatrixUtil.calculateViewMatrixForScreenRect(screenViewMatrix, rectX, rectY, rectWidth, rectHeight, clip.y);
            // The ortho depth span is far minus near. For example, clip (0.1, 100) gives 99.9.
            SUIMatrixUtil.calculateOrthoMatrixForRect(screenFrustumMatrix, screenWidth, screenHeight, clip.y - clip.x);

            lastRectX = rectX;
            lastRectY = rectY;
            lastRectW = rectWidth;
            lastRectH = rectHeight;
            renderDistance = clip.y;
            minDistance = clip.x;

        }

    }

    /**
     * Uses the cached screen matrices and draws with no mask info.
     */
    public void renderToScreen(SUIImageElement element, OGLES gles, boolean useScreenMask) {

        render(element.texture, element.color, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(),
                gles, screenViewMatrix, screenFrustumMatrix, null, useScreenMask, null);

    }

    public void renderToScreen(SUIImageElement element, OGLES gles, SUIMaskRenderInfo info, boolean useScreenMask, CircularMaskOptions cmo) {

        render(element.texture, element.color, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(),
                gles, screenViewMatrix, screenFrustumMatrix, info, useScreenMask, cmo);

    }

    public void render(SUIImageElement element, OGLES gles, float[] model, float[] projection, boolean useScreenMask) {

        render(element.texture, element.color, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(),
                gles, model, projection, null, useScreenMask, null);

    }

    public void render(SUIImageElement element, OGLES gles, float[] model, float[] projection, SUIMaskRenderInfo info, boolean useScreenMask, CircularMaskOptions cmo) {

        render(element.texture, element.color, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(),
                gles, model, projection, info, useScreenMask, cmo);

    }

    /**
     * Mask elements are drawn with no colour, which falls back to opaque white. They also always
     * pass the element's own circular options.
     */
    public void render(SUIMaskElement element, OGLES gles, float[] model, float[] projection, boolean screenMask) {

        render(element.texture, null, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(),
                gles, model, projection, null, screenMask, element.circular);

    }

    public void render(SUIMaskElement element, OGLES gles, float[] model, float[] projection, SUIMaskRenderInfo maskRenderInfo, boolean screenMask) {

        render(element.texture, null, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(),
                gles, model, projection, maskRenderInfo, screenMask, element.circular);

    }


    public void render(SUIMaskElement element, OGLES gles, float[] model, float[] projection, SUIMaskRenderInfo maskRenderInfo, boolean screenMask, CircularMaskOptions cmo) {

        render(element.texture, null, element.getVertex(), element.getX(), element.getY(), element.getLayer(), element.getRotation(),
                gles, model, projection, maskRenderInfo, screenMask, cmo);

    }

    /**
     * The parameter modelMatrix shadows the field of the same name. The field, built from x, y and
     * rotation, feeds u_MMatrix. The parameter feeds u_VMatrix, so callers pass the view matrix as
     * model.
     */
    public void render(TextureInstance texture, ColorINT color, SUIVertex vertex, int x, int y, int layer, Quaternion rotation, OGLES gles, float[] modelMatrix, float[] projectionMatrix, SUIMaskRenderInfo maskRenderInfo, boolean screenMask, CircularMaskOptions cmo) {

        calculateModelMatrix(x, y, layer, rotation);

        gles.uniformMatrix4("u_MMatrix", this.modelMatrix);
        gles.uniformMatrix4("u_VMatrix", modelMatrix);
        gles.uniformMatrix4("u_PMatrix", projectionMatrix);
        gles.uniformFloat("u_layer", layer);

        // Falls back to the white texture when the texture is missing or not renderable.
        if (texture != null && texture.isRenderable()) {

            gles.uniformTexture("a_albedoTexture", texture.toJAVARuntime());

        } else {
            gles.uniformTexture("a_albedoTexture", Texture.white());
        }

        if (color != null) {
            gles.uniformColor("u_diffuseColor", color.toJAVARuntime());
        } else {
            gles.uniformColor("u_diffuseColor", 1, 1, 1, 1);
        }

        // u_enableMask selects the mode: 0 means no mask, 1 means a rectangle plus mask texture,
        // and 2 means the circular mask on top of the rectangle.
        if (maskRenderInfo != null) {

            gles.uniformVector("u_maskRect", maskRenderInfo.x, maskRenderInfo.y, maskRenderInfo.w, maskRenderInfo.h);

            if (maskRenderInfo.maskTexture != null && maskRenderInfo.maskTexture.isRenderable()) {

                gles.uniformTexture("u_maskTexture", maskRenderInfo.maskTexture.toJAVARuntime());

            } else {
                gles.uniformTexture("u_maskTexture", Texture.white());
            }

            if (cmo != null) {
                gles.uniformFloat("u_enableMask", 2);

                // The end angle is the start plus the arc length. For example, rotation 30 with
                // length 90 gives 120.
                final float endAngle = (cmo.rotation + cmo.length);
                gles.uniformVector("u_circularMaskAngles",

                        cmo.rotation,
                        endAngle,
                        cmo.smooth

                );

                gles.uniformVector("u_circularCenter", cmo.centerX, cmo.centerY);

            } else {
                gles.uniformFloat("u_enableMask", 1);
            }

        } else {
            gles.uniformFloat("u_enableMask", 0);
        }

        // The screen mask covers the full SUIRenderer screen size from the origin.
        if (screenMask) {

            gles.uniformVector("u_screenRect", 0, 0, SUIRenderer.SCREEN_W, SUIRenderer.SCREEN_H);
            gles.uniformFloat("u_enableScreenMask", 1);

        } else {
            gles.uniformFloat("u_enableScreenMask", 0);
        }

        // vertex must be non-null here, because positions, UVs and triangle indices are all read
        // from it.
        gles.attributeVector3("a_position", vertex.getVertices().toJAVARuntime());
        gles.attributeVector2("a_texCoord", vertex.getUVs().toJAVARuntime());

        vertex.getTriangles().drawElements(GLES32.GL_TRIANGLES);
        // Each draw adds one to the engine's per-frame draw-call count.
        Engine.tempDrawCalls++;

        // Attributes are released after the draw so the next element binds its own.
        gles.releaseAttributes();

    }

    /**
     * Translates by x and y with z left at 0, because depth reaches the shader separately through
     * the u_layer uniform. A null rotation is treated as identity.
     */
    private void calculateModelMatrix(int x, int y, int layer, Quaternion rotation) {

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, x, y, 0);

        if (rotation != null) {
            MatrixUtils.rotate(modelMatrix, tempRotMatrix, rotation);
        } else {
            MatrixUtils.rotate(modelMatrix, tempRotMatrix, Quaternion.identity());
        }

        MatrixUtils.scale(modelMatrix, 1, 1, 1);

    }

    private void log(String msg) {
        System.out.println("SUIImageRenderer: " + msg);
    }

}
