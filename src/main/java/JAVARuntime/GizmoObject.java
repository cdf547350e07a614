package JAVARuntime;

/**
 * A mesh gizmo: a Vertex drawn at a transform, solid or as wireframe.
 */
@ClassCategory(cat = {"Graphics", "Gizmo"})
public class GizmoObject extends GizmoTransform {
    private boolean dualFaceRender;

    public GizmoObject() {
    }

    public GizmoObject(Vertex vertex) {
        setVertex(vertex);
    }

    public GizmoObject(Vertex vertex, Vector3 position) {
        setVertex(vertex);
        setPosition(position);
    }

    /**
     * Draws both faces (no culling).
     */
    public boolean isDualFaceRender() {
        return dualFaceRender;
    }

    public void setDualFaceRender(boolean dualFaceRender) {
        this.dualFaceRender = dualFaceRender;
    }

    public void setWireFrame(boolean wireFrame) {
        setRenderMode(wireFrame ? RenderMode.WireFrame : RenderMode.Solid);
    }

    public boolean isWireFrame() {
        return getRenderMode() == RenderMode.WireFrame;
    }
}
