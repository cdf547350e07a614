/*
 * The component creates its marker renderer once in start. Each update then copies the static
 * position into its object, switches the marker on or off and rescales it for the attached camera.
 * disabledUpdate hides the marker while the component is off. update does nothing until start has
 * run, because renderer is still null before then.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

/**
 * The editor's 3D cursor: one point shared by every viewer (position), which the cursor menu
 * moves objects to, moves to objects or frames. Each viewer draws it as a small marker, sized to
 * stay the same on screen, while its 3D cursor toggle (enabled) is on.
 */
public class Cursor3D extends Component {
    public static final String SERIALIZED_NAME = "Cursor3D";

    /**
     * Static, so writing it moves the marker in every viewer on that viewer's next update.
     */
    public static final Vector3 position = new Vector3();

    public EditorCamera camera;
    private final Panel3DView panel3DView;
    private ModelRenderer renderer;

    public Cursor3D(EditorCamera camera, Panel3DView panel3DView) {
        super(SERIALIZED_NAME);
        this.camera = camera;
        this.panel3DView = panel3DView;
    }

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        Material material = new Material();
        material.setShaderName("SelfIlumin/Simple");
        material.setColor("Color", new ColorINT(255, 200, 0));

        renderer = new ModelRenderer();
        renderer.setRenderHasGizmo(true);
        renderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.SPHERE)));
        renderer.setBatchingChannel(ModelRenderer.BatchingChannel.Disabled);
        renderer.setMaterial(material);
        gameObject.addGhostComponent(renderer);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        if (renderer == null) return;

        // Set before the camera check so a missing camera hides the marker instead of leaving its
        // previous state.
        renderer.enabled = enabled && camera != null && panel3DView.isVisible();
        if (camera == null) return;
        renderer.setCameraAttachment(camera);
        // Written to the local position, which equals the world point only while the object has no
        // transformed parent.
        gameObject.transform.getPosition().set(position);

        if (camera.getProjection() == Camera.Projection.Perspective && camera.gameObject != null) {
            // Scale grows with distance to the camera so the marker keeps its screen size: at 10
            // units away it is 0.15.
            gameObject.transform.getScale().set(gameObject.transform.globalDistance(camera.gameObject.transform) * 0.015f);
        } else {
            // Orthographic views size it by the view diameter instead, so a diameter of 20 gives
            // 0.2. A perspective camera without an object also lands here.
            gameObject.transform.getScale().set(camera.ortho_diameter * 0.01f);
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        // Hides the marker while this component is disabled; the null check covers the time before
        // start has created the renderer.
        if (renderer != null) renderer.enabled = false;
    }
}
