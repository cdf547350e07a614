/*
 * Holds the settings for one wireframe overlay (mesh, color, line width, model matrix, optional
 * camera restriction and editor-only flag) and registers itself with WireframeRenderer when
 * constructed. Drawing is opt-in per frame: update() sets the render flag, the renderer reads it
 * through allowRender(), and setRendered() clears it after the frame. update() must therefore be
 * called every frame for the wireframe to stay visible. removeFromController() unregisters it.
 */
package com.valrerix.enginestable.Engines.Engine.Wireframe;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.Objects;

public class Wireframe {
    private boolean render;
    private Vertex vertex;
    private ColorINT colorINT = new ColorINT();
    /**
     * When null, filterCamera accepts every camera; otherwise only this exact camera instance
     * passes.
     */
    private Camera allowedCamera = null;
    /**
     * A fixed 16-float array that the setters write into; getRenderMatrix hands out this same
     * array, which the renderer multiplies with the view matrix.
     */
    private final float[] renderMatrix = new float[16];
    private int lineWidth = 1;
    private boolean renderOnlyEditorMode = false;

    public Wireframe() {
        // The renderer keeps only a weak reference, so a wireframe that is no longer referenced
        // elsewhere drops out of the list without calling removeFromController.
        WireframeRenderer.add(this);
    }

    public void update() {
        render = true;
    }

    public boolean filterCamera(Camera camera) {
        return allowedCamera == null || allowedCamera == camera;
    }

    public float[] getRenderMatrix() {
        return renderMatrix;
    }

    public void setRenderMatrix(float[] m) {
        MatrixUtils.copy(m, renderMatrix);
    }

    public void setRenderMatrix(Matrix4 m) {
        m.fillFloatArray(renderMatrix, true);
    }

    public Vertex getVertex() {
        return vertex;
    }

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    public ColorINT getColorINT() {
        return colorINT;
    }

    public void setColorINT(ColorINT colorINT) {
        // Null is rejected because the renderer converts the color with toJAVARuntime on every
        // draw.
        Objects.requireNonNull(colorINT, "color can't be null");
        this.colorINT = colorINT;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isRenderOnlyEditorMode() {
        return renderOnlyEditorMode;
    }

    public void setRenderOnlyEditorMode(boolean renderOnlyEditorMode) {
        this.renderOnlyEditorMode = renderOnlyEditorMode;
    }

    public Camera getAllowedCamera() {
        return allowedCamera;
    }

    public void setAllowedCamera(Camera allowedCamera) {
        this.allowedCamera = allowedCamera;
    }

    public boolean allowRender() {
        return render;
    }

    public void setRendered() {
        render = false;
    }

    public void removeFromController() {
        WireframeRenderer.remove(this);
    }

}
