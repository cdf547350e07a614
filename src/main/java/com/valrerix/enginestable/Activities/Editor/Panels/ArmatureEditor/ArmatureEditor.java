/*
 * Shows the armature of one SkinnedModelRenderer in a 3D view of its own. Each engine update takes
 * the renderer from the inspector's selected game object. It clones that renderer into a ghost
 * "gizmo" copy, drawn with a weight shader and with skinning disabled. It then walks the root
 * joint's hierarchy to attach every bone gizmo to this panel's camera, or to detach them while the
 * panel is hidden. onAttach builds the toolbars for the weight painter mode and wires the apply
 * button to a SkinGenerator. onDetach re-enables the copy's vertex buffers, removes the ghost
 * component and clears the selection state.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ArmatureEditor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElement;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElementsController;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.MousePicker.MousePicker;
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
import com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter.WeightPainterMode;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.SkinJoint;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.List;

public class ArmatureEditor extends Panel3DView {
    @Override
    public boolean allowFloating() {
        return false;
    }

    /**
     * Renderer being edited. It is changed only through setSelectedSkin and cleared in onDetach,
     * and it is copied into the camera on each visible update.
     */
    public SkinnedModelRenderer selectedSkin;
    /**
     * Clone of selectedSkin, attached as a ghost component to the same game object. It is replaced
     * on every selection change and removed on detach.
     */
    private SkinnedModelRenderer gizmoSkin;
    private Material gizmoSkinMaterial;
    /**
     * One reused vector that is sent to the gizmo material as "WeightPainterData". It is set to -1
     * on each visible update and to 0 on detach.
     */
    private final Vector2 shaderWeightPainterData = new Vector2();

    private TBElementsController topController;
    private TBElementsController bottomController;
    private TBElementsController leftController;
    private ViewMode selectedViewMode;

    private ImageView applyIM;

    private int selectedBoneID = 0;

    public ArmatureEditor() {
        super.setTittle("ArmatureEditor");
        super.setDrawBackground(false);
    }

    @Override
    public void engineUpdate(EngineUpdateData engineUpdateData) {
        // The base update runs first, so the scene and its camera exist before the armature state
        // below is applied.
        super.engineUpdate(engineUpdateData);

        //Colocar o SkinnedModelRenderer Editavel
        if (isVisible() && Core.editor.inspectorConfig.selectedGameObject != null) {

            if (selectedSkin == null) {
                // When the selected object has no SkinnedModelRenderer, the current selection
                // stays as it is.
                SkinnedModelRenderer renderer = (SkinnedModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.SkinnedModelRenderer);

                if (renderer != null) {
                    setSelectedSkin(renderer);
                }
            } else {
                SkinnedModelRenderer renderer = (SkinnedModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.SkinnedModelRenderer);

                if (renderer != null) {
                    // Calling this on every update is cheap: setSelectedSkin returns at once for
                    // the renderer that is already selected, so the gizmo is rebuilt only when the
                    // selection really changes.
                    setSelectedSkin(renderer);
                }
            }
        }

        // The cast relies on the camera having been built by createWeightPainterCamera. Any other
        // camera type here would throw a ClassCastException.
        ArmatureEditorCamera camera = (ArmatureEditorCamera) sceneHierarchy.camera;

        if (camera != null && isVisible()) {
            //Manda a camera a pegar para onde olhar

            camera.selectedSkin = selectedSkin;

            // The camera's SkinnedModelRenderer filter accepts only renderers whose renderToCamera
            // is this camera. This call is what makes the gizmo copy visible in the panel.
            if (gizmoSkin != null) {
                gizmoSkin.setRenderToCamera(camera);
            }

            if (gizmoSkinMaterial != null) {
                // Both components are reset to -1 before every upload. A failure in setVector2 is
                // only printed and does not stop the rest of the update.
                shaderWeightPainterData.set(-1f);

                try {
                    gizmoSkinMaterial.setVector2("WeightPainterData", shaderWeightPainterData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (selectedSkin != null) {
                GameObject optRoot = selectedSkin.getRootJoint();

                if (optRoot != null) {
                    // Forces gizmo rendering on every joint under the root and attaches their
                    // gizmos to this camera. This is repeated on each update while the panel is
                    // visible.
                    setCameraToBone(optRoot, camera);
                }
            }
        }

        //Deshabilitar o grid
        if (sceneHierarchy.grid != null) {
            // The grid is switched off on every update, whether or not the panel is visible.
            sceneHierarchy.grid.setEnabled(false);
        }

        //Destravar todos os ossos se nao estiver visivel
        if (!isVisible()) {

            if (selectedSkin != null) {
                GameObject optRoot = selectedSkin.getRootJoint();

                if (optRoot != null) {
                    // Passing a null camera clears forceGizmoRendering and detaches the bone
                    // gizmos, so a hidden panel leaves no joint tied to its camera.
                    setCameraToBone(optRoot, null);
                }
            }
        }
    }

    /**
     * Builds a fresh weight material and tears down the previous gizmo copy. It then resets the
     * new renderer's bones and attaches a new clone. The selected renderer must not be null,
     * because it is dereferenced right after the assignment.
     */
    private void setSelectedSkin(SkinnedModelRenderer selected) {
        if (this.selectedSkin != null && this.selectedSkin == selected) return; //Se ele esta sendo selecionado, ignorar a mudança

        //Section(Selection Changed)

        //Reseta o material de display
        gizmoSkinMaterial = new Material();
        gizmoSkinMaterial.setShaderName("Editor/Skin/Weight");

        if (gizmoSkin != null) {

            //Reseta a camera
            GameObject optRoot = gizmoSkin.getRootJoint();
            // Detaches the old copy's joints, found from the clone's own root joint, before the
            // copy is dropped.
            if (optRoot != null) {
                setCameraToBone(optRoot, null);
            }

            //Tenta limpar o gizmoSkin
            if (gizmoSkin.gameObject != null) {
                gizmoSkin.gameObject.removeGhostComponent(gizmoSkin);
            }

            gizmoSkin = null;

        }

        //Add o gizmo skin
        selectedSkin = selected;
        // Bones are reset before cloning, so the gizmo copy is taken from the reset state.
        selectedSkin.resetAllBones();

        gizmoSkin = (SkinnedModelRenderer) selectedSkin.clone();
        gizmoSkin.setMaterial(gizmoSkinMaterial);
        gizmoSkin.setRenderHasGizmo(true);

        gizmoSkin.setDisableSkinning(true);

        // The copy lives on the edited object as a ghost component, and the copy's renderToCamera
        // is pointed at this panel's camera on each update.
        selectedSkin.gameObject.addGhostComponent(gizmoSkin);

        //End Section(Selection Changed)
    }

    /**
     * Depth-first recursion over the whole subtree. Every descendant is visited, including those
     * without a SkinJoint. A null camera turns gizmo forcing off, and a non-null one turns it on.
     */
    private void setCameraToBone(GameObject root, Camera camera) {
        SkinJoint bone = (SkinJoint) root.findComponent(Component.Type.SkinJoint);

        if (bone != null) {
            bone.forceGizmoRendering = camera != null;
            if (bone.boneGizmo != null) {
                bone.boneGizmo.setCameraAttach(camera);
            }
        }

        //Transfere a info em childs
        for (int A = 0; A < root.childrenCount(); A++) {
            GameObject child = root.childAt(A);
            setCameraToBone(child, camera);
        }
    }

    //Construir a cena para o tipo deste Painel
    @Override
    public void constructScene(List<GameObject> outGameObjectList, SceneHierarchy sceneHierarchy) {
        //Contruir o tipo de camerca de edicao apropiada
        SceneConstructor.construct(outGameObjectList, context, sceneHierarchy, this, new CustomConstructor() {
            @Override
            public void createCamera(List<GameObject> outGameObjectList, Context context, SceneHierarchy sceneHierarchy, Panel3DView panel3DView) {
                // Replaces only the camera step of the default scene construction with the
                // armature camera rig.
                createWeightPainterCamera(outGameObjectList, sceneHierarchy, panel3DView);
            }
        });
    }

    /**
     * Builds the rig as cameraParent at y=2, which carries horizontal slide, zoom, pinch,
     * two-finger slide and movement. Its child cameraAngleX carries vertical slide, and its child
     * is the camera at z=-7. The single twoFingerSlide and pinch instances are shared by the
     * components that take them. Only cameraParent goes into the output list; the rest is reached
     * through its children.
     */
    private static void createWeightPainterCamera(List<GameObject> outGameObjectList, SceneHierarchy sceneHierarchy, Panel3DView panel3DView) {
        RTS3DTwoFingerSlide twoFingerSlide = new RTS3DTwoFingerSlide(panel3DView);

        RTS3DPinch pinch = new RTS3DPinch(panel3DView);
        RTS3DZoom zoom = new RTS3DZoom(pinch, panel3DView);

        GameObject camera = new GameObject(new Transform("Main Camera", new Vector3(0, 0, -7), Transform.State.DYNAMIC));
        // Arguments are far plane 2000, field of view 70, near plane 0.3, perspective projection
        // and orthographic size 0.
        sceneHierarchy.camera = new ArmatureEditorCamera(2 * 1000, 70, 0.3f, false, 0);
        sceneHierarchy.camera.gameObject = camera;
        camera.addComponent(sceneHierarchy.camera);

        //anglex
        GameObject cameraAngleX = new GameObject(new Transform("cameraAngler", new Vector3(0, 0, 0)));
        cameraAngleX.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DVerticalSlide(twoFingerSlide, panel3DView), RTS3DVerticalSlide.class));
        cameraAngleX.getChildren().add(camera);

        //parent
        GameObject cameraParent = new GameObject(new Transform("cameraParent", new Vector3(0, 2, 0)));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DHorizontalSlide(twoFingerSlide, panel3DView), RTS3DHorizontalSlide.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(zoom, RTS3DZoom.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(pinch, RTS3DPinch.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(twoFingerSlide, RTS3DTwoFingerSlide.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DMoviments(twoFingerSlide, panel3DView, zoom), RTS3DMoviments.class));
        cameraParent.getChildren().add(cameraAngleX);

        sceneHierarchy.cameraParent = cameraParent;
        outGameObjectList.add(sceneHierarchy.cameraParent);
    }

    //Inflate modos desta instancia que altera este only view
    private void inflateMode(ViewMode mode) {
        // Re-selecting the current mode does nothing, which keeps the bars from being rebuilt.
        if (selectedViewMode != null && selectedViewMode == mode) return;

        //Limpa o anterior
        if (selectedViewMode != null) {
            // The old mode is closed before the new one is selected, so both are never active at
            // the same time.
            selectedViewMode.onClose(activity, this);
            selectedViewMode = null;
        }

        //Seleciona o proximo
        selectedViewMode = mode;
        selectedViewMode.onSelected(activity, this);

        //Top bar
        ArrayList<TBElement> topBar = new ArrayList<>();
        mode.inflateTopBarElements(topBar, activity, this);
        // Each bar is refilled from a fresh list that the mode populates, so no elements from an
        // earlier mode remain.
        topController.inflate(topBar);

        //Left bar
        ArrayList<TBElement> leftBar = new ArrayList<>();
        mode.inflateLeftBarElements(leftBar, activity, this);
        leftController.inflate(leftBar);

        //Bottom bar
        ArrayList<TBElement> bottomBar = new ArrayList<>();
        mode.inflateBottomBarElements(bottomBar, activity, this);
        bottomController.inflate(bottomBar);
    }

    private View view = null;

    @Override
    public View onAttach() {
        super.onAttach();
        view = layoutInflater.inflate(R.layout.armature_editor_panel, null);

        //Buttons
        applyIM = view.findViewById(R.id.apply);

        //ClickListeners
        applyIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Generation needs a renderer that is still attached to a live game object.
                if (selectedSkin == null || !ObjectUtils.notGarbage(selectedSkin.gameObject)) {
                    Toast.makeText(context, "No SkinnedModelRenderer selected.", Toast.LENGTH_SHORT).show();
                    return;
                }

                GameObject optRoot = selectedSkin.getRootJoint();

                if (optRoot != null) {

                    Vertex vertex = selectedSkin.getVertex();

                    // The generator receives the renderer, its vertex data, the object's global
                    // matrix and the root joint. askGenerate is then called with the activity.
                    SkinGenerator skeletonGenerator = new SkinGenerator(selectedSkin, vertex, selectedSkin.gameObject.transform.getMatrixPack().getGlobalMatrix(), optRoot);

                    skeletonGenerator.askGenerate(activity);
                } else {
                    Toast.makeText(context, "Can't generate armature without bones", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Bars
        LinearLayout topBar = view.findViewById(R.id.topBar);
        topController = new TBElementsController(topBar, context);

        LinearLayout leftBar = view.findViewById(R.id.leftBar);
        leftController = new TBElementsController(leftBar, context);

        LinearLayout bottomBar = view.findViewById(R.id.bottomBar);
        // All three controllers must exist before inflateMode runs below, because it fills each
        // one of them.
        bottomController = new TBElementsController(bottomBar, context);

        //Inflate mode
        inflateMode(new WeightPainterMode());

        //Views
        return view;
    }

    @Override
    public void onDetach() {
        // Cleanup removes the gizmo copy first and then detaches the bone gizmos.
        super.onDetach();

        //Destruir a skin se possivel
        if (gizmoSkin != null) {

            if (gizmoSkin.gameObject != null) {

                //Reativar os vbos
                Vertex vertex = gizmoSkin.getVertex();

                if (vertex != null) {

                    if (vertex.getVertices() != null) {
                        // Turns vertex buffers back on for the copy's vertices, joints and
                        // weights, each only when present, before the copy is removed.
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

        //Limpar as variaves
        if (selectedSkin != null) {
            GameObject optRoot = selectedSkin.getRootJoint();
            if (optRoot != null) {
                // Clears forceGizmoRendering and detaches the bone gizmos before the selection is
                // dropped.
                setCameraToBone(optRoot, null);
            }
        }
        gizmoSkinMaterial = null;
        selectedSkin = null;

        // Clearing selectedSkin here means the next update will rebuild a new gizmo copy.
        shaderWeightPainterData.set(0);
    }

    @Override
    public EditorPanel copy() {
        // Returns a blank panel; no selection or gizmo state is carried over.
        return new ArmatureEditor();
    }

    @Override
    public MousePicker.FilterListener getMousePickFilter() {
        // Mouse picking in this panel hits only SkinJoint components.
        return new MousePicker.FilterListener() {
            @Override
            public boolean filter(Component component) {

                if (component instanceof SkinJoint) {
                    return true;
                }

                return false;
            }
        };
    }
}
