/*
 * Runs a 3D mesh-editing panel. While the panel is visible, each engine update looks for a
 * ModelRenderer or SkinnedModelRenderer on the inspector's selected GameObject and wraps it as a
 * SelectedObject. It then builds two ghost renderers over copies of that renderer's vertex data:
 * one uses the edit-mode shader and one draws a wireframe. A VertexModeller receives the edited
 * vertex and both copies, and it talks back through a ModellerToPanel callback that moves the axis
 * gizmo and reads the UI toggles. Three position axes send drag deltas to positionAxisMove, which
 * moves the gizmo and forwards each delta to the VertexModeller. The ModellerCamera built by
 * createCamera draws only renderers attached to it, so the ghost renderers are attached to it on
 * every update.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.EditorAxis;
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
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Axis.Modeller3dPositionEnableFilter;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Axis.ModellerPosXAxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Axis.ModellerPosYAxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Axis.ModellerPosZAxisHandler;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Axis.PositionAxisListener;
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
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;

import java.util.List;

public class Modeller3D extends Panel3DView {
    /**
     * Gizmo objects for the X, Y and Z position axes; constructScene creates them and onDetach
     * sets them to null.
     */
    public EditorAxis posXAxis;
    public EditorAxis posYAxis;
    public EditorAxis posZAxis;
    private int selectedBoneID = 0;

    public Modeller3D(){
        setTittle("3D Modeller");
        super.setAxisCubeLocation(AxisCubeLocation.TopLeft);
    }

    public enum EditType {
        Vertice, Edge, Face
    }

    /**
     * Holds the panel's toggles and buttons: wireframe, backface culling, single-vertex mode,
     * multi-selection and vertex points. onAttach wires it to the inflated layout, and both
     * engineUpdate and the VertexModeller callback read it.
     */
    private final ModellerInterface modellerInterface = new ModellerInterface();
    public SelectedObject selectedObject;
    /**
     * Ghost renderers added to the selected GameObject: trianglesMR draws one vertex copy with the
     * edit-mode shader, and wireframeMR draws a second copy as a wireframe. Both are removed in
     * setSelectedNull and onDetach.
     */
    private ModelRenderer trianglesMR, wireframeMR;
    private Material gizmoMaterial, wireframeMaterial;
    /**
     * Editing engine for the current selection. It is null until something is selected, and every
     * button action in onAttach shows a toast while it is null.
     */
    private VertexModeller vertexModeller = null;
    private View view = null;

    @Override
    public void engineUpdate(EngineUpdateData updateData) {
        super.engineUpdate(updateData);

        // Selection follows the inspector only while the panel is visible. Both branches look the
        // renderer up again on each frame; setSelected returns at once when compareDirect matches
        // the renderer it finds, so the ghosts are rebuilt only when the inspector target changes.
        if(isVisible()){
            if(Core.editor.inspectorConfig.selectedGameObject!=null){
                if(selectedObject==null){
                    // A ModelRenderer takes priority, and the SkinnedModelRenderer is looked for
                    // only when there is none. If the object has neither, the previous selection
                    // stays as it is.
                    ModelRenderer mr = (ModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.ModelRenderer);
                    if(mr!=null)
                        setSelected(mr);
                    else {
                        SkinnedModelRenderer smr = (SkinnedModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.SkinnedModelRenderer);
                        if(smr!=null)
                            setSelected(smr);
                    }
                } else {
                    ModelRenderer mr = (ModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.ModelRenderer);
                    if(mr!=null)
                        setSelected(mr);
                    else {
                        SkinnedModelRenderer smr = (SkinnedModelRenderer) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.SkinnedModelRenderer);
                        if(smr!=null)
                            setSelected(smr);
                    }
                }
            }
        }

        // The cast relies on createCamera having installed a ModellerCamera as the scene camera.
        ModellerCamera modellerCamera = (ModellerCamera) sceneHierarchy.camera;
        if(modellerCamera!=null){
            if(selectedObject!=null){
                // The camera uses this reference to decide whether anything renders at all and
                // which material gets baked.
                modellerCamera.selectedObject = selectedObject;
            }

            if(vertexModeller!=null)
                vertexModeller.setCamera(modellerCamera);

            if(trianglesMR!=null){
                // ModellerCamera.filterRenderer draws only renderers whose cameraAttachment is
                // that camera. Without this line the ghost mesh would not appear in the panel.
                trianglesMR.setCameraAttachment(modellerCamera);

                // The backface-culling toggle state is copied into dualFaceRenderer on every
                // frame.
                if(modellerInterface.backfaceCulling!=null)
                    trianglesMR.dualFaceRenderer = modellerInterface.backfaceCulling.isActive();
            }

            if(wireframeMR!=null){
                wireframeMR.setCameraAttachment(modellerCamera);
                // The wireframe ghost is drawn only while the wireframe toggle is on.
                wireframeMR.enabled = modellerInterface.wireframe.isActive();
            }

            if(wireframeMaterial!=null){
                // The wireframe colour is set back to white on every update.
                wireframeMaterial.setColor("Color", ColorINT.white());
            }
        }

        if (vertexModeller!=null){
            vertexModeller.update(isVisible());
            // The axis gizmo shows only while at least one vertex is selected; a null or empty
            // selection list hides it.
            showAxis = vertexModeller.selectedVertices!=null && vertexModeller.selectedVertices.size()>0;
        }

    }

    private void setSelected(ModelRenderer mr){
        // Returning early for the renderer that is already selected keeps the existing ghosts,
        // copies and VertexModeller, instead of rebuilding them on every frame.
        if (selectedObject!=null)
            if(selectedObject.compareDirect(mr))
                return;

        // A renderer with no vertex data, or whose GameObject is marked as garbage, clears the
        // selection instead of being wrapped.
        if(mr!=null && mr.getVertex()!=null && !ObjectUtils.isGarbage(mr.gameObject))
            setSelected(new ModelRendererSelected(mr));
        else
            setSelectedNull();
    }

    /**
     * Follows the same rules as the ModelRenderer overload, but wraps the renderer as a
     * SkinnedModelRendererSelected.
     */
    private void setSelected(SkinnedModelRenderer mr){
        if (selectedObject!=null)
            if(selectedObject.compareDirect(mr))
                return;


        if(mr!=null && mr.getVertex()!=null && !ObjectUtils.isGarbage(mr.gameObject))
            setSelected(new SkinnedModelRendererSelected(mr));
        else
            setSelectedNull();
    }

    private void setSelected(SelectedObject selectedObject){
        // The previous ghost renderers are detached before a new pair is attached below.
        setSelectedNull();

        // Each selection gets fresh materials: one with the edit-mode shader for the shaded view
        // and one with the wireframe shader for the edge overlay.
        gizmoMaterial = new Material();
        gizmoMaterial.setShaderName("Editor/Modeller/EditMode");

        wireframeMaterial = new Material();
        wireframeMaterial.setShaderName("Editor/Modeller/Wireframe");

        this.selectedObject = selectedObject;

        System.out.println("SelectedSKin: " + this.selectedObject.getAttachedFile());

        Vertex vertex;
        // When the attached file carries the asset prefix, the selection's vertex is replaced by a
        // deep copy before editing. Edits then land on that copy, not on the vertex object the
        // renderer held before.
        if (this.selectedObject.getAttachedFile().startsWith("@@ASSET@@")){
            vertex = this.selectedObject.getVertex().deepCopy();
            this.selectedObject.setVertex(vertex);
        } else
            vertex = this.selectedObject.getVertex();

        // Two more copies feed the two display renderers; the VertexModeller below receives the
        // edited vertex together with both copies.
        Vertex vertexCopy = vertex.copy(false);
        Vertex vertexWireframeCopy = vertex.copy(false);

        trianglesMR = new ModelRenderer();
        trianglesMR.setMaterial(gizmoMaterial);
        trianglesMR.setRenderHasGizmo(true);
        trianglesMR.setModel(new Model(vertexCopy));
        // The renderer is attached as a ghost component of the selected GameObject;
        // setSelectedNull and onDetach take it off again with removeGhostComponent.
        selectedObject.getGameObject().addGhostComponent(trianglesMR);

        wireframeMR = new ModelRenderer();
        wireframeMR.setMaterial(wireframeMaterial);
        wireframeMR.setRenderHasGizmo(true);
        wireframeMR.wireFrame = true;
        wireframeMR.setModel(new Model(vertexWireframeCopy));
        selectedObject.getGameObject().addGhostComponent(wireframeMR);

        // The callback lets the VertexModeller place the axis gizmo, report the selection size for
        // camera framing, and read the interface toggles.
        vertexModeller = new VertexModeller(this, selectedObject.getGameObject(), vertex, vertexCopy, vertexWireframeCopy, new ModellerToPanel() {
            @Override
            public void setSelectedPosition(Vector3 pos) {
                setSelectedPosition(pos.x, pos.y, pos.z);
            }

            @Override
            public void setSelectedPosition(float x, float y, float z) {
                currentAxisPosition.set(x,y,z);
            }

            @Override
            public void setSelectedBoundingSize(float size) {
                // clampMin bounds the size at 0.5f, so a tiny selection still gets a usable frame.
                // For example, a size of 0.1 becomes 0.5, and centerCameraView then zooms to 1.
                selectedBoundingBoxSize = Mathf.clampMin(0.5f, size);
            }

            @Override
            public ModellerInterface getInterface() {
                return modellerInterface;
            }

            @Override
            public boolean mergeVerticesAtTheSameLocationWhenSelecting() {
                // Vertices that share a location are merged when selecting, unless single-vertex
                // mode is on.
                return !modellerInterface.singleVerticeMode.isActive();
            }

            @Override
            public boolean multiSelection() {
                return modellerInterface.multiSelection.isActive();
            }

            @Override
            public boolean showVerticesPoint() {
                return modellerInterface.showVerticesPoint.isActive();
            }
        });
    }

    private void setSelectedNull(){
        // Detaches both ghost renderers from whichever GameObject holds them, then drops the
        // materials and the selection.
        if(trianglesMR!=null){
            if(trianglesMR.gameObject!=null)
                trianglesMR.gameObject.removeGhostComponent(trianglesMR);

            trianglesMR = null;
        }

        if(wireframeMR!=null){
            if(wireframeMR.gameObject!=null)
                wireframeMR.gameObject.removeGhostComponent(wireframeMR);

            wireframeMR = null;
        }

        selectedObject = null;
        gizmoMaterial = null;
        wireframeMaterial = null;
    }

    @Override
    public void constructScene(List<GameObject> objectsList, SceneHierarchy sceneHierarchy) {
        // Builds the base scene with createCamera as the camera factory, then adds three position
        // axes that share one enable filter. The axes use the same touch-area and arrow models and
        // differ only in colour, name and handler; each handler reports drag deltas to
        // positionAxisMove.
        SceneConstructor.construct(objectsList,context,sceneHierarchy,this,Modeller3D::createCamera);
        Modeller3dPositionEnableFilter filter = new Modeller3dPositionEnableFilter(this);
        posXAxis = SceneConstructor.createAxis(objectsList,sceneHierarchy,this,"Engine/Interface/Models/axis_toucharea_pz.obj","Engine/Interface/Models/axis_pos_z.obj", new ColorINT(232, 65, 24),"axisxM",context,new ModellerPosXAxisHandler(this, this::positionAxisMove),filter);
        posYAxis = SceneConstructor.createAxis(objectsList,sceneHierarchy,this,"Engine/Interface/Models/axis_toucharea_pz.obj","Engine/Interface/Models/axis_pos_z.obj", new ColorINT(68, 189, 50),"axisyM",context,new ModellerPosYAxisHandler(this, this::positionAxisMove),filter);
        posZAxis = SceneConstructor.createAxis(objectsList,sceneHierarchy,this,"Engine/Interface/Models/axis_toucharea_pz.obj","Engine/Interface/Models/axis_pos_z.obj", new ColorINT(0, 151, 230),"axiszM",context,new ModellerPosZAxisHandler(this, this::positionAxisMove),filter);
    }

    private void positionAxisMove(float x, float y, float z){
        // The delta moves the gizmo first and is then passed unchanged to the VertexModeller. For
        // example, a drag of (0.2, 0, 0) from (1, 0, 0) leaves the gizmo at (1.2, 0, 0).
        currentAxisPosition.addLocal(x,y,z);
        if(vertexModeller!=null)
            vertexModeller.onPositionAxisMove(x,y,z);
    }

    private static void createCamera(List<GameObject> objectsList, Context context, SceneHierarchy sceneHierarchy, Panel3DView view){
        // The same slide and pinch instances are passed into several components, and the zoom
        // wraps the pinch. Every camera control is therefore built on these shared gesture
        // objects.
        RTS3DTwoFingerSlide slide = new RTS3DTwoFingerSlide(view);
        RTS3DPinch pinch = new RTS3DPinch(view);
        RTS3DZoom zoom = new RTS3DZoom(pinch, view);

        // The camera sits at z = -7 under its parent, vSlide.
        GameObject cameraObj = new GameObject(new Transform("Main Camera", new Vector3(0, 0, -7), Transform.State.DYNAMIC));
        // The arguments follow the constructor's order: zFar 2000, field of view 70, zNear 0.3,
        // enabled false, layer 0.
        sceneHierarchy.camera = new ModellerCamera(2000, 70, 0.3f, false,0);
        sceneHierarchy.camera .gameObject = cameraObj;

        cameraObj.addComponent(sceneHierarchy.camera);

        // The rig nests as hSlide at y = 2, then vSlide, then the camera. The vertical slide sits
        // on vSlide; the horizontal slide, zoom, pinch, two-finger slide and movement components
        // sit on hSlide.
        GameObject vSlide = new GameObject(new Transform("cameraAngler", new Vector3(0, 0, 0)));
        vSlide.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DVerticalSlide(slide, view), RTS3DVerticalSlide.class));
        vSlide.getChildren().add(cameraObj);

        GameObject hSlide = new GameObject(new Transform("cameraParent", new Vector3(0, 2, 0)));
        hSlide.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DHorizontalSlide(slide, view), RTS3DHorizontalSlide.class));
        hSlide.addComponent(JavaComponent.runJavaRuntimeComponent(zoom, RTS3DZoom.class));
        hSlide.addComponent(JavaComponent.runJavaRuntimeComponent(pinch, RTS3DPinch.class));
        hSlide.addComponent(JavaComponent.runJavaRuntimeComponent(slide, RTS3DTwoFingerSlide.class));
        hSlide.addComponent(JavaComponent.runJavaRuntimeComponent(new RTS3DMoviments(slide, view, zoom), RTS3DMoviments.class));
        hSlide.getChildren().add(vSlide);

        sceneHierarchy.cameraParent = hSlide;

        // Only the root goes into objectsList; vSlide and the camera come in as its children.
        objectsList.add(hSlide);
    }

    @Override
    public View onAttach() {
        super.onAttach();

        // The inflated view is kept in a field and returned as the panel's content.
        final View view = this.layoutInflater.inflate(R.layout.modeller_painter_panel,null);
        this.view = view;

        // Each edit action needs a VertexModeller, which exists only after a selection; without
        // one, a "No Vertex selected." toast is shown.
        modellerInterface.onCreate(view, context, new ModellerInterfaceListeners() {
            @Override
            public void extrude() {
                if(vertexModeller!=null)
                    vertexModeller.extrude();
                else
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void unselect() {
                if(vertexModeller!=null)
                    vertexModeller.unselect();
                else
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fillface() {
                if(vertexModeller!=null)
                    vertexModeller.fillface();
                else
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void invertFaces() {
                if(vertexModeller!=null)
                    vertexModeller.invertFaces();
                else
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void deleteFaces() {
                if(vertexModeller!=null)
                    vertexModeller.delete(VertexModeller.DeleteType.Faces);
                else
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void deleteVertices() {
                if(vertexModeller!=null)
                    vertexModeller.delete(VertexModeller.DeleteType.Vertices);
                else
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void removeDoubles() {
                if(vertexModeller!=null)
                    vertexModeller.removeDoubles();
                else
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void save() {
                // Saving works from the selection, not the VertexModeller. It exports the
                // selection's current vertex, which after setSelected is the deep copy if the
                // source was an asset.
                if(selectedObject==null){
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Vertex vertex = selectedObject.getVertex();

                if(vertex!=null){
                    VertexExporter.askExport(vertex, selectedObject.getExampleExportPath(), activity, new VertexExporterListener() {
                        @Override
                        public void onExported(String extrictPath) {
                            // After the export, the selection's attached file points at the
                            // exported path.
                            selectedObject.setAttachedFile(extrictPath);
                        }
                    });

                } else
                    Toast.makeText(context, "No Vertex selected.", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Before the triangle ghost is removed, VBO use is switched back on for each vertex, joint
        // and weight buffer that its vertex has.
        if(trianglesMR!=null){
            if(trianglesMR.gameObject!=null){
                Vertex v = trianglesMR.getVertex();
                if(v!=null){
                    if (v.getVertices() != null) v.getVertices().setVboEnabled(true);
                    if (v.getJoints() != null) v.getJoints().setVboEnabled(true);
                    if (v.getWeights() != null) v.getWeights().setVboEnabled(true);
                }

                trianglesMR.gameObject.removeGhostComponent(trianglesMR);
            }

            trianglesMR = null;
        }

        if(wireframeMR!=null){
            if(wireframeMR.gameObject!=null)
                wireframeMR.gameObject.removeGhostComponent(wireframeMR);

            wireframeMR = null;
        }

        gizmoMaterial = null;
        wireframeMaterial = null;

        selectedObject = null;

        // The VertexModeller is destroyed before its reference is dropped, and the axis references
        // are cleared with it.
        if(vertexModeller!=null)
            vertexModeller.destroy();

        vertexModeller = null;

        posXAxis = null;
        posYAxis = null;
        posZAxis = null;
    }

    @Override
    public EditorPanel copy() {
        // Returns a fresh panel, so no selection or axis state carries over.
        return new Modeller3D();
    }

    //Posições dos eixos
    public Vector3 currentAxisPosition = new Vector3();
    /**
     * Starts at 1 and is replaced through the setSelectedBoundingSize callback.
     */
    public float selectedBoundingBoxSize = 1f;
    /**
     * Recomputed on each update from the VertexModeller's selection.
     */
    public boolean showAxis = true;
    public AxisType axisType = AxisType.Position;

    public enum AxisType{
        Position
    }

    @Override
    public boolean centerCameraView(boolean manual) {
        // Frames the gizmo position with a zoom of twice the bounding size; for example, a size of
        // 1.5 gives a cameraZoom of 3.
        selectedPosition.set(currentAxisPosition);
        cameraZoom = selectedBoundingBoxSize*2;

        return true;
    }

    @Override
    public boolean allowFloating() {
        // The modeller panel cannot be turned into a floating window.
        return false;
    }
}
