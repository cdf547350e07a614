/*
 * Editor panel that shows a UI layout in an orthographic view, built on the 3D viewer panel.
 * constructScene runs the standard scene setup but replaces the camera step with createCamera.
 * That builds a UIEditorCamera under a rotated parent carrying touch pan and pinch controllers,
 * and adds two flat quads. On each engineUpdate the camera's range follows cameraZoom, and both
 * quads are reattached to the camera so its filter draws them. The background is kept filling the
 * view around the focus point, and the foreground is kept as a screen-sized rectangle.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UIEditor;

import JAVARuntime.Screen;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DMoviments;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DPinch;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DTwoFingerSlide;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DZoom;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.CustomConstructor;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneConstructor;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneHierarchy;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.List;

public class UIEditor extends Panel3DView {

    /**
     * Kept so engineUpdate can reattach these renderers and reapply their colors every update.
     */
    private Material backgroundMaterial;
    private ModelRenderer backgroundModelRenderer;

    private Material foregroundMaterial;
    private ModelRenderer foregroundModelRenderer;

    /**
     * Zoom controller returned by createCamera; null until constructScene runs the camera hook.
     */
    private RTS3DZoom rts3DZoom = null;
    private final ColorINT backgroundMaterialColor = new ColorINT(31, 31, 31);
    private final ColorINT foregroundMaterialColor = new ColorINT(20, 20, 20);

    private GameObject backgroundObject = null;
    private GameObject foregroundObject = null;

    public UIEditor() {
        setTittle("UIEditor");
        super.setShowAxisCube(false);
    }

    @Override
    public void engineUpdate(EngineUpdateData engineUpdateData) {
        super.engineUpdate(engineUpdateData);

        EditorCamera editorCamera = sceneHierarchy.camera;

        if (editorCamera != null) {
            // Range tracks zoom: with cameraZoom 2340, renderDistance is 4680 and the ortho
            // diameter is 2340.
            editorCamera.renderDistance = cameraZoom * 2;
            editorCamera.ortho_diameter = cameraZoom;
        }

        // Without a camera only the zoom controller is synced, since the rest needs the camera's
        // image size.
        if (editorCamera == null) {
            if (rts3DZoom != null) rts3DZoom.justOrthographicZoomLocation = -cameraZoom;
            return;
        }

        int imageW = editorCamera.getImageWidth();
        int imageH = editorCamera.getImageHeight();

        // Attachment is what lets UIEditorCamera.filterRenderer accept these renderers; unattached
        // renderers are not drawn by it.
        if (backgroundModelRenderer != null) {
            backgroundModelRenderer.setCameraAttachment(editorCamera);
        }

        if (foregroundModelRenderer != null) {
            foregroundModelRenderer.setCameraAttachment(editorCamera);
        }

        if (backgroundMaterial != null) {
            backgroundMaterial.setColor("Color", backgroundMaterialColor);
        }

        if (foregroundMaterial != null) {
            foregroundMaterial.setColor("Color", foregroundMaterialColor);
        }

        // The background follows the focus point in x and y and is scaled so its shorter side is 2
        // × zoom and its longer side is stretched by the image aspect ratio.
        if (backgroundObject != null) {
            backgroundObject.transform.getPosition().setX(selectedPosition.x);
            backgroundObject.transform.getPosition().setY(selectedPosition.y);

            float scaleX;
            float scaleY;

            // Example: a 1920×1080 image with zoom 1000 gives aspect 1.778, so scale is (3556,
            // 2000); 1080×1920 gives (2000, 3556) through the other branch.
            if (imageW >= imageH) {
                float aspectRatio = (float) imageW / (float) imageH;
                scaleX = (cameraZoom * 2) * aspectRatio;
                scaleY = cameraZoom * 2;
            }else{
                float aspectRatio = (float) imageH / (float) imageW;
                scaleX = cameraZoom * 2;
                scaleY = (cameraZoom * aspectRatio) * 2;
            }

            backgroundObject.transform.getScale().set(scaleX, scaleY, 1);
        }

        // The foreground matches the JAVARuntime Screen size and centre: a 1080×2340 screen gives
        // position (540, 1170) and scale (1080, 2340, 1).
        if (foregroundObject != null) {
            int screenW = Screen.getWidth();
            int screenH = Screen.getHeight();

            foregroundObject.transform.getPosition().setX(screenW / 2f);
            foregroundObject.transform.getPosition().setY(screenH / 2f);

            foregroundObject.transform.getScale().set(screenW, screenH, 1);
        }

        // Feeds the current zoom back, negated, into the controller so its location and cameraZoom
        // stay in step.
        if(rts3DZoom != null) rts3DZoom.justOrthographicZoomLocation = -cameraZoom;
    }

    @Override
    public void constructScene(List<GameObject> objects, SceneHierarchy sceneHierarchy) {
        // The custom hook replaces only camera creation, and the zoom controller it returns is
        // kept for engineUpdate.
        SceneConstructor.construct(objects, context, sceneHierarchy, this, new CustomConstructor() {
            @Override
            public void createCamera(List<GameObject> objects, Context context, SceneHierarchy sceneHierarchy, Panel3DView panel3DView) {
                rts3DZoom = UIEditor.createCamera(objects, sceneHierarchy, panel3DView);
            }
        });

        // Both quads are rotated 180° about Y like the camera parent; the background sits at z −1
        // and the foreground at z −0.9, so they do not share a plane.
        backgroundObject = new GameObject();
        backgroundObject.transform.setPosition(0, 0, -1);
        backgroundObject.transform.getRotation().fromEuler(0, 180, 0);

        backgroundMaterial = new Material();
        backgroundMaterial.setShaderName("SelfIlumin/Simple");

        backgroundModelRenderer = new ModelRenderer();
        backgroundModelRenderer.setMaterial(backgroundMaterial);
        backgroundModelRenderer.setRenderHasGizmo(true);
        backgroundModelRenderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.SQUARE90)));
        backgroundObject.addGhostComponent(backgroundModelRenderer);

        objects.add(backgroundObject);

        foregroundObject = new GameObject();
        foregroundObject.transform.setPosition(0.5f, 0.5f, -0.9f);
        foregroundObject.transform.getRotation().fromEuler(0, 180, 0);

        foregroundMaterial = new Material();
        foregroundMaterial.setShaderName("SelfIlumin/Simple");

        foregroundModelRenderer = new ModelRenderer();
        foregroundModelRenderer.setMaterial(foregroundMaterial);
        foregroundModelRenderer.setRenderHasGizmo(true);
        foregroundModelRenderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.SQUARE90)));
        foregroundObject.addGhostComponent(foregroundModelRenderer);

        objects.add(foregroundObject);
    }

    /**
     * Builds the orthographic touch camera rig and returns its zoom controller. The slide, pinch
     * and zoom controllers are wired together and attached as runtime components to a parent that
     * holds the camera as its child.
     */
    private static RTS3DZoom createCamera(List<GameObject> allObjects, SceneHierarchy sceneHierarchy, Panel3DView panel3DView) {
        RTS3DTwoFingerSlide slide = new RTS3DTwoFingerSlide(panel3DView);

        RTS3DPinch rts3DPinch = new RTS3DPinch(panel3DView);
        RTS3DZoom rts3DZoom = new RTS3DZoom(rts3DPinch, panel3DView, RTS3DZoom.ZoomMode.JustOrthographic);
        // The −7 here matches the camera's z, but engineUpdate later overwrites it with
        // −cameraZoom.
        rts3DZoom.justOrthographicZoomLocation = -7;

        // Starting zoom is the larger screen side, e.g. 2340 on a 1080×2340 screen; the focus
        // starts at (0.5, 0.5).
        panel3DView.cameraZoom = Mathf.max(Screen.getWidth(), Screen.getHeight());
        panel3DView.selectedPosition.set(0.5f, 0.5f, 0);

        rts3DZoom.stepLerp();

        GameObject main_Camera = new GameObject(new Transform("Main Camera", new Vector3(0, 0, -7), Transform.State.DYNAMIC));

        //camera
        sceneHierarchy.camera = new UIEditorCamera();
        sceneHierarchy.camera.gameObject = main_Camera;
        main_Camera.addComponent(sceneHierarchy.camera);

        GameObject camera_parent = new GameObject(new Transform("cameraParent"));
        //rotates the camera parent 180 degrees around Y
        camera_parent.transform.getRotation().fromEuler(0, 180, 0);
        // The touch controllers live on the parent, not on the camera object.
        camera_parent.addComponent(JavaComponent.runJavaRuntimeComponent(rts3DZoom, RTS3DZoom.class));
        camera_parent.addComponent(JavaComponent.runJavaRuntimeComponent(rts3DPinch, RTS3DPinch.class));
        camera_parent.addComponent(JavaComponent.runJavaRuntimeComponent(slide, RTS3DTwoFingerSlide.class));
        camera_parent.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DMoviments(slide, panel3DView, rts3DZoom, RTS3DMoviments.OrthographicMode.TwoFinger), RTS3DMoviments.class));

        camera_parent.getChildren().add(main_Camera);

        sceneHierarchy.cameraParent = camera_parent;
        allObjects.add(camera_parent);

        return rts3DZoom;
    }

    @Override
    public EditorPanel copy() {
        return new UIEditor();
    }

    @Override
    public boolean allowFloating() {
        return false;
    }
}
