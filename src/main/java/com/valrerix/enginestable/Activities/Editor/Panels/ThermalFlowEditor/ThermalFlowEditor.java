/*
 * Shows a ThermalFlow script as a 2D node graph inside a 3D viewer panel, using an orthographic
 * camera rig, a background quad and a fixed-scale grid. Script files are loaded from the project,
 * saved as JSON and handed to the Java compiler for recompilation. Script code reaches the panel
 * only through editorListener, and its object and connectable-point requests are queued; each
 * engineUpdate drains those queues before the camera-dependent work runs. constructScene must run
 * before openScript, because the injection object that carries the script's FlowComponents is
 * created there and createInjectionComponent only attaches to an existing one.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Interface.Intents.OpenFileIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Intents.PanelIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.Grid.GridVertical2DFixedScale;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DMoviments;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DPinch;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DTwoFingerSlide;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DZoom;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.CustomConstructor;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneConstructor;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneHierarchy;
import com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton.IPButton;
import com.valrerix.enginestable.Activities.Editor.Utils.InPanelButton.IPButtonListener;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Ads.Admob.AdmobAds;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.JavaMetaListener;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaMetaInfo;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.Throws;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Objects;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Dropdowns.AddBlockDropDown;
import org.ValreRix.ThermalFlow.Dropdowns.EditVariablesDropDown;
import org.ValreRix.ThermalFlow.EditorListener;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Language.Java.JavaRuntimeProvider;
import org.ValreRix.ThermalFlow.Language.LanguageProvider;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;
import org.ValreRix.ThermalFlow.ThermalFlowScript;
import org.ValreRix.ThermalFlow.Variable.ThermalFlowVariable;

/**
 * Replaces the base viewer's camera and grid with flat-graph versions and drives the open script
 * through FlowComponents attached to one injection object.
 */
public class ThermalFlowEditor extends Panel3DView {

    private View view = null;

    /**
     * backgroundObject is a quad that follows selectedPosition and is rescaled each update to
     * cover the view. injectionObject holds every FlowComponent. Both are created in
     * constructScene and set to null in onDetach.
     */
    private GameObject backgroundObject, injectionObject;
    private Material backgroundMaterial;
    private ModelRenderer backgroundModelRenderer;

    /**
     * Rebuilt on each successful openScript and attached to injectionObject; unloadScript detaches
     * it with the other components.
     */
    private FlowComponent injectionComponent;
    /**
     * Exists only while the panel is attached, which is why openScript checks it for null before
     * showing the loading text.
     */
    private TextView loadingProgress;

    private AddBlockDropDown addBlockDropDown;
    private EditVariablesDropDown editVarDropDown;

    /**
     * Black, and re-applied to backgroundMaterial on every engineUpdate.
     */
    private final ColorINT backgroundMaterialColor = new ColorINT(0, 0, 0);
    /**
     * Project-relative path of the open script. hasScript needs both this and openScript, so a
     * path whose load failed still counts as no script.
     */
    private String openFile;
    private ThermalFlowScript openScript;
    /**
     * Set to a new JavaRuntimeProvider each time a script loads successfully; unloadScript leaves
     * it as it is.
     */
    private LanguageProvider languageProvider = null;

    /**
     * appendObjects and removeObjects are queues filled by editorListener.spawn and destroy from
     * any thread and drained under their own locks in executeObjectSchedules. scriptObjects
     * remembers what came through the spawn queue so unloadScript and unloadObjects can find it.
     */
    public final List<GameObject> appendObjects = Collections.synchronizedList(new ArrayList<>());
    public final List<GameObject> removeObjects = Collections.synchronizedList(new ArrayList<>());
    public final List<GameObject> scriptObjects = Collections.synchronizedList(new ArrayList<>());

    /**
     * connectablePoints is the live set searched by the find methods. The two queues below hold
     * points waiting to be started or destroyed on the next update.
     */
    public final List<ConnectablePoint> connectablePoints = Collections.synchronizedList(new ArrayList<>());
    public final List<ConnectablePoint> appendConnectablePoints = Collections.synchronizedList(new ArrayList<>());
    public final List<ConnectablePoint> removeConnectablePoints = Collections.synchronizedList(new ArrayList<>());

    /**
     * Shared across scripts; destroy is called on scene rebuild, unload and detach, and the
     * injection component feeds it the pre, main and post update phases.
     */
    private final ThermalFlowUserControl thermalFlowUserControl = new ThermalFlowUserControl();

    /**
     * Created lazily by updateTheme; constructScene resets it to null so the next update builds a
     * fresh one.
     */
    public ThermalFlowTheme theme = null;

    /**
     * Guards against starting a second compile thread; see recompileScript and the listeners set
     * up in getJavaMetaInfo.
     */
    private boolean recompiling = false;
    /**
     * Cached compiler entry for openFile; getJavaMetaInfo drops it when its filePath no longer
     * matches.
     */
    private JavaMetaInfo javaMetaInfo = null;

    /**
     * The axis cube is hidden because the view is a flat 2D graph.
     */
    public ThermalFlowEditor() {
        super.setTittle("ThermalFlowEditor");
        super.setShowAxisCube(false);
    }

    /**
     * The only handle that scripts, connectable points, dropdowns, the theme and the user control
     * get to this panel. spawn, destroy and the connectable-point methods only queue work; the
     * lists change on the next engineUpdate.
     */
    private final EditorListener editorListener = new EditorListener() {
        @Override
        public ThermalFlowEditor getPanel() {
            return ThermalFlowEditor.this;
        }

        @Override
        public void spawn(GameObject gameObject) {
            // The object joins objectList and scriptObjects on the next executeObjectSchedules,
            // and only once a world is loaded.
            appendObjects.add(gameObject); // We dont need to care about
            // lifecycle
        }

        @Override
        public void destroy(GameObject gameObject) {
            removeObjects.add(gameObject); // We dont need to care about
            // lifecycle
        }

        @Override
        public ThermalFlowCamera getCamera() {
            // The cast relies on createCamera having installed a ThermalFlowCamera as the scene
            // camera.
            return (ThermalFlowCamera) sceneHierarchy.camera;
        }

        @Override
        public ThermalFlowTheme getTheme() {
            return theme;
        }

        @Override
        public void addConnectablePoint(final ConnectablePoint connectablePoint) {
            Objects.requireNonNull(connectablePoint, "connectablePoint can't be null");
            synchronized (appendConnectablePoints) {
                // Marked alive at queue time, so the point already reports alive while it waits to
                // be started.
                connectablePoint.isAlive = true;
                appendConnectablePoints.add(connectablePoint);
            }
        }

        @Override
        public void removeConnectablePoint(ConnectablePoint connectablePoint) {
            Objects.requireNonNull(connectablePoint, "connectablePoint can't be null");
            // The point stays in connectablePoints and stays alive until executePointSchedules
            // destroys it.
            synchronized (removeConnectablePoints) {
                removeConnectablePoints.add(connectablePoint);
            }
        }

        @Override
        public ConnectablePoint findConnectablePoint(OHString guid) {
            for (int i = 0; i < connectablePoints.size(); i++) {
                final ConnectablePoint point = connectablePoints.get(i);

                if (point.isGarbage()) {
                    continue;
                }

                if (point.compareGUID(guid)) {
                    return point;
                }
            }
            synchronized (appendConnectablePoints) {
                for (int i = 0; i < appendConnectablePoints.size(); i++) {
                    try {
                        final ConnectablePoint point = appendConnectablePoints.get(i);

                        if (point.isGarbage()) {
                            continue;
                        }

                        if (point.compareGUID(guid)) {
                            return point;
                        }

                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }
                }

            }

            return null;
        }

        @Override
        public ConnectablePoint findConnectablePoint(float x, float y, float range) {
            float nearDistance = 0f;
            ConnectablePoint nearPoint = null;

            for (int i = 0; i < connectablePoints.size(); i++) {
                final ConnectablePoint cp = connectablePoints.get(i);

                // Points that refuse position selection are never returned by this overload,
                // however close they are.
                if (!cp.allowPositionSelection()) {
                    continue;
                }

                final float cpx = cp.getX();
                final float cpy = cp.getY();
                final float cpXW = cpx + cp.getW();
                final float cpYH = cpy + cp.getH();

                if (x >= cpx - range && x <= cpXW + range) {
                    if (y >= cpy - range && y <= cpYH + range) {

                        final float distance = Vector3.distance(x, y, 0, cpx + cp.getW() / 2, cpy + cp.getH() / 2, 0);

                        // Only a strictly greater distance is skipped, so on a tie the later point
                        // in iteration order replaces the earlier one.
                        if (nearPoint != null && distance > nearDistance) {
                            continue;
                        }

                        nearDistance = distance;
                        nearPoint = cp;
                    }
                }
            }

            // Pending points are searched too, so a point added this frame can be picked before it
            // has been started.
            for (int i = 0; i < appendConnectablePoints.size(); i++) {
                try {
                    final ConnectablePoint cp = appendConnectablePoints.get(i);

                    if (!cp.allowPositionSelection()) {
                        continue;
                    }

                    final float cpx = cp.getX();
                    final float cpy = cp.getY();
                    final float cpXW = cpx + cp.getW();
                    final float cpYH = cpy + cp.getH();

                    if (x >= cpx - range && x <= cpXW + range) {
                        if (y >= cpy - range && y <= cpYH + range) {

                            final float distance = Vector3.distance(x, y, 0, cpx + cp.getW() / 2, cpy + cp.getH() / 2, 0);

                            if (nearPoint != null && distance > nearDistance) {
                                continue;
                            }

                            nearDistance = distance;
                            nearPoint = cp;
                        }
                    }
                } catch (ConcurrentModificationException e) {
                }
            }

            return nearPoint;
        }

        @Override
        public ThermalFlowScript getScript() {
            return openScript;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addFlowComponent(FlowComponent flowComponent) {
            // The component runs with the injection object's lifecycle and is not tracked in any
            // list here.
            injectionObject.addComponent(flowComponent);
        }

        @Override
        public void removeFlowComponent(FlowComponent flowComponent) {
            injectionObject.removeComponent(flowComponent);
        }

        @Override
        public LanguageProvider getProvider() {
            return languageProvider;
        }
    };

    @Override
    public void engineUpdate(EngineUpdateData engineUpdateData) {
        super.engineUpdate(engineUpdateData);
        updateTheme();

        executeObjectSchedules();
        executePointSchedules();

        ThermalFlowCamera camera = ((ThermalFlowCamera) this.sceneHierarchy.camera);

        if (camera == null) {
            return;
        }

        // Gives the camera a back-reference to this panel on every frame.
        camera.panel = this;

        // Pins the view target to the graph plane at z = 0, whatever the camera controllers wrote.
        this.selectedPosition.setZ(0);

        if (backgroundModelRenderer != null) {
            // Attaches the background renderer to the camera each frame, so it keeps following a
            // camera that was replaced.
            backgroundModelRenderer.setCameraAttachment(camera);
        }

        if (backgroundMaterial != null) {
            backgroundMaterial.setColor("Color", backgroundMaterialColor);
        }

        // The background is centred on the view target and sized from cameraZoom and the image
        // aspect ratio. With a 1920x1080 image and cameraZoom 150, the shorter side gets 150 * 2 =
        // 300. The longer side gets 1920 / 1080 * 300 ≈ 533.3, giving a scale of (533.3, 300, 1).
        if (ObjectUtils.notGarbage(backgroundObject)) {
            backgroundObject.transform.getPosition().setX(this.selectedPosition.x);
            backgroundObject.transform.getPosition().setY(this.selectedPosition.y);

            float scaleX, scaleY;

            final int camW = camera.getImageWidth();
            final int camH = camera.getImageHeight();

            // Whichever side is shorter gets exactly cameraZoom * 2, and the longer side is
            // stretched by the aspect ratio. A square image takes the first branch with both
            // scales equal.
            if (camW >= camH) {
                scaleX = ((float) (camW) / camH) * this.cameraZoom * 2f;
                scaleY = this.cameraZoom * 2f;
            } else {
                scaleX = this.cameraZoom * 2f;
                scaleY = ((float) (camH) / camW) * this.cameraZoom * 2f;
            }

            backgroundObject.transform.getScale().set(scaleX, scaleY, 1);
        }

        // openScript is read once into a local, so it is not read again between the null check and
        // the call.
        final ThermalFlowScript script = openScript;

        if (script != null) {
            // The listener is re-set on every frame, so a newly opened script gets it within one
            // update.
            script.setEditorListener(editorListener);
        }
    }

    /**
     * Creates the theme and calls onSurfaceCreated only when the theme is null, which happens once
     * after each scene rebuild. It then updates the theme with the listener every frame.
     */
    private void updateTheme() {

        if (this.theme == null) {
            this.theme = new ThermalFlowTheme();
            this.theme.onSurfaceCreated();
        }

        if (this.theme != null) {
            this.theme.update(editorListener);
        }
    }

    private void executeObjectSchedules() {
        // With no world loaded the queues are left untouched, so spawn and destroy requests wait
        // rather than being lost.
        if (WorldController.loadedWorld == null) {
            return;
        }

        // Holding the queue's lock means spawn calls from other threads block until the whole
        // batch is in objectList and scriptObjects, has spawned ghosts, and has been cleared. Each
        // object's parent is reset before upgrade so it enters as a root object.
        synchronized (appendObjects) {
            objectList.addAll(appendObjects);
            scriptObjects.addAll(appendObjects);
            Engine.spawnGhosts(appendObjects);

            for (int x = 0; x < appendObjects.size(); x++) {
                final GameObject go = appendObjects.get(x);
                go.parent = null;
                go.upgrade();
            }

            appendObjects.clear();
        }

        // Removed objects leave both lists, are turned to garbage (null entries are skipped), have
        // their ghosts deleted, and the queue is emptied, all under the queue's lock.
        synchronized (removeObjects) {
            objectList.removeAll(removeObjects);
            scriptObjects.removeAll(removeObjects);

            for (int x = 0; x < removeObjects.size(); x++) {
                final GameObject go = removeObjects.get(x);

                if (go != null) {
                    go.turnGarbage();
                }
            }

            Engine.deleteGhosts(removeObjects);
            removeObjects.clear();
        }
    }

    /**
     * Like executeObjectSchedules, this does nothing until a world is loaded.
     */
    private void executePointSchedules() {
        if (WorldController.loadedWorld == null) {
            return;
        }

        // The queue size is taken once. Points queued while this loop runs, for example from
        // start, stay behind for the next update, and the subList clear below removes exactly the
        // entries handled here.
        final int appended = appendConnectablePoints.size();
        for (int i = 0; i < appended; i++) {
            final ConnectablePoint connectablePoint = appendConnectablePoints.get(i);

            // start runs before the point joins the live list, so lookups see it first through the
            // pending queue and only afterwards as live.
            connectablePoint.start();

            connectablePoints.add(connectablePoint);

            // A re-queued point already owns a component, which is detached first so the point is
            // not driven twice per phase.
            if (connectablePoint.flowComponent != null) {
                injectionObject.removeComponent(connectablePoint.flowComponent);
                connectablePoint.flowComponent = null;
            }

            connectablePoint.isAlive = true;

            // Each point gets its own component on the injection object. The component forwards
            // the four update phases only while the panel is visible and refreshes the point's
            // listener before each call.
            connectablePoint.flowComponent = new FlowComponent() { // InjectionScript

                @Override
                public void preUpdate(GameObject go, boolean wasRunedByMe) {
                    super.preUpdate(go, wasRunedByMe);

                    if (ThermalFlowEditor.this.isVisible()) {
                        connectablePoint.setListener(editorListener);
                        connectablePoint.preUpdate();
                    }
                }

                @Override
                public void parallelUpdate(GameObject go, boolean wasRunedByMe) {
                    super.parallelUpdate(go, wasRunedByMe);
                    if (ThermalFlowEditor.this.isVisible()) {
                        connectablePoint.setListener(editorListener);
                        connectablePoint.parallelUpdate();
                    }
                }

                @Override
                public void update(GameObject go, boolean wasRunedByMe) {
                    super.update(go, wasRunedByMe);

                    if (ThermalFlowEditor.this.isVisible()) {
                        connectablePoint.setListener(editorListener);
                        connectablePoint.update();
                    }
                }

                @Override
                public void posUpdate(GameObject go, boolean wasRunedByMe) {
                    super.posUpdate(go, wasRunedByMe);

                    if (ThermalFlowEditor.this.isVisible()) {
                        connectablePoint.setListener(editorListener);
                        connectablePoint.posUpdate();
                    }
                }
            };

            // The point starts receiving phase calls from the injection object's next update
            // cycle.
            injectionObject.addComponent(connectablePoint.flowComponent);
        }

        // Clears only the handled prefix through the synchronized list's view, keeping any entries
        // appended meanwhile.
        appendConnectablePoints.subList(0, appended).clear();

        // Each removed point is destroyed with the listener, dropped from the live list, marked
        // dead and has its component detached, in that order.
        for (int i = 0; i < removeConnectablePoints.size(); i++) {
            final ConnectablePoint connectablePoint = removeConnectablePoints.get(i);
            connectablePoint.destroy(editorListener);
            connectablePoints.remove(connectablePoint);
            connectablePoint.isAlive = false;

            if (connectablePoint.flowComponent != null) {
                injectionObject.removeComponent(connectablePoint.flowComponent);
                connectablePoint.flowComponent = null;
            }
        }

        removeConnectablePoints.clear();

    }

    @Override
    public void constructScene(List<GameObject> objectList, SceneHierarchy sceneHierarchy) {
        SceneConstructor.construct(objectList, context, sceneHierarchy, this, false, new CustomConstructor() {
            @Override
            public void createCamera(List<GameObject> objectList, Context context, SceneHierarchy sceneHierarchy, Panel3DView panel) {
                ThermalFlowEditor.createCamera(objectList, sceneHierarchy, panel);
            }
        });

        if (hasScript()) {
            saveScript();
            unloadScript();
            scriptObjects.clear();
            appendObjects.clear();
            removeObjects.clear();
        }

        // updateTheme builds and initialises a fresh theme on the next engineUpdate.
        theme = null;

        thermalFlowUserControl.destroy();

        // Placed at z = -5, behind the grid at z = -2, and given the same 180 degree Y rotation as
        // the camera parent so it faces the camera.
        backgroundObject = new GameObject();
        backgroundObject.transform.setPosition(0, 0, -5);
        backgroundObject.transform.getRotation().fromEuler(0, 180, 0);

        backgroundMaterial = new Material();
        // Self-illuminated shader, so the flat colour set in engineUpdate shows without scene
        // lighting.
        backgroundMaterial.setShaderName("SelfIlumin/Simple");

        backgroundModelRenderer = new ModelRenderer();
        backgroundModelRenderer.setMaterial(backgroundMaterial);
        backgroundModelRenderer.setRenderHasGizmo(true);
        backgroundModelRenderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.SQUARE90)));
        // Added as a ghost component; its scale and position are driven entirely by engineUpdate.
        backgroundObject.addGhostComponent(backgroundModelRenderer);

        objectList.add(backgroundObject);

        // Starts empty; createInjectionComponent and executePointSchedules add components to it
        // later.
        injectionObject = new GameObject();
        objectList.add(injectionObject);
    }

    /**
     * Builds a fresh component that drives the open script through start and every update phase
     * while the panel is visible. It is attached only when injectionObject already exists, so a
     * script opened before constructScene gets no driver.
     */
    private void createInjectionComponent() {
        injectionComponent = new FlowComponent() {

            @Override
            public void start(GameObject go, boolean wasRunedByMe) {
                super.start(go, wasRunedByMe);

                // Unlike the other phases, start checks only openScript and not hasScript, so
                // openFile does not matter here.
                if (ThermalFlowEditor.this.isVisible()) {
                    if (openScript != null) {
                        openScript.start();
                    }
                }
            }

            @Override
            public void preUpdate(GameObject go, boolean wasRunedByMe) {
                super.preUpdate(go, wasRunedByMe);
                // The user control's preUpdate runs before the script's, so script code sees the
                // input state for this frame.
                if (ThermalFlowEditor.this.isVisible() && hasScript()) {
                    thermalFlowUserControl.preUpdate(editorListener);

                    if (openScript != null) {
                        openScript.preUpdate();
                    }
                }
            }

            @Override
            public void update(GameObject go, boolean wasRunedByMe) {
                super.update(go, wasRunedByMe);

                if (ThermalFlowEditor.this.isVisible() && hasScript()) {
                    // Re-assigned every phase so the user control always points at this panel.
                    thermalFlowUserControl.editor3DViewer = ThermalFlowEditor.this;
                    thermalFlowUserControl.update(editorListener);

                    if (openScript != null) {
                        openScript.update(ThermalFlowEditor.this.context);
                    }
                }

            }

            @Override
            public void parallelUpdate(GameObject go, boolean wasRunedByMe) {
                super.parallelUpdate(go, wasRunedByMe);

                // In the parallel phase only the script runs; the user control receives no
                // parallelUpdate call.
                if (ThermalFlowEditor.this.isVisible() && hasScript() && editorListener != null) {
                    thermalFlowUserControl.editor3DViewer = ThermalFlowEditor.this;

                    if (openScript != null) {
                        openScript.parallelUpdate(ThermalFlowEditor.this.context);
                    }
                }
            }

            @Override
            public void posUpdate(GameObject go, boolean wasRunedByMe) {
                super.posUpdate(go, wasRunedByMe);

                if (ThermalFlowEditor.this.isVisible() && hasScript()) {
                    thermalFlowUserControl.editor3DViewer = ThermalFlowEditor.this;
                    // As in preUpdate, the user control runs before the script in the post phase.
                    thermalFlowUserControl.posUpdate(editorListener);

                    if (openScript != null) {
                        openScript.posUpdate(ThermalFlowEditor.this.context);
                    }
                }
            }
        };

        if (injectionObject != null) {
            injectionObject.addComponent(injectionComponent);
        }
    }

    /**
     * Builds the orthographic rig. A camera object sits at the origin under a parent at (0.5, 0.5,
     * 0) that is turned 180 degrees about Y. The zoom, pinch, two-finger-slide and movement
     * controllers run on the parent as Java runtime components. Starting values are cameraZoom 150
     * and the view target (0.5, 0.5, 0), with zoom clamped between 5 and 99999.
     */
    private static void createCamera(List<GameObject> objectList, SceneHierarchy sceneHierarchy, Panel3DView editor) {
        final RTS3DTwoFingerSlide rts3DTwoFingerSlide = new RTS3DTwoFingerSlide(editor);
        final RTS3DPinch rts3DPinch = new RTS3DPinch(editor);
        final RTS3DZoom zoomCam = new RTS3DZoom(rts3DPinch, editor, RTS3DZoom.ZoomMode.JustOrthographic);
        zoomCam.justOrthographicZoomLocation = -10;
        zoomCam.minZoom = 5;
        zoomCam.maxZoom = 99999;

        // Start values
        editor.cameraZoom = 150;
        editor.selectedPosition.set(0.5f, 0.5f, 0);
        // Called after the start values are set, so the first lerp step starts from zoom 150 and
        // the chosen view target.
        zoomCam.stepLerp();

        GameObject cameraObject = new GameObject(new Transform("Main Camera", new Vector3(0, 0, 0),
                Transform.State.DYNAMIC));
        // This instance is what engineUpdate and editorListener.getCamera cast back to
        // ThermalFlowCamera.
        sceneHierarchy.camera = new ThermalFlowCamera();
        sceneHierarchy.camera.gameObject = cameraObject;
        cameraObject.addComponent(sceneHierarchy.camera);

        GameObject cameraParent = new GameObject(
                new Transform("cameraParent", new Vector3(0.5f, 0.5f, 0)));
        cameraParent.transform.getRotation().fromEuler(0, 180, 0);

        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(zoomCam, RTS3DZoom.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(rts3DPinch, RTS3DPinch.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(rts3DTwoFingerSlide, RTS3DTwoFingerSlide.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(
                new RTS3DMoviments(rts3DTwoFingerSlide, editor, zoomCam, RTS3DMoviments.OrthographicMode.TwoFinger), RTS3DMoviments.class));

        // The camera becomes a child of the parent, so the controllers move the camera by moving
        // the parent.
        cameraParent.getChildren().add(cameraObject);

        sceneHierarchy.cameraParent = cameraParent;
        objectList.add(cameraParent);
    }

    @Override
    public View onAttach() {
        super.onAttach();

        final View view = layoutInflater.inflate(R.layout.thermalflow_editor_panel, null);
        this.view = view;

        // Loading text
        loadingProgress = (TextView) view.findViewById(R.id.loadingProgress);
        loadingProgress.setVisibility(View.GONE);

        // Save button
        new IPButton((ImageView) view.findViewById(R.id.save), context, new IPButtonListener() {

            @Override
            public void onClick(Context context, View v) {
                if (hasScript()) {
                    // On success the recompile is asked for with saveFirst false, since the script
                    // was just written. A failed save only shows a toast naming openFile.
                    if (saveScript()) {
                        Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                        recompileScript(false);
                    } else {
                        Toast.makeText(context, "Ops =[ something wen't wrong saving " + openFile.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Ops, No scripts are open!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Variables Button
        new IPButton((ImageView) view.findViewById(R.id.vars), context, new IPButtonListener() {

            @Override
            public void onClick(Context context, View v) {
                // Any open variables dropdown is destroyed first, so at most one exists at a time.
                // The same pattern is used for the add dropdown.
                if (editVarDropDown != null) {
                    editVarDropDown.destroy(editorListener);
                    editVarDropDown = null;

                }

                if (hasScript()) {
                    editVarDropDown = new EditVariablesDropDown();
                    editVarDropDown
                            .inflateEditorPanel("Variables", editorListener, editorListener.getScript(), new EditVariablesDropDown.Listener() {
                                @Override
                                public void onSelected(ThermalFlowVariable var) {

                                }
                            });
                } else {
                    Toast.makeText(context, "Ops, No scripts are open!", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Add Button
        new IPButton((ImageView) view.findViewById(R.id.add), context, new IPButtonListener() {
            @Override
            public void onClick(Context context, View v) {
                if (addBlockDropDown != null) {
                    addBlockDropDown.destroy(editorListener);
                    addBlockDropDown = null;

                }

                if (hasScript()) {
                    addBlockDropDown = new AddBlockDropDown();
                    addBlockDropDown.inflateEditorPanel("Add element", editorListener, editorListener.getScript(), new AddBlockDropDown.Listener() {

                        @Override
                        public void onSelected(FlowElement element) {
                            // A new element takes the camera's global x and y, so it appears in
                            // the centre of the current view. If reading the camera throws, the
                            // element keeps its own position.
                            if (element != null) {
                                // Set position to current view
                                Vector3 cameraPosition = null;

                                try {
                                    cameraPosition = sceneHierarchy.camera.gameObject.transform.getGlobalPosition();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (cameraPosition != null) {
                                    element.position.x = cameraPosition.x;
                                    element.position.y = cameraPosition.y;
                                }

                                if (openScript != null) {
                                    if (hasScript()) {
                                        // The script is saved before the element is added, so the
                                        // file on disk is the state from before the addition.
                                        saveScript();
                                    }

                                    openScript.addElement(element);

                                    if (activity != null) {
                                        // AdmobAds.wantEditorInterstitial is called on the UI
                                        // thread after each element added.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdmobAds.wantEditorInterstitial();
                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(context, "Please open a script.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    });
                } else {
                    Toast.makeText(context, "Ops, No scripts are open!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        backgroundObject = null;
        backgroundMaterial = null;

        injectionObject = null;
        injectionComponent = null;

        thermalFlowUserControl.destroy();

        if (hasScript()) {
            saveScript();
            recompileScript(false);
        }

        openFile = null;
        openScript = null;
    }

    @Override
    public EditorPanel copy() {
        return new ThermalFlowEditor();
    }

    @Override
    public void unloadObjects() {
        super.unloadObjects();
        appendObjects.addAll(scriptObjects);
        scriptObjects.clear();
    }

    @Override
    public boolean receivePanelIntent(PanelIntent panelIntent) {
        if (panelIntent instanceof OpenFileIntent) {
            final OpenFileIntent openFileIntent = (OpenFileIntent) panelIntent;

            if (supportFile(openFileIntent.inProjectPath)) {
                openScript(openFileIntent.inProjectPath);
                return true;
            }
        }
        return false;
    }

    public boolean supportFile(String inProjectPath) {
        if (FormatDictionaries.formatMatch(inProjectPath, FormatDictionaries.THERMALFLOW)) {
            return true;
        }
        return false;
    }

    public boolean hasScript() {
        return openScript != null && openFile != null;
    }

    /**
     * Serializes the open script and exports it as JSON to the project-relative openFile. Returns
     * the exporter's result, or false when no script is open.
     */
    public boolean saveScript() {
        if (hasScript()) {
            final String data = openScript.serialize(context);
            return Core.classExporter.exportJson(openFile, data, context);
        }

        return false;
    }

    /**
     * The fields are cleared at once, but objects and points are only queued for removal and go
     * away on the next update. Every component on the injection object is detached, including
     * per-point and injection components.
     */
    public void unloadScript() {
        if (hasScript()) {
            openFile = null;
            openScript = null;
            javaMetaInfo = null;

            removeObjects.addAll(scriptObjects);
            removeObjects.addAll(appendObjects);

            removeConnectablePoints.addAll(connectablePoints);
            removeConnectablePoints.addAll(appendConnectablePoints);

            if (injectionObject != null) {
                // Backwards so removals don't shift the remaining indices
                for (int i = injectionObject.componentCount() - 1; i >= 0; i--) {
                    injectionObject.removeComponent(injectionObject.componentAt(i));
                }
            }

            thermalFlowUserControl.destroy();
        }
    }

    /**
     * Saves and unloads any current script before loading the new one. On a missing file or a
     * failed deserialize, openScript stays null and nothing further happens.
     */
    public void openScript(String inProjectPath) {
        if (hasScript()) {
            saveScript();
            unloadScript();
        }

        // Trim project location
        inProjectPath = inProjectPath.replace(ProjectController.getLoadedProjectLocation(context) + "/", "");

        // Assigned before the file checks, so a failed load leaves openFile set while hasScript
        // stays false.
        openFile = inProjectPath;

        final String path = ProjectController.getLoadedProjectLocation(context) + "/" + inProjectPath;
        final File file = new File(path);

        if (file.exists() && !file.isDirectory()) {

            final String scriptData = Core.classExporter.loadJson(inProjectPath, context);
            final ThermalFlowScript script = ThermalFlowScript.deserialize(scriptData, context);

            if (script != null) {
                openScript = script;

                languageProvider = new JavaRuntimeProvider();
                // Replaces the injection component that unloadScript detached, so only one copy
                // drives the script.
                createInjectionComponent();

                // The loading text is shown only while the panel is attached and the block list
                // still has static data to load. finish hides it again on the UI thread.
                if (loadingProgress != null && AddBlockDropDown.willLoadStatic()) {
                    loadingProgress.setText("Loading...");
                    loadingProgress.setVisibility(View.VISIBLE);

                    final AddBlockDropDown drop = new AddBlockDropDown();

                    drop.init(editorListener, new AddBlockDropDown.InitCallbacks() {
                        @Override
                        public void refresh() {

                        }

                        @Override
                        public void finish() {
                            ThermalFlowEditor.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingProgress.setVisibility(View.GONE);
                                }
                            });
                        }
                    });

                    updateLoadingProgress(drop);
                }

            }
        }
    }

    /**
     * While AddBlockDropDown.isLoading is true, this posts a task to the engine thread. That task
     * posts a UI task, which updates the text and calls this method again. The chain ends on the
     * first round where loading has finished.
     */
    private void updateLoadingProgress(AddBlockDropDown drop) {
        if (AddBlockDropDown.isLoading.get()) {
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {

                    ThermalFlowEditor.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgress.setText("Preparing workspace:\n" + drop.getPublicProgressBarText());
                            updateLoadingProgress(drop);
                        }
                    });
                }
            });
        }
    }

    /**
     * Does nothing beyond a stack dump when no script is open. Otherwise it optionally saves and
     * then starts at most one compile thread at a time.
     */
    private void recompileScript(boolean saveFirst) {
        if (hasScript()) {
            if (saveFirst) {
                saveScript();
            }

            // The recompiling flag prevents a second compile thread. It is set before the compile
            // thread starts and cleared by the compile listeners, or by a failed class lookup.
            if (!recompiling) {
                final JavaMetaInfo javaMetaInfo = getJavaMetaInfo();
                // The flag is set only when a compile entry exists; getJavaMetaInfo also sets it
                // false when the lookup fails.
                recompiling = javaMetaInfo != null;

                final Thread recompile = new Thread() {
                    @Override
                    public void run() {
                        if (javaMetaInfo != null) {

                            System.out.println("The ThermalFlow script will be recompiled");
                            Core.jCompiler.recompile(javaMetaInfo);
                        } else {
                            System.out.println("The ThermalFlow script wont be recompile, thee javametainfo is null");
                        }
                    }
                };

                // The compile runs on a minimum-priority thread so it competes less with the
                // engine and UI threads.
                recompile.setPriority(Thread.MIN_PRIORITY);
                recompile.start();

            } else {
                System.out.println("The ThermalFlow script wont be recompile, because it already recompiling, it will be saved? " + saveFirst);
            }

        } else {
            Throws.dumpStackTraceToConsole();
        }
    }

    /**
     * Returns the cached entry while its filePath still equals openFile; otherwise it looks up a
     * class named after openFile through the compiler. Each new entry gets a listener that clears
     * recompiling on the UI thread after a success or an error. Returns null with no file open or
     * no matching class.
     */
    public JavaMetaInfo getJavaMetaInfo() {

        if (javaMetaInfo != null) {
            if (!javaMetaInfo.filePath.equals(openFile)) {
                javaMetaInfo = null;
            }
        }

        String className = null;

        if (openFile != null) {
            className = StringUtils.getFileName(openFile, true);
        }

        if (javaMetaInfo == null) {
            if (className != null && !className.isEmpty()) {
                javaMetaInfo = Core.jCompiler.findClass(className);

                if (javaMetaInfo != null) {
                    javaMetaInfo.javaMetaListener = new JavaMetaListener() {
                        @Override
                        public void onCompileFinish() {
                            try {
                                // The flag is cleared on the UI thread, the same thread the button
                                // handlers read it from. If posting throws, the error is only
                                // printed and this callback does not clear the flag.
                                Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recompiling = false;
                                        System.out.println("Recompiled ThermalFlow with success");
                                    }
                                });

                            } catch (Error | Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompileErrors() {
                            try {
                                Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recompiling = false;
                                        System.out.println("Recompiled ThermalFlow with errors");
                                    }
                                });
                            } catch (Error | Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } else {
                    recompiling = false;
                    System.out.println("Failed to find JavaMetaInfo");
                }
            }
        }

        return javaMetaInfo;
    }

    @Override
    public boolean centerCameraView(boolean ortographic) {
        return true;
    }

    @Override
    public void createGrid(List<GameObject> objectList, SceneHierarchy sceneHierarchy, Panel3DView editor) {
        ModelRenderer renderer = new ModelRenderer();
        renderer.setRenderHasGizmo(true);
        renderer.setCameraAttachment(sceneHierarchy.camera);
        renderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.SQUARE)));
        renderer.setBatchingChannel(ModelRenderer.BatchingChannel.Disabled);

        Material mat = new Material();
        mat.setShaderName("InfinityGrid/Simple");
        mat.setColor("Color", new ColorINT(20, 20, 20));
        renderer.setMaterial(mat);

        GameObject horizontal = new GameObject(new Transform(
                "GRID_HORIZONTAL",
                new Vector3(0, 0, -2),
                Quaternion.createFromEuler(90, 0, 0),
                new Vector3(10), Transform.State.DYNAMIC
        ), renderer, new GridVertical2DFixedScale(
                sceneHierarchy.camera,
                editor,
                mat,
                20f,
                0.02f,
                renderer
        ));

        objectList.add(horizontal);
    }

    @Override
    public boolean allowFloating() {
        return false;
    }

}
