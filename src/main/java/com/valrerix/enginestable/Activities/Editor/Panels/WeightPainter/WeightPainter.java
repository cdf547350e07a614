/*
 * Lets the user paint skin weights for one bone at a time on a selected skinned mesh inside an
 * editor 3D view panel. Each engine update reads the skinned renderer and skin joint from the
 * inspector's selected object. It keeps a cloned gizmo renderer drawing the weights with an editor
 * weight shader, and passes the current bone index to that shader. A released one-finger tap,
 * while a tool other than None is active, starts a background thread. That thread traces the tap
 * ray against the gizmo mesh, picks nearby vertices and rewrites their joint and weight channels
 * on the selected skin's vertex data. onAttach builds the buttons and tool bars, and onDetach
 * removes the gizmo and clears selection and picking state.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter;

import JAVARuntime.GUIUtils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElement;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElementsController;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.ViewMode;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DHorizontalSlide;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DMoviments;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DPinch;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DTwoFingerSlide;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DVerticalSlide;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DZoom;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.CustomConstructor;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneConstructor;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneHierarchy;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;
import com.valrerix.enginestable.Utils.VerticePickingSystem.VerticePicking;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Panel subclass whose scene gets its own camera rig through constructScene and whose per-frame
 * work runs in engineUpdate.
 */
public class WeightPainter extends Panel3DView {

    /**
     * Shader parameter sent as "WeightPainterData"; only x is written here, holding the selected
     * bone index, and onDetach zeroes both components.
     */
    private final Vector2 shaderWeightPainterData = new Vector2();
    /**
     * Renderer whose vertex weights are edited; set through setSelectedSkin, which returns early
     * when handed the renderer it already holds.
     */
    public SkinnedModelRenderer selectedSkin;
    /**
     * Joint whose bone is being painted; its gizmo is forced to draw while it is selected.
     */
    public SkinJoint selectedSkinJoint;
    /**
     * Controllers for the three tool bars, filled by the active view mode in inflateMode.
     */
    private TBElementsController topController, leftController, bottomController;
    private ViewMode selectedViewMode;
    /**
     * Clone of selectedSkin attached as a ghost component and drawn with gizmoSkinMaterial; paint
     * rays are traced against this clone's mesh, while edits are written to selectedSkin's own
     * vertex.
     */
    private SkinnedModelRenderer gizmoSkin;
    /**
     * Rebuilt on each new skin selection and given the bone index on every visible frame.
     */
    private Material gizmoSkinMaterial;
    /**
     * Index taken from SkinJoint.index; compared against each vertex's joint channels when
     * painting and sent to the shader each frame.
     */
    private int selectedBoneID = 0;
    /**
     * Built from the selected skin's vertices, normals, triangles and global matrix at selection
     * time; null until a skin that has a vertex is selected.
     */
    private VerticePicking verticePicking = null;
    /**
     * Shared between the update thread and the paint worker; true while a worker is running.
     */
    private AtomicBoolean painting = new AtomicBoolean();
    private View view = null; //Panel View Layout
    /**
     * Current tool; None keeps engineUpdate from starting any paint worker.
     */
    private EditType editType = EditType.None;
    private ImageView addIM, removeIM, smootherIM, noneIM, applyIM;

    /**
     * Background drawing is turned off for this panel.
     */
    public WeightPainter() {
        setTittle("WeightPainter");
        super.setDrawBackground(false);
    }

    @Override
    public void engineUpdate(EngineUpdateData data) {
        super.engineUpdate(data);

        // The lookups below run on every visible frame whether or not a skin is already selected,
        // so changing the inspector selection switches the edited skin; both setters return early
        // when given the object they already hold.
        if (isVisible()) {
            if (Core.editor.inspectorConfig.selectedGameObject != null) {
                if (selectedSkin == null) {
                    SkinnedModelRenderer renderer = (SkinnedModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.SkinnedModelRenderer);

                    if (renderer != null) {
                        setSelectedSkin(renderer);
                    }

                    SkinJoint joint = (SkinJoint) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.SkinJoint);

                    if (joint != null) {
                        setSelectedBone(joint);
                    }


                } else {
                    SkinnedModelRenderer renderer = (SkinnedModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.SkinnedModelRenderer);

                    if (renderer != null) {
                        setSelectedSkin(renderer);
                    }

                    SkinJoint joint = (SkinJoint) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.SkinJoint);

                    if (joint != null) {
                        setSelectedBone(joint);
                    }
                }
            }
        }

        // The cast relies on constructScene having installed a WeightPainterCamera through
        // createWeightPainterCamera.
        WeightPainterCamera camera = (WeightPainterCamera) sceneHierarchy.camera;

        // Each visible frame hands the edited skin to the camera and binds the gizmo clone and the
        // selected bone's gizmo to this camera.
        if (camera != null && isVisible()) {
            camera.selectedSkin = selectedSkin;

            if (gizmoSkin != null) {
                gizmoSkin.setRenderToCamera(camera);
            }

            if (gizmoSkinMaterial != null) {
                // Writes the bone id into the shader every frame, so the weight view follows the
                // bone chosen in setSelectedBone.
                shaderWeightPainterData.x = selectedBoneID;
                gizmoSkinMaterial.setVector2("WeightPainterData", shaderWeightPainterData);
            }

            if (selectedSkinJoint != null && selectedSkinJoint.boneGizmo != null) {
                selectedSkinJoint.boneGizmo.setCameraAttach(camera);
            }

            if (verticePicking != null && isVisible() && gizmoSkin != null && editType != EditType.None) {
                if (!painting.get()) {
                    // A stroke starts only from a finger lifted up outside every floating panel.
                    Touch touch = determineTouch(GUIUtils.TouchFilter.Up);
                    if (touch != null) {
                        if (panelsControllerListener.isTouchInsideAnyFloatingPanel(touch)) {
                            touch = null;
                        }
                    }

                    // A tap that slid counts as a camera gesture and is ignored; the second touch
                    // slot must also be released, so two-finger camera moves do not paint.
                    if (touch != null && !touch.slided) {
                        if (Input.touchs.get(1).isReleased()) {

                            Vector2 screenPoint = new Vector2();
                            getTouchPosition(touch, screenPoint);
                            // The ray from the touch point gives both the trace ray and the origin
                            // and direction used for vertex picking.
                            RayDirection rayDirection = camera.screenPointToWorldRay(screenPoint);

                            final Vector3 lookingPos = rayDirection.origin;
                            final Vector3 lookingDir = rayDirection.dir;

                            // painting is raised before the worker starts and lowered at the end
                            // of its run, so no second paint thread starts while one is tracing.
                            // Taps arriving in that time are dropped.
                            // The worker keeps its own references, so onDetach clearing the fields
                            // does not affect a run already in progress.
                            final SkinnedModelRenderer gizmoSkin = this.gizmoSkin;
                            final SkinnedModelRenderer selectedSkin = this.selectedSkin;
                            final VerticePicking verticePicking = this.verticePicking;
                            painting.set(true);
                            final Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Traces against the gizmo clone, using the gizmo's transform,
                                    // for the closest point; without a hit nothing is edited, but
                                    // the picking data is still recycled at the end.
                                    Vertex vertex = gizmoSkin.getVertex();
                                    if (vertex != null) {
                                        if (ObjectUtils.notGarbage(gizmoSkin.gameObject)) {
                                            LaserHit hit = vertex.traceRay(gizmoSkin.gameObject.transform, new Ray(rayDirection), JAVARuntime.Vertex.RayMode.ClosestPoint);

                                            if (hit != null) {
                                                // Distance from the camera ray origin to the hit
                                                // surface, passed to excludeFarFrom below.
                                                float distance = hit.point.distance(lookingPos);

                                                // Smoothing picks with a wider margin, 0.01 against
                                                // 0.005, so it averages over a larger patch than add
                                                // or remove.
                                                float marginInside = editType == EditType.SmoothWeight ? 0.01f : 0.005f;

                                                // Picks vertices along the tap ray within the
                                                // margin, then narrows them by distance from the hit
                                                // and from the nearest pick, both with a 1.5
                                                // argument.
                                                List<PickVertice> picked = verticePicking.pickAll(lookingPos, lookingDir, marginInside);
                                                picked = verticePicking.excludeFarFrom(lookingPos, picked, distance, 1.5f);
                                                picked = verticePicking.excludeFarFromNearest(lookingPos, picked, 1.5f);

                                                // Edits go to the selected skin's own vertex, not to
                                                // the gizmo clone, and need both the weight and the
                                                // joint buffers present.
                                                Vertex skinVertex = selectedSkin.getVertex();
                                                if (skinVertex != null) {
                                                    if (skinVertex.getWeights() != null && skinVertex.getJoints() != null) {
                                                        // Scratch vectors passed to the per-vertex getters
                                                        // and reused for every picked vertex.
                                                        Vector3 localTempJoint = new Vector3();
                                                        Vector3 localTempWeight = new Vector3();

                                                        // Average of the selected bone's weight over the
                                                        // picked set, used only by smoothing. found counts
                                                        // every picked vertex, including ones with no
                                                        // channel on the bone, so weights 0.2 and 0.5 plus
                                                        // one unbound vertex give (0.2 + 0.5 + 0) / 3 =
                                                        // 0.233.
                                                        float sumWeight = 0;
                                                        if (editType == EditType.SmoothWeight) {
                                                            int found = 0;
                                                            for (int i = 0; i < picked.size(); i++) {
                                                                PickVertice v = picked.get(i);

                                                                int idx = v.idx;
                                                                Vector3 weight = skinVertex.getWeightsAt(idx, localTempWeight);
                                                                Vector3 joint = skinVertex.getJointsAt(idx, localTempJoint);

                                                                // Channels are checked in the order x, y, z; only
                                                                // the first channel holding the selected bone is
                                                                // counted or changed.
                                                                if (joint.x == selectedBoneID) {
                                                                    sumWeight += weight.x;
                                                                } else if (joint.y == selectedBoneID) {
                                                                    sumWeight += weight.y;
                                                                } else if (joint.z == selectedBoneID) {
                                                                    sumWeight += weight.z;
                                                                }

                                                                found++;
                                                            }

                                                            sumWeight /= found;
                                                        }

                                                        for (int i = 0; i < picked.size(); i++) {
                                                            PickVertice v = picked.get(i);

                                                            boolean approve = false;

                                                            int idx = v.idx;
                                                            Vector3 weight = skinVertex.getWeightsAt(idx, localTempWeight);
                                                            Vector3 joint = skinVertex.getJointsAt(idx, localTempJoint);

                                                            // Fixed step per tap for add and remove.
                                                            float unit = 0.2f;

                                                            // Removal clamps at zero, so a weight of 0.1 becomes
                                                            // 0 rather than -0.1; a vertex with no channel on
                                                            // the bone is left unapproved and unchanged.
                                                            if (editType == EditType.RemoveWeight) {
                                                                if (joint.x == selectedBoneID) {
                                                                    weight.x -= unit;
                                                                    weight.x = Mathf.clampMin(0, weight.x);
                                                                    approve = true;
                                                                } else if (joint.y == selectedBoneID) {
                                                                    weight.y -= unit;
                                                                    weight.y = Mathf.clampMin(0, weight.y);
                                                                    approve = true;
                                                                } else if (joint.z == selectedBoneID) {
                                                                    weight.z -= unit;
                                                                    weight.z = Mathf.clampMin(0, weight.z);
                                                                    approve = true;
                                                                }
                                                            } else if (editType == EditType.AddWeight) {
                                                                if (joint.x == selectedBoneID) {
                                                                    weight.x += unit;
                                                                    approve = true;
                                                                } else if (joint.y == selectedBoneID) {
                                                                    weight.y += unit;
                                                                    approve = true;
                                                                } else if (joint.z == selectedBoneID) {
                                                                    weight.z += unit;
                                                                    approve = true;
                                                                } else {
                                                                    joint.x = selectedBoneID;
                                                                    weight.x = 0;

                                                                    weight.x += unit;
                                                                    approve = true;
                                                                }
                                                            } else if (editType == EditType.SmoothWeight) {
                                                                if (joint.x == selectedBoneID) {
                                                                    weight.x = Mathf.lerp(weight.x, sumWeight, Time.getUnscaledDeltaTime());
                                                                    approve = true;
                                                                } else if (joint.y == selectedBoneID) {
                                                                    weight.y = Mathf.lerp(weight.y, sumWeight, Time.getUnscaledDeltaTime());
                                                                    approve = true;
                                                                } else if (joint.z == selectedBoneID) {
                                                                    weight.z = Mathf.lerp(weight.z, sumWeight, Time.getUnscaledDeltaTime());
                                                                    approve = true;
                                                                } else {
                                                                    joint.x = selectedBoneID;
                                                                    weight.x = 0;

                                                                    weight.x = Mathf.lerp(weight.x, sumWeight, Time.getUnscaledDeltaTime());
                                                                    approve = true;
                                                                }
                                                            }

                                                            // Only approved vertices are normalized and written
                                                            // back; joints are written too, because add and
                                                            // smooth may have replaced channel x.
                                                            if (approve) {
                                                                weight.normalizeHasWeights();

                                                                skinVertex.setWeightsAt(idx, weight);
                                                                skinVertex.setJointsAt(idx, joint);
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Runs whether or not a hit was found, and before painting is
                                    // lowered, so the picking data is recycled before another
                                    // worker can start.
                                    verticePicking.recycle();

                                    painting.set(false);
                                }
                            });
                            thread.setName("Weight Painting");
                            thread.setPriority(Thread.MAX_PRIORITY);
                            // The update thread does not wait for the worker; the edits reach the
                            // skin's vertex data whenever the run completes.
                            thread.start();
                        }
                    }
                }
            }

        }

        // The grid is switched off on every update, so this view does not show it.
        if (sceneHierarchy.grid != null) {
            sceneHierarchy.grid.setEnabled(false);
        }

        // While the panel is hidden, the selected bone's gizmo is detached from this camera.
        if (!isVisible()) {
            if (selectedSkinJoint != null && selectedSkinJoint.boneGizmo != null) {
                selectedSkinJoint.boneGizmo.setCameraAttach(null);
            }
        }

    }


    /**
     * Rebuilds the gizmo for a new renderer. It creates a fresh weight-shader material and removes
     * any previous clone, turning its joint and weight VBOs back on. It then attaches a new clone
     * as a ghost component, builds new picking data and selects the root joint. Passing the
     * current renderer returns at once.
     */
    private void setSelectedSkin(SkinnedModelRenderer renderer) {
        if (selectedSkin != null) {
            if (selectedSkin == renderer) {
                return; // não faz nada
            }
        }

        gizmoSkinMaterial = new Material();
        gizmoSkinMaterial.setShaderName("Editor/Skin/Weight");

        if (gizmoSkin != null) {
            if (gizmoSkin.gameObject != null) {
                Vertex vertex = this.gizmoSkin.getVertex();
                if (vertex != null) {
                    if (vertex.getJoints() != null) {
                        vertex.getJoints().setVboEnabled(true);
                    }

                    if (vertex.getWeights() != null) {
                        vertex.getWeights().setVboEnabled(true);
                    }
                }
                gizmoSkin.gameObject.removeGhostComponent(gizmoSkin);
            }

            gizmoSkin = null;
        }

        this.selectedSkin = renderer;
        // resetAllBones runs before the clone is taken, so the gizmo copies the skin in that
        // state.
        this.selectedSkin.resetAllBones();

        gizmoSkin = (SkinnedModelRenderer) selectedSkin.clone();
        // The clone draws as a gizmo with the weight material, with skinning disabled while bone
        // data is still sent to its shader.
        gizmoSkin.setMaterial(gizmoSkinMaterial);
        gizmoSkin.setRenderHasGizmo(true);
        gizmoSkin.sendShaderBonesEvenWithSkinningDisabled = true;
        gizmoSkin.setDisableSkinning(true);
        renderer.gameObject.addGhostComponent(gizmoSkin);


        Vertex vertex = selectedSkin.getVertex();

        if (vertex != null) {
            NativeFloatBuffer vertices = vertex.getVertices();
            NativeFloatBuffer normals = vertex.getNormals();
            NativeIntBuffer triangles = vertex.getTriangles();

            // The global matrix is read only here, so picking uses the object's placement at the
            // moment of selection.
            float[] modelMatrix = selectedSkin.gameObject.getTransform().getMatrixPack().getGlobalMatrix();
            verticePicking = new VerticePicking(vertices, normals, triangles, modelMatrix);

            // Joint and weight VBOs are switched off on the selected skin's vertex; they are
            // switched back on through the gizmo's vertex on the next selection and in onDetach.
            if (vertex.getJoints() != null) {
                vertex.getJoints().setVboEnabled(false);
            }

            if (vertex.getWeights() != null) {
                vertex.getWeights().setVboEnabled(false);
            }
        }

        // After a new skin is chosen, its root joint becomes the selected bone when that object
        // carries a SkinJoint.
        GameObject rootBone = selectedSkin.getRootJoint();
        if (rootBone != null) {
            SkinJoint joint = (SkinJoint) rootBone.findComponent(Component.Type.SkinJoint);
            if (joint != null) {
                setSelectedBone(joint);
            }
        }


    }

    /**
     * Moves the highlight between bones: the previous joint stops forced gizmo drawing and is
     * detached from the camera, the new one is forced to draw, and its index becomes
     * selectedBoneID. Callers pass only non-null joints, and repeating the current joint returns
     * early.
     */
    private void setSelectedBone(SkinJoint joint) {
        if (selectedSkinJoint != null) {
            if (selectedSkinJoint == joint) {
                return;
            }
        }

        if (selectedSkinJoint != null) {
            selectedSkinJoint.forceGizmoRendering = false;

            if (selectedSkinJoint.boneGizmo != null) {
                selectedSkinJoint.boneGizmo.setCameraAttach(null);
            }

        }

        this.selectedSkinJoint = joint;
        selectedSkinJoint.forceGizmoRendering = true;

        this.selectedBoneID = joint.index;
    }

    @Override
    public void constructScene(List<GameObject> scene, SceneHierarchy sceneHierarchy) {
        SceneConstructor.construct(scene, context, sceneHierarchy, this, new CustomConstructor() {
            @Override
            public void createCamera(List<GameObject> scene, Context context, SceneHierarchy sceneHierarchy, Panel3DView view) {
                createWeightPainterCamera(scene, sceneHierarchy, view);
            }
        });
    }

    /**
     * Builds a three-level camera rig. cameraParent at (0, 2, 0) carries horizontal slide, zoom,
     * pinch, two-finger slide and movement components, and its child cameraAngler carries vertical
     * slide. cameraAngler's child holds the WeightPainterCamera at (0, 0, -7). The same
     * twoFingerSlide, pinch and zoom instances are handed to several components, so they share
     * gesture objects. Only cameraParent is added to the scene list; the rest arrive as its
     * descendants.
     */
    private static void createWeightPainterCamera(List<GameObject> scene, SceneHierarchy sceneHierarchy, Panel3DView view) {
        RTS3DTwoFingerSlide twoFingerSlide = new RTS3DTwoFingerSlide(view);
        RTS3DPinch pinch = new RTS3DPinch(view);
        RTS3DZoom zoom = new RTS3DZoom(pinch, view);


        GameObject cameraObject = new GameObject(new Transform("Main Camera", new Vector3(0, 0, -7), Transform.State.DYNAMIC));

        sceneHierarchy.camera = new WeightPainterCamera(2000, 70, 0.3f, false, 0);
        sceneHierarchy.camera.gameObject = cameraObject;
        cameraObject.addComponent(sceneHierarchy.camera);

        GameObject cameraAngler = new GameObject(new Transform("cameraAngler", new Vector3(0, 0, 0)));

        RTS3DVerticalSlide verticalMove = new RTS3DVerticalSlide(twoFingerSlide, view);
        cameraAngler.addComponent(JavaComponent.runJavaRuntimeComponent(verticalMove, RTS3DVerticalSlide.class));

        cameraAngler.getChildren().add(cameraObject);

        // Pivô movements
        GameObject cameraParent = new GameObject(new Transform("cameraParent", new Vector3(0, 2, 0)));
        RTS3DHorizontalSlide horizontalMove = new RTS3DHorizontalSlide(twoFingerSlide, view);
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(horizontalMove, RTS3DHorizontalSlide.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(zoom, RTS3DZoom.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(pinch, RTS3DPinch.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(twoFingerSlide, RTS3DTwoFingerSlide.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DMoviments(twoFingerSlide, view, zoom), RTS3DMoviments.class));
        cameraParent.getChildren().add(cameraAngler);

        sceneHierarchy.cameraParent = cameraParent;

        scene.add(cameraParent);
    }

    /**
     * Switches the view mode: it closes the previous mode, selects the new one, then lets it fill
     * the top, left and bottom bars in turn. The three controllers must exist first, which is why
     * onAttach creates them before calling this; passing the current mode does nothing.
     */
    private void inflateMode(ViewMode mode) {
        if (selectedViewMode != null) {
            if (selectedViewMode == mode) {
                return;
            }
        }

        if (selectedViewMode != null) {
            selectedViewMode.onClose(activity, this);
            selectedViewMode = null;
        }

        this.selectedViewMode = mode;
        selectedViewMode.onSelected(activity, this);

        {
            ArrayList<TBElement> controllers = new ArrayList<>();
            selectedViewMode.inflateTopBarElements(controllers, activity, this);
            topController.inflate(controllers);
        }

        {
            ArrayList<TBElement> controllers = new ArrayList<>();
            selectedViewMode.inflateLeftBarElements(controllers, activity, this);
            leftController.inflate(controllers);
        }

        {
            ArrayList<TBElement> controllers = new ArrayList<>();
            selectedViewMode.inflateBottomBarElements(controllers, activity, this);
            bottomController.inflate(controllers);
        }
    }

    /**
     * Inflates the panel layout and wires the four tool buttons to set editType and recolor. It
     * wires the apply button to export, then builds the three bar controllers and opens
     * WeightPainterMode.
     */
    @Override
    public View onAttach() {
        super.onAttach();

        this.view = layoutInflater.inflate(R.layout.weight_painter_panel, null);

        addIM = (ImageView) view.findViewById(R.id.add);
        removeIM = (ImageView) view.findViewById(R.id.remove);
        noneIM = (ImageView) view.findViewById(R.id.none);
        smootherIM = (ImageView) view.findViewById(R.id.smoother);
        applyIM = (ImageView) view.findViewById(R.id.apply);

        // Colors the buttons once for the starting editType, before any click.
        updateIMsColor();

        addIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editType = EditType.AddWeight;
                updateIMsColor();
            }
        });

        removeIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editType = EditType.RemoveWeight;
                updateIMsColor();
            }
        });

        smootherIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editType = EditType.SmoothWeight;
                updateIMsColor();
            }
        });

        noneIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editType = EditType.None;
                updateIMsColor();
            }
        });

        applyIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exports the selected skin's vertex data through VertexExporter and stores the
                // returned mesh file on the skin; a toast reports a missing skin or vertex
                // instead.
                if (selectedSkin != null) {
                    Vertex vertex = selectedSkin.getVertex();
                    if (vertex != null) {
                        VertexExporter.askExport(vertex, selectedSkin.meshFile, activity, new VertexExporterListener() {
                            @Override
                            public void onExported(String meshFile) {
                                selectedSkin.meshFile = meshFile;
                            }
                        });
                    } else {
                        Toast.makeText(context, "The selected SkinnedModelRenderer theres no vertex.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "No SkinnedModelRenderer selected.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        {
            topController = new TBElementsController((LinearLayout) view.findViewById(R.id.topBar), context);
        }
        {
            leftController = new TBElementsController((LinearLayout) view.findViewById(R.id.leftBar), context);
        }
        {
            bottomController = new TBElementsController((LinearLayout) view.findViewById(R.id.bottomBar), context);
        }

        // Must come after the three controllers are created, since inflateMode fills them.
        inflateMode(new WeightPainterMode());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (gizmoSkin != null) {
            if (gizmoSkin.gameObject != null) {
                Vertex vertex = gizmoSkin.getVertex();
                if (vertex != null) {
                    if (vertex.getVertices() != null) {
                        vertex.getVertices().setVboEnabled(true);
                    }

                    if (vertex.getJoints() != null) {
                        vertex.getJoints().setVboEnabled(true);
                    }

                    if (vertex.getWeights() != null) {
                        vertex.getWeights().setVboEnabled(true);
                    }
                }

                gizmoSkin.gameObject.removeGhostComponent(gizmoSkin);
            }

            gizmoSkin = null;
        }

        gizmoSkinMaterial = null;
        selectedSkin = null;
        if (verticePicking != null) {
            // A running paint worker still uses this picking data and recycles it when done.
            if (!painting.get()) {
                verticePicking.clear();
            }
            verticePicking = null;
        }
        shaderWeightPainterData.set(0);
        editType = EditType.None;
    }

    /**
     * Highlights the active tool's icon with the primary color and draws the other three with the
     * high text color; the apply icon is not recolored here.
     */
    private void updateIMsColor() {
        if (editType == EditType.RemoveWeight) {
            ImageUtils.setColorFilter(removeIM, context, R.color.editor3d_v2_primary);
            ImageUtils.setColorFilter(addIM, context, R.color.editor3d_v2_high_text_color);
            ImageUtils.setColorFilter(noneIM, context, R.color.editor3d_v2_high_text_color);
            ImageUtils.setColorFilter(smootherIM, context, R.color.editor3d_v2_high_text_color);
        } else if (editType == EditType.AddWeight) {
            ImageUtils.setColorFilter(removeIM, context, R.color.editor3d_v2_high_text_color);
            ImageUtils.setColorFilter(addIM, context, R.color.editor3d_v2_primary);
            ImageUtils.setColorFilter(noneIM, context, R.color.editor3d_v2_high_text_color);
            ImageUtils.setColorFilter(smootherIM, context, R.color.editor3d_v2_high_text_color);
        } else if (editType == EditType.None) {
            ImageUtils.setColorFilter(removeIM, context, R.color.editor3d_v2_high_text_color);
            ImageUtils.setColorFilter(addIM, context, R.color.editor3d_v2_high_text_color);
            ImageUtils.setColorFilter(noneIM, context, R.color.editor3d_v2_primary);
            ImageUtils.setColorFilter(smootherIM, context, R.color.editor3d_v2_high_text_color);
        } else if (editType == EditType.SmoothWeight) {
            ImageUtils.setColorFilter(removeIM, context, R.color.editor3d_v2_high_text_color);
            ImageUtils.setColorFilter(addIM, context, R.color.editor3d_v2_high_text_color);
            ImageUtils.setColorFilter(noneIM, context, R.color.editor3d_v2_high_text_color);
            ImageUtils.setColorFilter(smootherIM, context, R.color.editor3d_v2_primary);
        }
    }

    @Override
    public EditorPanel copy() {
        return new WeightPainter();
    }

    @Override
    public boolean allowFloating() {
        return false;
    }

    /**
     * None disables painting; the other three decide how each picked vertex's weight for the
     * selected bone changes.
     */
    public enum EditType {
        AddWeight, RemoveWeight, SmoothWeight, None
    }

}
