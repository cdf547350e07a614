/*
 * Shows the UV layout of the mesh on the editor's selected game object in a flat orthographic
 * view, where the user can pick UV vertices and drag them with two position axes. constructScene
 * builds the camera, the axes, an empty holder object and three flat quads: background, foreground
 * and texture preview. On each engineUpdate the panel looks up a ModelRenderer or
 * SkinnedModelRenderer on the selected object. setSelected then makes two copies of its vertex
 * data, one drawn as filled triangles and one as wireframe, and hands them with the original to a
 * VertexUVMapper that does the selecting and editing. Axis drags reach the mapper through
 * positionAxisMove, and the mapper reports back through UVMapperToPanel callbacks. onDetach
 * removes the selection renderers and destroys the mapper.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UVMapper;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Interface.Intents.PanelIntent;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.EditorAxis;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Components.Grid.GridVertical2DFixedScaleAndPosition;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DMoviments;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DPinch;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DTwoFingerSlide;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera.RTS3DZoom;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.CustomConstructor;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneConstructor;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils.SceneHierarchy;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.OnVerticesSelectedPanelIntent;
import com.valrerix.enginestable.Activities.Editor.Panels.UVMapper.Axis.PositionAxisListener;
import com.valrerix.enginestable.Activities.Editor.Panels.UVMapper.Axis.UVMapper3dPositionEnableFilter;
import com.valrerix.enginestable.Activities.Editor.Panels.UVMapper.Axis.UVMapperPosXAxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.UVMapper.Axis.UVMapperPosYAxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter.VertexExporter;
import com.valrerix.enginestable.Activities.Editor.Panels.WeightPainter.VertexExporterListener;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.ObjectsSelection.ModelRendererSelected;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.ObjectsSelection.SelectedObject;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.ObjectsSelection.SkinnedModelRendererSelected;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Model;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

import java.util.List;

/**
 * A 2D panel built on Panel3DView: the camera is orthographic-only and the view plane is kept at Z
 * = 0.
 */
public class UVMapper extends Panel3DView {

    /**
     * Layout inflated in onAttach and handed back to the panel host.
     */
    private View view = null;
    /**
     * Holds the toolbar toggles (wireframe, texture, single-vertex and multi-selection), which
     * engineUpdate and the mapper callbacks read on every frame rather than caching.
     */
    private final UVMapperInterface uvMapperInterface = new UVMapperInterface();
    /**
     * Empty GameObject created in constructScene that carries the ghost triangle and wireframe
     * renderers; engineUpdate resolves no selection until it exists, so setSelected can add
     * components to it without a null check.
     */
    private GameObject identityObject = null;
    /**
     * Wraps the renderer being edited; null means nothing is selected, and compareDirect against
     * it lets repeated per-frame lookups skip rebuilding.
     */
    public SelectedObject selectedObject;

    public enum EditType {Vertice, Edge, Face}

    public enum AxisType {Position}

    /**
     * Position is the only axis mode, so this field never selects between behaviours.
     */
    public AxisType axisType = AxisType.Position;

    /**
     * Created in constructScene and dropped in onDetach; both share the same enable filter.
     */
    public EditorAxis posXAxis, posYAxis;
    /**
     * Recomputed each frame: true only while the mapper has at least one selected vertex.
     */
    public boolean showAxis = true;
    /**
     * Set absolute by the mapper's setSelectedPosition callback, shifted by axis drags in
     * positionAxisMove, and read by centerCameraView.
     */
    public Vector3 currentAxisPosition = new Vector3();
    /**
     * Written only through setSelectedBoundingSize, which never lets it fall below 0.1.
     */
    public float selectedBoundingBoxSize = 1;

    /**
     * Filled-triangle and wireframe renderers for the current selection; rebuilt on each new
     * selection and cleared by setSelectedNull and onDetach.
     */
    private ModelRenderer trianglesModelRenderer;
    private Material trianglesMaterial;
    private ModelRenderer modelWireframe;
    private Material wireframeMaterial;

    /**
     * The background, foreground and texture quads are made once in constructScene, unlike the
     * per-selection renderers above.
     */
    private ModelRenderer backgroundModelRenderer;
    private Material backgroundMaterial;
    private GameObject backgroundObject = null;

    private ModelRenderer foregroundModelRenderer;
    private Material foregroundMaterial;
    private GameObject foregroundObject = null;

    private ModelRenderer textureModelRenderer;
    private Material textureMaterial;
    private GameObject textureObject = null;

    /**
     * Colours are pushed onto the materials on every frame in engineUpdate rather than once at
     * creation.
     */
    private final ColorINT trianglesMaterialColor = new ColorINT(.25f, 1, 1, 1);
    private final ColorINT backgroundMaterialColor = new ColorINT(31, 31, 31);
    private final ColorINT foregroundMaterialColor = new ColorINT(20,20,20);
    private final ColorINT textureMaterialColor = new ColorINT(255,255,255);

    private int selectedBoneID = 0;

    /**
     * One mapper per selection: the old one is destroyed before a new one is made in setSelected,
     * and onDetach destroys the last one.
     */
    private VertexUVMapper vertexUVMapper = null;

    /**
     * The axis cube is turned off because the view is locked to a flat orthographic layout.
     */
    public UVMapper() {
        setTittle("UVMapper");
        super.setShowAxisCube(false);
    }

    @Override
    public void engineUpdate(EngineUpdateData engineUpdateData) {
        super.engineUpdate(engineUpdateData);
        // Selection is resolved only while the panel is visible, the editor has a selected object
        // and constructScene has already created identityObject.
        if (isVisible() && Core.editor.inspectorConfig.selectedGameObject != null && identityObject != null) {

            // In both branches a ModelRenderer takes priority over a SkinnedModelRenderer; calling
            // setSelected on every frame is cheap because it returns early when the component is
            // already the selection.
            if (selectedObject == null) {
                ModelRenderer mr = (ModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.ModelRenderer);
                if (mr != null) {
                    setSelected(mr);
                } else {
                    SkinnedModelRenderer smr = (SkinnedModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.SkinnedModelRenderer);
                    if (smr != null) {
                        setSelected(smr);
                    }
                }
            } else {
                ModelRenderer mr = (ModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.ModelRenderer);
                if (mr != null) {
                    setSelected(mr);
                } else {
                    SkinnedModelRenderer smr = (SkinnedModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.SkinnedModelRenderer);
                    if (smr != null) {
                        setSelected(smr);
                    }
                }
            }
        }
        // The cast holds because createCamera installs a UVMapperCamera as the scene camera.
        UVMapperCamera camera = ((UVMapperCamera) sceneHierarchy.camera);
        if(camera != null){
            // Pan is kept on the Z = 0 plane so the orthographic view never drifts in depth.
            selectedPosition.setZ(0);
            if(selectedObject != null)
            camera.selectedObject = selectedObject;

            if(vertexUVMapper != null)
                vertexUVMapper.setCamera(camera);

            // The overlay renderers are re-attached to the camera each frame, so renderers made
            // after the camera existed still follow it.
            if(trianglesModelRenderer != null)
                trianglesModelRenderer.setCameraAttachment(camera);

            if(modelWireframe != null) {
                modelWireframe.setCameraAttachment(camera);
                // The wireframe overlay follows the toolbar toggle directly.
                modelWireframe.enabled = uvMapperInterface.wireframe.isActive();
            }

            if(backgroundModelRenderer != null)
                backgroundModelRenderer.setCameraAttachment(camera);

            if(foregroundModelRenderer != null)
                foregroundModelRenderer.setCameraAttachment(camera);

            if(textureModelRenderer != null) {
                textureModelRenderer.setCameraAttachment(camera);
               if(textureModelRenderer != null)
                   textureModelRenderer.enabled = uvMapperInterface.texture.isActive();
            }

            if(trianglesMaterial != null)
                trianglesMaterial.setColor("Color", trianglesMaterialColor);

            if(wireframeMaterial != null)
                wireframeMaterial.setColor("Color", ColorINT.white());

            if(backgroundMaterial != null)
                backgroundMaterial.setColor("Color", backgroundMaterialColor);

            if(foregroundMaterial != null)
                foregroundMaterial.setColor("Color", foregroundMaterialColor);

            if(textureMaterial != null) {
                textureMaterial.setColor("Color", textureMaterialColor);
                // The preview quad stays hidden unless the texture toggle is on and the selected
                // material has a "Texture" slot holding a non-engine-default texture; in every
                // other case seeB remains false.
                boolean seeB = false;

                if(uvMapperInterface != null && uvMapperInterface.texture.isActive()) {
                    if(selectedObject != null && selectedObject.getMaterial() != null) {
                        TextureInstance instance = selectedObject.getMaterial().findTexture("Texture");
                        textureMaterial.setTexture("Texture", instance);
                        seeB = instance != null && !instance.isEngineDefault();
                    }
                }
                if(textureObject != null)
                    textureObject.setEnabled(seeB);
            }


            // The background follows the camera's pan in X and Y but keeps its own depth.
            if (ObjectUtils.notGarbage(backgroundObject)) {
                backgroundObject.transform.getPosition().setX(selectedPosition.x);
                backgroundObject.transform.getPosition().setY(selectedPosition.y);

                int w = camera.getImageWidth();
                int h = camera.getImageHeight();

                // Stretch the background to cover the visible area at the current zoom
                if(w >= h){
                    // Example: a 1920×1080 image at cameraZoom 1.5 gives s ≈ 1.778 and a scale of
                    // about (5.33, 3, 1); a portrait 1080×1920 image swaps the two axes.
                    float s = (float) w / (float) h;
                    backgroundObject.transform.getScale().set(
                            s * cameraZoom * 2,
                            cameraZoom * 2,
                            1);
                }else{
                    float s = (float) h / (float) w;
                    backgroundObject.transform.getScale().set(
                            cameraZoom * 2,
                            s * cameraZoom * 2,
                            1);
                }
            }
        }

        if(vertexUVMapper != null) {
            // The mapper is told whether the panel is visible and decides what to do with that
            // itself.
            vertexUVMapper.update(isVisible());
            showAxis = vertexUVMapper.selectedVertices != null && vertexUVMapper.selectedVertices.size() > 0;
        }
    }

    /**
     * Skips work when mr is already selected; a renderer whose vertex data is null clears the
     * selection instead of selecting it.
     */
    private void setSelected(ModelRenderer mr) {
        SelectedObject s = selectedObject;
        if (s != null && selectedObject.compareDirect(mr))
            return;

        if (mr != null && mr.getVertex() != null) {
            ModelRendererSelected mmos = new ModelRendererSelected(mr);
            setSelected(mmos);
        } else {
            setSelectedNull();
        }
    }

    /**
     * Same rules as the ModelRenderer overload, but for skinned meshes.
     */
    private void setSelected(SkinnedModelRenderer smr) {
        SelectedObject s = selectedObject;
        if (s != null && selectedObject.compareDirect(smr))
            return;

        if (smr != null && smr.getVertex() != null) {
            SkinnedModelRendererSelected mmos = new SkinnedModelRendererSelected(smr);
            setSelected(mmos);
        } else {
            setSelectedNull();
        }
    }

    /**
     * Clears the old selection first, then builds the display for the new one: two copies of the
     * source vertex data, one drawn filled and one as a double-sided wireframe, both using the UV
     * edit-mode shader and both attached to identityObject as ghost components.
     */
    private void setSelected(SelectedObject mObjectSelected) {
        setSelectedNull();
        selectedObject = mObjectSelected;

        Vertex selectedVertex = mObjectSelected.getVertex();
        // The edit happens on the source vertex data, so the display copies are separate buffers
        // that the mapper keeps up to date.
        Vertex trianglesVertex = selectedVertex.copy(false);
        Vertex wireframeVertex = selectedVertex.copy(false);

        trianglesMaterial = new Material();
        trianglesMaterial.setShaderName("Editor/UVMap/EditMode");
        trianglesModelRenderer = new ModelRenderer();
        trianglesModelRenderer.setMaterial(trianglesMaterial);
        trianglesModelRenderer.setRenderHasGizmo(true);
        trianglesModelRenderer.dualFaceRenderer = true;

        trianglesModelRenderer.setModel(new Model(trianglesVertex));
        identityObject.addGhostComponent(trianglesModelRenderer);

        wireframeMaterial = new Material();
        wireframeMaterial.setShaderName("Editor/UVMap/EditMode");
        modelWireframe = new ModelRenderer();
        modelWireframe.setMaterial(wireframeMaterial);
        modelWireframe.setRenderHasGizmo(true);
        modelWireframe.wireFrame = true;
        modelWireframe.dualFaceRenderer = true;

        modelWireframe.setModel(new Model(wireframeVertex));
        identityObject.addGhostComponent(modelWireframe);


        // The previous mapper must be destroyed before it is replaced, because setSelectedNull
        // does not touch it.
        if (vertexUVMapper != null)
            vertexUVMapper.destroy();

        // The mapper gets the source data plus both display copies, and talks back to the panel
        // only through this callback object.
        vertexUVMapper = new VertexUVMapper(this, identityObject, selectedVertex, wireframeVertex, trianglesVertex, new UVMapperToPanel() {
            @Override
            public void setSelectedPosition(Vector3 pos) {
                setSelectedPosition(pos.x, pos.y, pos.z);
            }

            @Override
            public void setSelectedPosition(float x, float y, float z) {
                currentAxisPosition.set(x, y, z);
            }

            @Override
            public void setSelectedBoundingSize(float size) {
                // Example: a reported size of 0.02 is stored as 0.1, and 3 stays 3.
                selectedBoundingBoxSize = Mathf.clampMin(.1f, size);
            }

            @Override
            public boolean mergeVerticesAtTheSameLocationWhenSelecting() {
                // Vertices sharing a location are merged when they are picked, unless
                // single-vertex mode is on.
                return !uvMapperInterface.singleVerticeMode.isActive();
            }

            @Override
            public boolean multiSelection() {
                return uvMapperInterface.multiSelection.isActive();
            }
        });


    }

    /**
     * Detaches and forgets the two selection renderers and the selection; the mapper is left to
     * the caller to destroy or replace.
     */
    private void setSelectedNull() {
        if (trianglesModelRenderer != null) {
            removeMR(trianglesModelRenderer);
            trianglesModelRenderer = null;
        }
        trianglesMaterial = null;

        if (modelWireframe != null) {
            removeMR(modelWireframe);
            modelWireframe = null;
        }
        wireframeMaterial = null;
        selectedObject = null;
    }

    /**
     * Only renderers that are still attached to an object are removed.
     */
    private void removeMR(ModelRenderer mr) {
        if (mr.gameObject != null)
            mr.gameObject.removeGhostComponent(mr);
    }

    @Override
    public void constructScene(List<GameObject> gameObjectList, SceneHierarchy sceneHierarchy) {
        // Uses the shared scene builder, but replaces its camera step with this panel's
        // orthographic rig.
        SceneConstructor.construct(gameObjectList, context, sceneHierarchy, this, new CustomConstructor() {
            @Override
            public void createCamera(List<GameObject> gameObjectList, Context context, SceneHierarchy sceneHierarchy, Panel3DView v) {
                UVMapper.createCamera(gameObjectList, sceneHierarchy, v);
            }
        });

        // One filter instance decides whether both position axes are enabled.
        UVMapper3dPositionEnableFilter uv3dP = new UVMapper3dPositionEnableFilter(this);

        // Both axes load the same models and differ only in colour, name and handler class; the
        // handlers turn drags into deltas for positionAxisMove, scaled by a user sensitivity of
        // 0.8.
        posXAxis = SceneConstructor.createAxis(
                gameObjectList,
                sceneHierarchy,
                this,
                "Engine/Interface/Models/axis_toucharea_pz.obj",
                "Engine/Interface/Models/axis_pos_z.obj",
                new ColorINT(232, 65, 24),
                "axisxM",
                context,
                new UVMapperPosXAxisHandler(this, new PositionAxisListener() {
                    @Override
                    public void onMove(float x, float y, float z) {
                        positionAxisMove(x, y, z);
                    }
                })
                        .setUserSensibility(.8f),
                uv3dP);
        posYAxis = SceneConstructor.createAxis(
                gameObjectList,
                sceneHierarchy,
                this,
                "Engine/Interface/Models/axis_toucharea_pz.obj",
                "Engine/Interface/Models/axis_pos_z.obj",
                new ColorINT(68, 189, 50),
                "axisyM",
                context,
                new UVMapperPosYAxisHandler(this, new PositionAxisListener() {
                    @Override
                    public void onMove(float x, float y, float z) {
                        positionAxisMove(x, y, z);
                    }
                })
                        .setUserSensibility(.8f),
                uv3dP);

        // identityObject is assigned inline here, which lets engineUpdate start resolving
        // selections.
        gameObjectList.add(identityObject = new GameObject());
        backgroundObject = new GameObject();
        // The three quads sit at depths -1 (background), -0.9 (texture) and -0.8 (foreground),
        // each turned 180° about Y like the camera parent, so they keep a fixed layering.
        backgroundObject.transform.setPosition(0, 0, -1);
        backgroundObject.transform.getRotation().fromEuler(0, 180, 0);
        backgroundMaterial = new Material();
        backgroundMaterial.setShaderName("SelfIlumin/Simple");
        backgroundModelRenderer = new ModelRenderer();
        backgroundModelRenderer.setMaterial(backgroundMaterial);
        backgroundModelRenderer.setRenderHasGizmo(true);
        backgroundModelRenderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.SQUARE90)));
        backgroundObject.addGhostComponent(backgroundModelRenderer);
        gameObjectList.add(backgroundObject);

        foregroundObject = new GameObject();
        // The foreground and texture quads are centred on (0.5, 0.5), the same point the camera
        // starts on.
        foregroundObject.transform.setPosition(.5f,.5f, -.8f);
        foregroundObject.transform.getRotation().fromEuler(0, 180, 0);
        foregroundMaterial = new Material();
        foregroundMaterial.setShaderName("SelfIlumin/Simple");
        foregroundModelRenderer = new ModelRenderer();
        foregroundModelRenderer.setMaterial(foregroundMaterial);
        foregroundModelRenderer.setRenderHasGizmo(true);
        foregroundModelRenderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.SQUARE90)));
        foregroundObject.addGhostComponent(foregroundModelRenderer);
        gameObjectList.add(foregroundObject);

        textureObject = new GameObject();
        textureObject.transform.setPosition(.5f,.5f, -.9f);
        textureObject.transform.getRotation().fromEuler(0, 180, 0);
        textureMaterial = new Material();
        textureMaterial.setShaderName("SelfIlumin/Simple");
        textureModelRenderer = new ModelRenderer();
        textureModelRenderer.setMaterial(textureMaterial);
        textureModelRenderer.setRenderHasGizmo(true);
        textureModelRenderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.SQUARE90)));
        textureObject.addGhostComponent(textureModelRenderer);
        gameObjectList.add(textureObject);
    }

    /**
     * Drags arrive as deltas: the panel adds them to its own axis position and forwards the same
     * deltas to the mapper, if one exists.
     */
    private void positionAxisMove(float distanceX, float distanceY, float distanceZ) {
        currentAxisPosition.addLocal(distanceX, distanceY, distanceZ);
         if(vertexUVMapper != null)
            vertexUVMapper.onPositionAxisMove(distanceX, distanceY, distanceZ);
    }


    /**
     * Builds an orthographic-only rig whose zoom is limited to the range 0.01 to 5, starting at
     * 1.5 over the point (0.5, 0.5, 0); stepLerp runs only after those starting values are set.
     */
    private static void createCamera(List<GameObject> gameObjectList, SceneHierarchy sceneHierarchy, Panel3DView p3dv) {
        RTS3DTwoFingerSlide r3d2fs = new RTS3DTwoFingerSlide(p3dv);
        RTS3DPinch r3dp = new RTS3DPinch(p3dv);
        RTS3DZoom r3dz = new RTS3DZoom(r3dp, p3dv, RTS3DZoom.ZoomMode.JustOrthographic);
        r3dz.justOrthographicZoomLocation = -1;
        r3dz.minZoom = .01f;
        r3dz.maxZoom = 5f;

        p3dv.cameraZoom = 1.5f;
        p3dv.selectedPosition.set(.5f, .5f, 0);
        r3dz.stepLerp();

        // The camera object is a child of cameraParent, which carries the zoom, pinch, two-finger
        // slide and movement input components.
        GameObject go = new GameObject(new Transform("Main Camera", new Vector3(0, 0, 0), Transform.State.DYNAMIC));
        sceneHierarchy.camera = new UVMapperCamera();
        sceneHierarchy.camera.gameObject = go;
        go.addComponent(sceneHierarchy.camera);

        // cameraParent is turned 180° about Y, matching the quads built in constructScene.
        GameObject cameraParent = new GameObject(new Transform("cameraParent", new Vector3(.5f, .5f, 0)));
        cameraParent.transform.getRotation().fromEuler(0, 180, 0);
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(r3dz, RTS3DZoom.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(r3dp, RTS3DPinch.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(r3d2fs, RTS3DTwoFingerSlide.class));
        cameraParent.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DMoviments(r3d2fs, p3dv, r3dz, RTS3DMoviments.OrthographicMode.TwoFinger), RTS3DMoviments.class));
        cameraParent.getChildren().add(go);

        sceneHierarchy.cameraParent = cameraParent;
        gameObjectList.add(cameraParent);
    }

    @Override
    public boolean centerCameraView(boolean toggle) {
        selectedPosition.set(currentAxisPosition);
        return true;
    }

    @Override
    public boolean allowFloating() {
        return false;
    }

    @Override
    public View onAttach() {
        super.onAttach();
        view = layoutInflater.inflate(R.layout.uvmapper_panel, null);
        uvMapperInterface.onCreate(view, context, new UVMapperInterfaceListeners() {
            @Override
            public void unselect() {
                if(vertexUVMapper != null)
                    vertexUVMapper.unselect();
                else
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void save() {
                // Exports the selected object's source vertex data, offering its example path, and
                // on success records the exported file on the selected object.
                if (selectedObject != null) {
                    Vertex vertex = selectedObject.getVertex();
                    if (vertex != null) {
                        VertexExporter.askExport(vertex, selectedObject.getExampleExportPath(), activity, new VertexExporterListener() {
                            @Override
                            public void onExported(String s) {
                                selectedObject.setAttachedFile(s);
                            }
                        });
                    } else {
                        Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (trianglesModelRenderer != null) {
            // Before removal, VBO use is switched back on for the vertices, joints and weights
            // buffers of the triangle copy, where each exists.
            if (trianglesModelRenderer.gameObject != null) {
                Vertex c_vertex = trianglesModelRenderer.getVertex();
                if (c_vertex != null) {
                    if (c_vertex.getVertices() != null)
                        c_vertex.getVertices().setVboEnabled(true);

                    if (c_vertex.getJoints() != null)
                        c_vertex.getJoints().setVboEnabled(true);

                    if (c_vertex.getWeights() != null)
                        c_vertex.getWeights().setVboEnabled(true);
                }

                trianglesModelRenderer.gameObject.removeGhostComponent(trianglesModelRenderer);
            }
            trianglesModelRenderer = null;
        }
        trianglesMaterial = null;

        if (modelWireframe != null) {
            removeMR(modelWireframe);
            modelWireframe = null;
        }
        wireframeMaterial = null;
        selectedObject = null;

        // The mapper is destroyed here since no later selection will replace it.
        if(vertexUVMapper != null)
            vertexUVMapper.destroy();

        vertexUVMapper = null;

        // Only the references are dropped here; the objects themselves are not removed from the
        // scene list by this method.
        backgroundObject = null;
        foregroundObject = null;
        textureObject = null;
        backgroundMaterial = null;
        foregroundMaterial = null;

        posXAxis = null;
        posYAxis = null;

    }

    @Override
    public EditorPanel copy() {
        return new UVMapper();
    }

    @Override
    public boolean receivePanelIntent(PanelIntent panelIntent) {
        if(panelIntent instanceof OnVerticesSelectedPanelIntent){
            OnVerticesSelectedPanelIntent onVerticesSelectedPanelIntent = (OnVerticesSelectedPanelIntent) panelIntent;
            if(vertexUVMapper != null)
                vertexUVMapper.onModellerSelectedVertices(onVerticesSelectedPanelIntent.selectedVertices);
        }
        return false;
    }

    @Override
    public void createGrid(List<GameObject> grid, SceneHierarchy sceneHierarchy, Panel3DView view) {
        ModelRenderer modelRenderer = new ModelRenderer();
        modelRenderer.setRenderHasGizmo(true);
        modelRenderer.setCameraAttachment(sceneHierarchy.camera);
        modelRenderer.setModel(new Model(Vertex.loadPrimitive(Vertex.Primitive.SQUARE)));
        modelRenderer.setBatchingChannel(ModelRenderer.BatchingChannel.Disabled);

        Material material = new Material();
        material.setShaderName("InfinityGrid/Simple");
        material.setColor("Color", new ColorINT(25, 25, 25));
        modelRenderer.setMaterial(material);

        grid.add(new GameObject(
                new Transform("GRID_HORIZONTAL", new Vector3(.5f, .5f, -.8f), Quaternion.createFromEuler(90f, 0f, 0f), new Vector3(10f), Transform.State.DYNAMIC),
                modelRenderer,
                new GridVertical2DFixedScaleAndPosition(sceneHierarchy.camera, view, material, .05f, .02f, 1, modelRenderer)));
    }
}
