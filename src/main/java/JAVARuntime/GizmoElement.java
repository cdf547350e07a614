package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Something drawn for one frame by the scene renderers after Gizmo.draw: a mesh with a colour and
 * optional texture, solid or as wireframe.
 */
@ClassCategory(cat = {"Graphics", "Gizmo"})
public abstract class GizmoElement {
    public enum RenderMode {
        Solid, WireFrame, Both, SimpleWireFrame
    }

    Vertex vertex;
    private Color color = new Color(255, 255, 255);
    private Texture texture;
    private RenderMode renderMode = RenderMode.Solid;
    private int wireFrameWidth = 1;
    private boolean enableTransparency;
    private boolean scaleBasedCamera;
    private Object userPointer;

    /**
     * Model matrix the mesh is drawn with.
     */
    public abstract float[] getMatrix();

    public Vertex getVertex() {
        return vertex;
    }

    /**
     * Links the mesh to this gizmo (and unlinks the previous one), so the mesh knows it is in use.
     */
    public void setVertex(Vertex vertex) {
        if (this.vertex != null && this.vertex.vertex != null) this.vertex.vertex.removeLink(this);
        this.vertex = vertex;
        if (vertex != null && vertex.vertex != null) vertex.vertex.addLink(this);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public int getWireFrameWidth() {
        return wireFrameWidth;
    }

    public void setWireFrameWidth(int wireFrameWidth) {
        this.wireFrameWidth = wireFrameWidth;
    }

    public boolean isEnableTransparency() {
        return enableTransparency;
    }

    public void setEnableTransparency(boolean enableTransparency) {
        this.enableTransparency = enableTransparency;
    }

    /**
     * When set, a GizmoTransform keeps the same size on screen: its scale grows with the distance to
     * the camera.
     */
    public boolean isScaleBasedCamera() {
        return scaleBasedCamera;
    }

    public void setScaleBasedCamera(boolean scaleBasedCamera) {
        this.scaleBasedCamera = scaleBasedCamera;
    }

    @IgnoreAutoComplete
    public Object getUserPointer() {
        return userPointer;
    }

    @IgnoreAutoComplete
    public void setUserPointer(Object userPointer) {
        this.userPointer = userPointer;
    }
}
