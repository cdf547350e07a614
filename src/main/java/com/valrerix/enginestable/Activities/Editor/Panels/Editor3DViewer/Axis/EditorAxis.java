/*
 * Runs a per-frame state machine in update: inactive, free, or holding a touch. Activity depends
 * on the viewer's camera, its visibility and the filter. It also switches the model renderer on or
 * off, and going inactive drops any hold. When free, the handle takes a Down touch only if the
 * panel holds no axis touch, the touch is not on UI and it hits the touch area; the touch is then
 * recorded on the Panel3DView as taken. The ray, matrix, arrays and vectors are fields reused on
 * every call, so hit testing makes no new objects per frame.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis;

import JAVARuntime.GUIUtils;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Filters.EnableFilter;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.AxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Laser.PerfTest;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

/**
 * One gizmo handle of a 3D viewer, living on its own ghost object. Each frame it asks its filter
 * whether it is active, lets its handler place it for the selection and shows its model to the
 * viewer's camera. A finger that goes down on its touch area (a ray through the touch hits the
 * touch-area mesh) holds it: while held, the finger's slide goes to the handler's move and the
 * viewer's camera leaves that finger alone.
 */
public class EditorAxis extends Component implements AxisElement {
    public static final String SERIALIZED_NAME = "EditorAxis";

    private final Panel3DView panel3DView;
    private final AxisHandler handler;
    private final EnableFilter enableFilter;
    private final ModelRenderer modelRenderer;
    private final Vertex touchArea;
    private final Material material;
    private final ColorINT color;
    private final ColorINT heldColor;

    /**
     * The touch dragging this handle, or null; while set, it is also the panel's axis touch.
     */
    private Touch holding;
    private boolean active;

    private final Vector2 touchPos = new Vector2();
    private final RayDirection rayDirection = new RayDirection(new Vector3(), new Vector3());
    private final Ray ray = new Ray(rayDirection);
    private final float[] matrix = new float[16];
    private final float[] in = new float[4];
    private final float[] out = new float[4];
    private final Vector3 v0 = new Vector3(), v1 = new Vector3(), v2 = new Vector3();

    public EditorAxis(Panel3DView panel3DView, AxisHandler handler, EnableFilter enableFilter, ModelRenderer modelRenderer, Vertex touchArea, Material material, ColorINT color) {
        super(SERIALIZED_NAME);
        this.panel3DView = panel3DView;
        this.handler = handler;
        this.enableFilter = enableFilter;
        this.modelRenderer = modelRenderer;
        this.touchArea = touchArea;
        this.material = material;
        this.color = color;
        // Each channel is raised by 90 and capped at 255, so a colour of (200, 100, 0) shows as
        // (255, 190, 90) while held.
        this.heldColor = new ColorINT(Math.min(255, color.getRed() + 90), Math.min(255, color.getGreen() + 90), Math.min(255, color.getBlue() + 90));
        // Binds the handler to this viewer before any update uses it.
        handler.editor3DViewer = panel3DView;
    }

    @Override
    public void update(GameObject axisObject, boolean isEditor) {
        super.update(axisObject, isEditor);

        final EditorCamera camera = panel3DView.sceneHierarchy.camera;
        active = camera != null && camera.gameObject != null && panel3DView.isVisible() && enableFilter.enable(axisObject, panel3DView);
        // An inactive handle is not drawn.
        modelRenderer.enabled = active;

        if (!active) {
            release();
            return;
        }

        final GameObject selected = Core.editor.inspectorConfig.selectedGameObject;
        // Placed before the hit test, so the touch is tested against where the handle is shown
        // this frame.
        handler.setPosition(axisObject, camera.gameObject, camera, selected);
        modelRenderer.setCameraAttachment(camera);

        if (holding == null) {
            Touch touch = panel3DView.determineTouch(GUIUtils.TouchFilter.Down, true);
            // Only when the panel holds no axis touch, so one touch grabs at most one handle.
            if (touch != null && panel3DView.getAxisTouch() == null && !panel3DView.isTouchOnUIElements(touch) && isHit(touch, axisObject, camera)) {
                holding = touch;
                panel3DView.setAxisTouch(touch);
            }
        } else if (holding.isPressed()) {
            // A held touch goes to move every frame until it stops being pressed, even after the
            // finger leaves the touch area.
            handler.move(selected, camera.gameObject, axisObject.transform, holding.getSlide());
        } else {
            release();
        }

        // Set on every active frame, so the colour returns to normal on the frame the hold ends.
        material.setColor("Color", holding != null ? heldColor : color);
    }

    @Override
    public void disabledUpdate(GameObject axisObject, boolean isEditor) {
        super.disabledUpdate(axisObject, isEditor);
        active = false;
        release();
    }

    private void release() {
        if (holding != null) {
            // Clears the panel's claim only when it is this handle's touch, leaving another
            // handle's hold in place.
            if (panel3DView.getAxisTouch() == holding) panel3DView.setAxisTouch(null);
            holding = null;
        }
    }

    /**
     * Casts the touch into the scene and tests every triangle of the touch-area mesh, moved by the
     * handle's matrix, from both sides.
     */
    private boolean isHit(Touch touch, GameObject axisObject, EditorCamera camera) {
        if (touchArea == null) return false;
        final NativeFloatBuffer vertices = touchArea.getVertices();
        final NativeIntBuffer triangles = touchArea.getTriangles();
        if (vertices == null || triangles == null) return false;

        panel3DView.getTouchPosition(touch, touchPos);
        camera.screenPointToWorldRay(touchPos, rayDirection);
        ray.rayDirection = rayDirection;

        // The mesh may hang on a child of the handle (turned rings, the small scale cube).
        final GameObject meshObject = modelRenderer.gameObject != null ? modelRenderer.gameObject : axisObject;
        // setPosition ran earlier this frame, so the hierarchy matrices are recomputed now;
        // otherwise the test would use the earlier placement.
        axisObject.transform.recalculateHierarchyMatricesImmediate();
        // Copied into the field that vertexAt multiplies by.
        System.arraycopy(meshObject.transform.getMatrixPack().getGlobalMatrix(), 0, matrix, 0, 16);

        for (int i = 0; i + 2 < triangles.capacity(); i += 3) {
            vertexAt(vertices, triangles.get(i), v0);
            vertexAt(vertices, triangles.get(i + 1), v1);
            vertexAt(vertices, triangles.get(i + 2), v2);
            // Both windings are tried so a triangle is hit from either face; a result of 0 or more
            // counts as a hit.
            if (PerfTest.rayTriangleIntersect(ray, v0, v1, v2) >= 0) return true;
            if (PerfTest.rayTriangleIntersect(ray, v0, v2, v1) >= 0) return true;
        }
        return false;
    }

    private void vertexAt(NativeFloatBuffer vertices, int index, Vector3 outVector) {
        // Indices count vertices of three floats each; w is 1 so the matrix translation applies.
        in[0] = vertices.get(index * 3);
        in[1] = vertices.get(index * 3 + 1);
        in[2] = vertices.get(index * 3 + 2);
        in[3] = 1;
        android.opengl.Matrix.multiplyMV(out, 0, matrix, 0, in, 0);
        outVector.set(out[0], out[1], out[2]);
    }
}
