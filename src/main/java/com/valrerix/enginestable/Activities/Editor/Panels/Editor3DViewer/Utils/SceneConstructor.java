/*
 * Builds the 3D viewer's scene by filling objectList in a fixed order: camera rig, grid, object
 * gizmos, axis cube, tap picker, then the viewer's extra objects. The order matters because each
 * gizmo renderer is attached to whatever camera sceneHierarchy holds when the gizmo is made, so
 * the camera must come first. The builders write their products into sceneHierarchy fields
 * (camera, cameraParent, the axis fields, axisCube, axisCubeCamera, mousePicker) for other code to
 * reach. The standard rig also reads and writes the viewer's selectedPosition and cameraZoom,
 * which the rig's components keep using every frame.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Editor3DGlobalConfigs;
import com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine.AnimationTimeLine;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis.CustomAxis;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.EditorAxis;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Filters.EnableFilter;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.AxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.Rotation.XRotHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.Rotation.YRotHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.Rotation.ZRotHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.Scale.AScaleHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.Scale.XScaleHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.Scale.YScalerHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Handlers.Scale.ZScalerHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.MousePicker.MousePicker;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.MousePicker.MousePickerEnableFilter;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.AxisCube;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.AxisCubeCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.EditorCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DHorizontalSlide;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DMoviments;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DPinch;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DTwoFingerSlide;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DVerticalSlide;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DZoom;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.Settings.EditorCameraSettings;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;

import java.util.List;

/**
 * Builds the objects of a 3D viewer's scene: the camera rig (the viewer's own through a
 * CustomConstructor, or the standard orbit rig), the grid, the move/rotate/scale gizmos, the axis
 * cube, the tap picker and the viewer's extra objects.
 */
public class SceneConstructor {

    /**
     * Mesh paths relative to the asset root. The arrow mesh is drawn, while the touch-area mesh is
     * only loaded as vertex data for EditorAxis; the position and single-axis scale gizmos share
     * both.
     */
    public static final String AXIS_MODEL = "Engine/Interface/Models/axis_pos_z.obj";
    public static final String AXIS_TOUCH_AREA = "Engine/Interface/Models/axis_toucharea_pz.obj";
    public static final String RING_MODEL = "Engine/Primitives/Models/torus.obj";
    public static final String CUBE_MODEL = "Engine/Primitives/Models/cube.obj";

    /**
     * X gizmos are red, Y green and Z blue; white is used only by the uniform-scale cube. Each
     * instance is handed to the material and EditorAxis of every gizmo of its colour.
     */
    private static final ColorINT RED = new ColorINT(232, 65, 24);
    private static final ColorINT GREEN = new ColorINT(68, 189, 50);
    private static final ColorINT BLUE = new ColorINT(0, 151, 230);
    private static final ColorINT WHITE = new ColorINT(230, 230, 230);

    /**
     * Default entry: the standard orbit rig, with the object gizmos included.
     */
    public static void construct(List<GameObject> objectList, Context context, SceneHierarchy sceneHierarchy, Panel3DView panel3DView) {
        construct(objectList, context, sceneHierarchy, panel3DView, true, null);
    }

    /**
     * Same as the default, but the caller's CustomConstructor builds the camera in place of the
     * orbit rig.
     */
    public static void construct(List<GameObject> objectList, Context context, SceneHierarchy sceneHierarchy, Panel3DView panel3DView, CustomConstructor customConstructor) {
        construct(objectList, context, sceneHierarchy, panel3DView, true, customConstructor);
    }

    /**
     * createAxis false leaves out the object gizmos (viewers that edit no objects).
     */
    public static void construct(List<GameObject> objectList, Context context, SceneHierarchy sceneHierarchy, Panel3DView panel3DView, boolean createAxis, CustomConstructor customConstructor) {
        // The camera is built first because createAxis attaches every gizmo renderer to
        // sceneHierarchy.camera at creation time; a gizmo built earlier would attach to whatever
        // camera was there before.
        if (customConstructor != null) {
            customConstructor.createCamera(objectList, context, sceneHierarchy, panel3DView);
        } else {
            createCamera(objectList, sceneHierarchy, panel3DView);
        }

        panel3DView.createGrid(objectList, sceneHierarchy, panel3DView);

        if (createAxis) {
            createObjectAxes(objectList, sceneHierarchy, panel3DView, context);
        }

        createAxisCube(objectList, sceneHierarchy);

        // The picker object gets no position or mesh; it only carries the MousePicker, which is
        // also kept in sceneHierarchy.mousePicker so other code can reach it.
        GameObject picker = new GameObject(new Transform("MousePicker"));
        sceneHierarchy.mousePicker = new MousePicker(panel3DView, new MousePickerEnableFilter());
        picker.addComponent(sceneHierarchy.mousePicker);
        objectList.add(picker);

        panel3DView.createExtraObjects(objectList, sceneHierarchy, panel3DView);
    }

    /**
     * The standard orbit rig: cameraParent (pivot at selectedPosition, turned by the horizontal
     * slide, panned and zoomed) > cameraAngler (tilted by the vertical slide) > Main Camera, at
     * cameraZoom behind the pivot. It starts from the loaded world's saved editor camera.
     */
    private static void createCamera(List<GameObject> objectList, SceneHierarchy sceneHierarchy, Panel3DView panel3DView) {
        // With no loaded world the rig starts at pitch 25 and yaw 0, and selectedPosition and
        // cameraZoom keep the values the viewer already had.
        float pitch = 25, yaw = 0;
        if (WorldController.loadedWorld != null) {
            EditorCameraSettings saved = WorldController.loadedWorld.editorCameraSettings;
            panel3DView.selectedPosition.set(saved.cameraPos);
            panel3DView.cameraZoom = saved.cameraZoom;
            pitch = saved.cameraPitch;
            yaw = saved.cameraYaw;
        }

        // One slide and one pinch instance are shared. The two slide components skip their
        // one-finger orbit while slide.sliding is true, the zoom reads pinch, and the pan reads
        // slide. The zoom is constructed only after cameraZoom has been loaded, because its
        // constructor copies cameraZoom into its current zoom.
        RTS3DTwoFingerSlide slide = new RTS3DTwoFingerSlide(panel3DView);
        RTS3DPinch pinch = new RTS3DPinch(panel3DView);
        RTS3DZoom zoom = new RTS3DZoom(pinch, panel3DView);

        // The camera starts at z = -cameraZoom, the same place RTS3DZoom.apply puts it in Default
        // mode. For example, a saved zoom of 12 puts it at (0, 0, -12), so the first frame does
        // not jump.
        GameObject cameraObject = new GameObject(new Transform("Main Camera", new Vector3(0, 0, -panel3DView.cameraZoom), Transform.State.DYNAMIC));
        // The camera is stored in sceneHierarchy before any gizmo is created, so the gizmo
        // renderers built later attach to it.
        sceneHierarchy.camera = new EditorCamera(Panel3DView.settings.renderDistance, 70, 0.3f, false, 0);
        sceneHierarchy.camera.gameObject = cameraObject;
        cameraObject.addComponent(sceneHierarchy.camera);

        GameObject cameraAngler = new GameObject(new Transform("cameraAngler", new Vector3(0, 0, 0)));
        // The saved pitch is applied before the vertical slide runs. RTS3DVerticalSlide.start
        // reads the Euler X of this object, so the pitch becomes its starting and target pitch.
        cameraAngler.transform.getRotation().fromEuler(pitch, 0, 0);
        cameraAngler.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DVerticalSlide(slide, panel3DView), RTS3DVerticalSlide.class));
        cameraAngler.getChildren().add(cameraObject);

        // The pivot starts at a copy of selectedPosition. RTS3DMoviments then glides this object
        // towards selectedPosition each frame, so later changes to selectedPosition move the rig
        // smoothly.
        GameObject cameraParent = new GameObject(new Transform("cameraParent", new Vector3(panel3DView.selectedPosition)));
        // As with the pitch, RTS3DHorizontalSlide.start picks this yaw up from the object's Euler
        // Y.
        cameraParent.transform.getRotation().fromEuler(0, yaw, 0);
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DHorizontalSlide(slide, panel3DView), RTS3DHorizontalSlide.class));
        // The zoom sits on the pivot but moves the camera object it finds through
        // sceneHierarchy.camera, not the object it is attached to.
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(zoom, RTS3DZoom.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(pinch, RTS3DPinch.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(slide, RTS3DTwoFingerSlide.class));
        // The pan is given the zoom so a perspective pan can be scaled by the zoom's current
        // distance.
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DMoviments(slide, panel3DView, zoom), RTS3DMoviments.class));
        cameraParent.getChildren().add(cameraAngler);

        sceneHierarchy.cameraParent = cameraParent;
        // Only this standard-rig path sets savesWorldCamera here; a custom camera path leaves it
        // as it was.
        panel3DView.savesWorldCamera = true;
        objectList.add(cameraParent);
    }

    /**
     * Ten gizmos are built: three arrows, three rings and four scale handles. Each filter enables
     * one mode's gizmos at a time.
     */
    private static void createObjectAxes(List<GameObject> objectList, SceneHierarchy h, Panel3DView panel, Context context) {
        h.posXAxis = createAxis(objectList, h, panel, AXIS_TOUCH_AREA, AXIS_MODEL, RED, "posX", context, new PositionHandler(0), new ObjectAxisFilter(Editor3DGlobalConfigs.AxisType.Position));
        h.posYAxis = createAxis(objectList, h, panel, AXIS_TOUCH_AREA, AXIS_MODEL, GREEN, "posY", context, new PositionHandler(1), new ObjectAxisFilter(Editor3DGlobalConfigs.AxisType.Position));
        h.posZAxis = createAxis(objectList, h, panel, AXIS_TOUCH_AREA, AXIS_MODEL, BLUE, "posZ", context, new PositionHandler(2), new ObjectAxisFilter(Editor3DGlobalConfigs.AxisType.Position));

        // The ring mesh lies in the XZ plane; each ring is turned so its normal is its axis.
        h.rotXAxis = createAxis(objectList, h, panel, RING_MODEL, RING_MODEL, RED, "rotX", context, new XRotHandler(), new ObjectAxisFilter(Editor3DGlobalConfigs.AxisType.Rotation), new Vector3(0, 0, 90), 1f);
        h.rotYAxis = createAxis(objectList, h, panel, RING_MODEL, RING_MODEL, GREEN, "rotY", context, new YRotHandler(), new ObjectAxisFilter(Editor3DGlobalConfigs.AxisType.Rotation), new Vector3(0, 0, 0), 1f);
        h.rotZAxis = createAxis(objectList, h, panel, RING_MODEL, RING_MODEL, BLUE, "rotZ", context, new ZRotHandler(), new ObjectAxisFilter(Editor3DGlobalConfigs.AxisType.Rotation), new Vector3(90, 0, 0), 1f);

        h.scaXAxis = createAxis(objectList, h, panel, AXIS_TOUCH_AREA, AXIS_MODEL, RED, "scaX", context, new XScaleHandler(), new ObjectAxisFilter(Editor3DGlobalConfigs.AxisType.Scale));
        h.scaYAxis = createAxis(objectList, h, panel, AXIS_TOUCH_AREA, AXIS_MODEL, GREEN, "scaY", context, new YScalerHandler(), new ObjectAxisFilter(Editor3DGlobalConfigs.AxisType.Scale));
        h.scaZAxis = createAxis(objectList, h, panel, AXIS_TOUCH_AREA, AXIS_MODEL, BLUE, "scaZ", context, new ZScalerHandler(), new ObjectAxisFilter(Editor3DGlobalConfigs.AxisType.Scale));
        // The uniform-scale handle is the cube mesh on a child with no rotation, shrunk to 0.12 of
        // its size; the rings use scale 1.
        h.scaAAxis = createAxis(objectList, h, panel, CUBE_MODEL, CUBE_MODEL, WHITE, "scaA", context, new AScaleHandler(), new ObjectAxisFilter(Editor3DGlobalConfigs.AxisType.Scale), new Vector3(0, 0, 0), 0.12f);
    }

    /**
     * Public form with no mesh child: meshRotation is null, so the mesh goes on the handle itself
     * and the 1f scale is never applied.
     */
    public static EditorAxis createAxis(List<GameObject> objectList, SceneHierarchy sceneHierarchy, Panel3DView panel3DView, String touchAreaModel, String model, ColorINT color, String name, Context context, AxisHandler handler, EnableFilter enableFilter) {
        return createAxis(objectList, sceneHierarchy, panel3DView, touchAreaModel, model, color, name, context, handler, enableFilter, null, 1f);
    }

    /**
     * The handle object is placed by the handler; its mesh (with the touch area) hangs on a child
     * turned by meshRotation (degrees) and scaled by meshScale, or on the handle itself when
     * meshRotation is null. Mesh paths are asset paths.
     */
    private static EditorAxis createAxis(List<GameObject> objectList, SceneHierarchy sceneHierarchy, Panel3DView panel3DView, String touchAreaModel, String model, ColorINT color, String name, Context context, AxisHandler handler, EnableFilter enableFilter, Vector3 meshRotation, float meshScale) {
        // A new material is created on every call, so changing one gizmo's material leaves the
        // others untouched.
        Material material = new Material();
        material.setShaderName("SelfIlumin/Simple");
        material.setColor("Color", color);

        ModelRenderer renderer = new ModelRenderer();
        renderer.setRenderHasGizmo(true);
        // This binds the renderer to the editor camera as it is at this moment, which is why the
        // camera must already exist.
        renderer.setCameraAttachment(sceneHierarchy.camera);
        renderer.setModel(new Model(Vertex.loadFile("@@ASSET@@" + model)));
        renderer.setBatchingChannel(ModelRenderer.BatchingChannel.Disabled);
        renderer.setMaterial(material);

        // For rings and the scale cube the touch area is the same path as the drawn model, so that
        // file is loaded twice.
        Vertex touchArea = Vertex.loadFile("@@ASSET@@" + touchAreaModel);

        GameObject handle = new GameObject(new Transform(name));
        // The handle is set dynamic because its handler rewrites its position, rotation and scale
        // while it is shown.
        handle.transform.setState(Transform.State.DYNAMIC);
        GameObject meshObject = handle;
        if (meshRotation != null) {
            meshObject = new GameObject(new Transform(name + "Mesh"));
            meshObject.transform.getRotation().fromEuler(meshRotation.x, meshRotation.y, meshRotation.z);
            meshObject.transform.getScale().set(meshScale);
            handle.getChildren().add(meshObject);
        }
        meshObject.addComponent(renderer);

        // EditorAxis sits on the handle, not on the mesh child, so the handler places the handle
        // and the child follows with its fixed turn and scale.
        EditorAxis axis = new EditorAxis(panel3DView, handler, enableFilter, renderer, touchArea, material, color);
        handle.addComponent(axis);
        objectList.add(handle);
        return axis;
    }

    /**
     * A small cube far below the scene, seen by its own camera that copies the editor camera's
     * rotation, drawn in a corner of the viewer.
     */
    private static void createAxisCube(List<GameObject> objectList, SceneHierarchy sceneHierarchy) {
        // The cube camera is built first so the cube's renderer can be attached to it instead of
        // the editor camera.
        AxisCubeCamera cubeCamera = new AxisCubeCamera();
        GameObject cameraObject = new GameObject(new Transform("AxisCubeCamera"));
        cameraObject.transform.setState(Transform.State.DYNAMIC);
        cubeCamera.gameObject = cameraObject;
        cameraObject.addComponent(cubeCamera);
        sceneHierarchy.axisCubeCamera = cubeCamera;

        Material material = new Material();
        material.setShaderName("SelfIlumin/Simple");
        material.setColor("Color", new ColorINT(200, 200, 200));

        ModelRenderer renderer = new ModelRenderer();
        renderer.setRenderHasGizmo(true);
        renderer.setCameraAttachment(cubeCamera);
        renderer.setModel(new Model(Vertex.loadFile("@@ASSET@@" + CUBE_MODEL)));
        renderer.setBatchingChannel(ModelRenderer.BatchingChannel.Disabled);
        renderer.setMaterial(material);

        // The cube carries both its renderer and the AxisCube component, and AxisCube is given the
        // cube camera's object to drive.
        GameObject cube = new GameObject(new Transform("AxisCube", new Vector3(AxisCube.LOCATION), Transform.State.DYNAMIC));
        cube.transform.getScale().set(0.5f);
        sceneHierarchy.axisCube = new AxisCube(sceneHierarchy, cameraObject);
        cube.addComponent(renderer);
        cube.addComponent(sceneHierarchy.axisCube);

        objectList.add(cube);
        objectList.add(cameraObject);
    }

    /**
     * Shows the object gizmos of one mode while an object is selected and no custom axis hides
     * them.
     */
    private static class ObjectAxisFilter extends EnableFilter {
        private final Editor3DGlobalConfigs.AxisType type;

        ObjectAxisFilter(Editor3DGlobalConfigs.AxisType type) {
            this.type = type;
        }

        @Override
        public boolean enable(GameObject gameObject, Panel3DView panel3DView) {
            // The checks run cheapest first: the wrong gizmo mode fails at once, then a custom
            // axis that hides defaults, and only then is the selection tested.
            if (Editor3DGlobalConfigs.getAxis() != type) return false;
            CustomAxis customAxis = Editor3DGlobalConfigs.getCustomAxis();
            if (customAxis != null && customAxis.hideDefaultAxis()) return false;
            return ObjectUtils.notGarbage(Core.editor.inspectorConfig.selectedGameObject);
        }
    }

    /**
     * Moves the selection along one axis (0 X, 1 Y, 2 Z): the world axis in Global space, the
     * object's own axis in Local space. The arrow is turned to point along it.
     */
    private static class PositionHandler extends AxisHandler {
        private final int axis;
        private final Vector3 dir = new Vector3();

        PositionHandler(int axis) {
            this.axis = axis;
        }

        @Override
        public void move(GameObject target, GameObject camera, Transform handleTransform, Vector2 slide) {
            // The step is scaled by unscaled delta time, so the distance moved per frame is
            // proportional to frame time. calculateSensibility also receives dir, the direction
            // setPosition last stored.
            float sens = calculateSensibility(slide, camera, dir, handleTransform) * Time.getUnscaledDeltaTime();
            // In Global space dir is a unit world axis; for example axis 1 gives (0, 1, 0), so a
            // sens of 0.5 moves the selection 0.5 up. In Local space the move goes along the
            // object's own axis instead.
            Transform.Space space = editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local ? Transform.Space.Local : Transform.Space.Global;
            if (space == Transform.Space.Local) {
                target.transform.translate(axis == 0 ? sens : 0, axis == 1 ? sens : 0, axis == 2 ? sens : 0, Transform.Space.Local);
            } else {
                target.transform.translate(dir.x * sens, dir.y * sens, dir.z * sens, Transform.Space.Global);
            }
            // For transforms that report static or forced, the hierarchy matrices are rebuilt
            // right after the move.
            if (target.transform.isStaticOrForced()) target.transform.recalculateHierarchyMatricesImmediate();
            // The timeline is notified after every step of the drag, not once at its end.
            AnimationTimeLine.onObjectMove(target);
        }

        @Override
        public void setPosition(GameObject handle, GameObject camera, EditorCamera editorCamera, GameObject selected) {
            // The handle's position vector is filled with the selection's global position, so the
            // handle sits on the object however deeply it is nested.
            selected.transform.getGlobalPosition(handle.transform.getPosition());
            if (editor3DViewer.getSpace() == Panel3DView.AxisSpace.Local) {
                if (axis == 0) selected.transform.right(dir);
                else if (axis == 1) selected.transform.up(dir);
                else selected.transform.forward(dir);
            } else {
                // Global mode uses the fixed world axis, so the arrows stay aligned to the world
                // whatever the object's rotation.
                dir.set(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
            }
            // The handle is turned to face dir, so in Local mode the arrow follows the object's
            // own right, up or forward.
            handle.transform.getRotation().lookToLocal(dir);

            // In perspective, scaling by 0.3 of the camera distance keeps the on-screen size
            // steady: at distance 10 the scale is 3, at 20 it is 6. An orthographic view uses 0.1
            // of the diameter instead, so a diameter of 10 gives scale 1.
            if (editorCamera.getProjection() == Camera.Projection.Perspective) {
                handle.transform.getScale().set(handle.transform.globalDistance(camera.transform) * 0.3f);
            } else {
                handle.transform.getScale().set(editorCamera.ortho_diameter * 0.1f);
            }
        }
    }
}
