package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer;

import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Editor3DGlobalConfigs;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis.CustomAxis;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.MousePicker.MousePicker;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.Grid.GridHorizontal;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneConstructor;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneHierarchy;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.Settings.EditorCameraSettings;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of every editor panel that shows a 3D scene of its own: an editor camera rig, gizmo axes,
 * a grid, an axis cube and a mouse picker, built by constructScene when the panel is attached and
 * run by the engine as ghost objects until it is detached. The camera renders into the panel's
 * rect while the panel is visible. selectedPosition is the point the camera orbits and cameraZoom
 * its distance (or orthographic diameter); the RTS3D camera components move both.
 */
public class Panel3DView extends EditorPanel implements Editor3DViewerListener {

    public enum AxisType {
        Disable, Position, Rotation, Scale, Custom
    }

    public enum AxisSpace {
        Local, Global
    }

    public enum AxisCubeLocation {
        TopLeft, TopRight, BottomLeft, BottomRight
    }

    /**
     * Camera sensitivities shared by every viewer, edited from the top bar's 3D editor settings.
     */
    public static Editor3DSettings settings = new Editor3DSettings();

    /**
     * Viewers between onAttach and onDetach, for the calls that act on all of them.
     */
    private static final List<Panel3DView> attachedPanels = Collections.synchronizedList(new ArrayList<Panel3DView>());

    public SceneHierarchy sceneHierarchy = new SceneHierarchy();
    public final List<GameObject> objectList = Collections.synchronizedList(new ArrayList<GameObject>());

    public final Vector3 selectedPosition = new Vector3();
    public float cameraZoom = 7.0f;
    public boolean lockFocus = false;

    public boolean enableLight = true;
    public boolean enableFog = true;
    public boolean enableGrid = true;
    public boolean enable3DCursor = true;

    /**
     * Set by the standard camera rig: this viewer keeps the loaded world's editor camera
     * (pivot, zoom, pitch, yaw) up to date, so the view comes back with the world.
     */
    public boolean savesWorldCamera = false;
    private World sceneWorld;

    private boolean showAxisCube = true;
    private AxisCubeLocation axisCubeLocation = AxisCubeLocation.TopRight;
    private final AxisSpace space = AxisSpace.Global;
    /**
     * The finger that holds a gizmo handle; the camera and the picker ignore it.
     */
    private volatile Touch axisTouch;

    public Panel3DView() {
        super(null, "3D Editor");
    }

    //<editor-fold desc="Scene">

    /**
     * Builds the scene objects of this viewer into objectList. The default is the editor camera
     * rig with the gizmo axes, grid, axis cube and picker.
     */
    public void constructScene(List<GameObject> objectList, SceneHierarchy sceneHierarchy) {
        SceneConstructor.construct(objectList, context, sceneHierarchy, this);
    }

    /**
     * The default grid: a flat quad drawn with the infinite grid shader that follows the camera.
     */
    public void createGrid(List<GameObject> objectList, SceneHierarchy sceneHierarchy, Panel3DView panel3DView) {
        ModelRenderer renderer = new ModelRenderer();
        renderer.setRenderHasGizmo(true);
        renderer.setCameraAttachment(sceneHierarchy.camera);
        renderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.SQUARE)));
        renderer.setBatchingChannel(ModelRenderer.BatchingChannel.Disabled);

        Material material = new Material();
        material.setShaderName("InfinityGrid/Simple");
        material.setColor("Color", new ColorINT(60, 60, 60));
        renderer.setMaterial(material);

        GameObject grid = new GameObject(new Transform("GRID_HORIZONTAL", new Vector3(0, 0, 0),
                Quaternion.createFromEuler(0, 0, 0), new Vector3(10), Transform.State.DYNAMIC),
                renderer, new GridHorizontal(sceneHierarchy.camera, panel3DView, renderer));
        sceneHierarchy.grid = grid;
        objectList.add(grid);
    }

    /**
     * Objects a viewer adds beside the standard ones; none by default.
     */
    public void createExtraObjects(List<GameObject> objectList, SceneHierarchy sceneHierarchy, Panel3DView panel3DView) {
    }

    /**
     * Takes the scene out of the engine and forgets it; the next attach builds a new one. The
     * objects themselves are left intact, so a viewer may queue some of them again.
     */
    public void unloadObjects() {
        synchronized (objectList) {
            Engine.deleteGhosts(new ArrayList<>(objectList));
            objectList.clear();
        }
        sceneHierarchy = new SceneHierarchy();
    }
    //</editor-fold>

    //<editor-fold desc="EditorPanel">
    @Override
    public View onAttach() {
        View view = super.onAttach();
        if (!attachedPanels.contains(this)) attachedPanels.add(this);

        synchronized (objectList) {
            if (objectList.isEmpty()) buildScene();
        }
        return view;
    }

    /**
     * Builds the scene for the loaded world and hands it to the engine.
     */
    private void buildScene() {
        synchronized (objectList) {
            sceneWorld = WorldController.loadedWorld;
            List<GameObject> scene = new ArrayList<>();
            constructScene(scene, sceneHierarchy);
            objectList.addAll(scene);
            Engine.spawnGhosts(scene);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedPanels.remove(this);
        unloadObjects();
    }

    @Override
    public void engineUpdate(EngineUpdateData engineUpdateData) {
        super.engineUpdate(engineUpdateData);
        final boolean visible = isVisible();

        if (lockFocus) {
            GameObject selected = Core.editor.inspectorConfig.selectedGameObject;
            if (ObjectUtils.notGarbage(selected)) {
                selected.transform.getGlobalPosition(selectedPosition);
            }
        }

        final EditorCamera camera = sceneHierarchy.camera;
        if (camera != null) {
            camera.allowRender = visible;
            camera.disableLightning = !enableLight;
            camera.disableFog = !enableFog;
            camera.renderPercentage = settings.cameraResolution;
            if (camera.getProjection() == Camera.Projection.Perspective) {
                camera.renderDistance = settings.renderDistance;
            }
            if (camera.gameObject != null) camera.gameObject.panelLink.set(getGlobalRect());
        }

        if (savesWorldCamera) {
            if (WorldController.loadedWorld != sceneWorld && attachedPanels.contains(this)) {
                // Another world was loaded: the camera starts again from that world's view.
                unloadObjects();
                buildScene();
                return;
            }
            if (visible) saveWorldCamera();
        }

        if (sceneHierarchy.axisCubeCamera != null) {
            sceneHierarchy.axisCubeCamera.allowRender = visible && showAxisCube;
            placeAxisCube();
            if (sceneHierarchy.axisCubeCamera.gameObject != null) {
                sceneHierarchy.axisCubeCamera.gameObject.panelLink.set(getGlobalRect());
            }
        }

        if (sceneHierarchy.grid != null) {
            sceneHierarchy.grid.setEnabled(enableGrid);
        }

        final CustomAxis customAxis = Editor3DGlobalConfigs.getCustomAxis();
        if (customAxis != null && visible) {
            // The editor-wide hook runs once a frame, from the first attached viewer.
            if (!attachedPanels.isEmpty() && attachedPanels.get(0) == this) {
                customAxis.engineUpdate(context);
            }
            customAxis.engineUpdateFromEditor3D(this, engineUpdateData);
        }
    }

    @Override
    public void minimizedEngineUpdate(EngineUpdateData engineUpdateData) {
        super.minimizedEngineUpdate(engineUpdateData);
        if (sceneHierarchy.camera != null) sceneHierarchy.camera.allowRender = false;
        if (sceneHierarchy.axisCubeCamera != null) sceneHierarchy.axisCubeCamera.allowRender = false;
    }

    private void saveWorldCamera() {
        final World world = WorldController.loadedWorld;
        final GameObject parent = sceneHierarchy.cameraParent;
        if (world == null || parent == null) return;
        EditorCameraSettings saved = world.editorCameraSettings;
        saved.cameraPos.set(selectedPosition);
        saved.cameraZoom = cameraZoom;
        saved.cameraYaw = parent.transform.getRotation().getEulerY();
        if (!parent.getChildren().isEmpty()) {
            saved.cameraPitch = parent.getChildren().get(0).transform.getRotation().getEulerX();
        }
    }

    private void placeAxisCube() {
        Camera cube = sceneHierarchy.axisCubeCamera;
        switch (axisCubeLocation) {
            case TopLeft:
                cube.rect_desloc_x = 0f;
                cube.rect_desloc_y = 0.7f;
                break;
            case TopRight:
                cube.rect_desloc_x = 0.7f;
                cube.rect_desloc_y = 0.7f;
                break;
            case BottomLeft:
                cube.rect_desloc_x = 0f;
                cube.rect_desloc_y = 0f;
                break;
            case BottomRight:
                cube.rect_desloc_x = 0.7f;
                cube.rect_desloc_y = 0f;
                break;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Axis">
    public void setAxis(AxisType axisType, boolean onlyIfChanged, boolean closeCustomAxis) {
        Editor3DGlobalConfigs.setAxis(Editor3DGlobalConfigs.AxisType.valueOf(axisType.name()), onlyIfChanged, closeCustomAxis);
    }

    public AxisType getAxis() {
        return AxisType.valueOf(Editor3DGlobalConfigs.getAxis().name());
    }

    public AxisSpace getSpace() {
        return space;
    }

    public void setShowAxisCube(boolean showAxisCube) {
        this.showAxisCube = showAxisCube;
    }

    public boolean isShowAxisCube() {
        return showAxisCube;
    }

    public void setAxisCubeLocation(AxisCubeLocation axisCubeLocation) {
        this.axisCubeLocation = axisCubeLocation;
    }
    //</editor-fold>

    //<editor-fold desc="Touch">

    /**
     * True when the touch lands on one of the viewer's own tool bars; the camera and the picker
     * leave such touches alone.
     */
    public boolean isTouchOnUIElements(Touch touch) {
        return false;
    }

    public Touch getAxisTouch() {
        return axisTouch;
    }

    public void setAxisTouch(Touch axisTouch) {
        this.axisTouch = axisTouch;
    }

    /**
     * True while the active custom axis (a terrain or HPOP brush) keeps the camera still.
     */
    public boolean isCameraFrozen() {
        CustomAxis customAxis = Editor3DGlobalConfigs.getCustomAxis();
        return customAxis != null && customAxis.freezeCamera();
    }

    /**
     * The finger the camera follows for a one-finger drag: the only finger pressed, sliding, that
     * went down inside this viewer, is not on its tool bars and holds no gizmo handle. Null when
     * there is none or the camera is frozen.
     */
    public Touch getCameraTouch() {
        if (isCameraFrozen()) return null;
        Touch found = null;
        List<Touch> touchs = com.valrerix.enginestable.Engines.Input.Input.touchs;
        for (int i = 0; i < touchs.size(); i++) {
            Touch t = touchs.get(i);
            if (t == null || !t.isPressed()) continue;
            if (found != null) return null;
            found = t;
        }
        if (found == null || !found.isSlided() || found == axisTouch) return null;
        Vector2 start = found.getStartPosition();
        if (!getContentViewRect().contains((int) start.x, (int) start.y)) return null;
        if (!isTouchInside(found) || isTouchOnUIElements(found)) return null;
        if (panelsControllerListener != null && panelsControllerListener.isTouchInsideAnyFloatingPanel(found)) return null;
        return found;
    }

    /**
     * Which components the picker may select in this viewer; null selects any object.
     */
    public MousePicker.FilterListener getMousePickFilter() {
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="Camera">

    /**
     * Frames the selected object: the camera turns around its position, at a distance that fits
     * its size. Returns false when nothing is selected.
     */
    public boolean centerCameraView(boolean manual) {
        GameObject selected = Core.editor.inspectorConfig.selectedGameObject;
        if (!ObjectUtils.notGarbage(selected)) return false;

        Vector3 scale = selected.transform.getGlobalScale();
        float size = Math.max(Math.abs(scale.x), Math.max(Math.abs(scale.y), Math.abs(scale.z)));
        return centerView(selected.transform.getGlobalPosition(), Math.max(size, 0.5f) * 3f);
    }

    public boolean centerCameraView() {
        return centerCameraView(true);
    }

    @Override
    public boolean centerView(Vector3 position, float distance) {
        if (position == null) return false;
        selectedPosition.set(position);
        if (distance > 0) cameraZoom = distance;
        return true;
    }

    @Override
    public boolean centerView() {
        return centerCameraView(false);
    }

    @Override
    public void clearCameraBuffers() {
        if (sceneHierarchy.camera != null) sceneHierarchy.camera.clearBuffers();
    }

    public static void centerViewForAllPanels(Vector3 position, float distance) {
        synchronized (attachedPanels) {
            for (int i = 0; i < attachedPanels.size(); i++) {
                attachedPanels.get(i).centerView(position, distance);
            }
        }
    }

    public static void clearCameraBuffersForAllPanels() {
        synchronized (attachedPanels) {
            for (int i = 0; i < attachedPanels.size(); i++) {
                attachedPanels.get(i).clearCameraBuffers();
            }
        }
    }
    //</editor-fold>
}
