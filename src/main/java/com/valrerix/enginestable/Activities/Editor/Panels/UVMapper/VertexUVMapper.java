/*
 * Drives UV editing of one game object's mesh: it builds a UVVertex for the layout, picks UV
 * points from touches, colors the picked points and moves them with the position axis. Touch
 * picking runs on a worker thread. The picking flag lets only one worker run at a time, and the
 * worker leaves its result in pendingSelection, which update applies on the frame thread. Each new
 * selection repaints vertex colors, recomputes the selection bounds and reports the transformed
 * center and size through UVMapperToPanel. Nothing happens until initialize finds both vertices
 * and UVs, and setCamera must be called before picking or gizmo updates can run.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UVMapper;

import JAVARuntime.GUIUtils;

import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Editor3DGlobalConfigs;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.Gizmo.GizmoVertices;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.AABB;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;
import com.valrerix.enginestable.Utils.VerticePickingSystem.VerticePicking;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VertexUVMapper {

    private Vertex modelVertex;
    private GameObject selectedGameObject;
    private UVMapper panel;
    private UVVertex uvVertex;
    private Vector3Buffer trianglesColors = null;
    private Vector3Buffer wireframeColors = null;
    private boolean initted = false;
    private VerticePicking verticePicking = null;
    /**
     * Set before a picking worker starts and cleared by that worker at its end; while it is true,
     * no new pick is launched.
     */
    private AtomicBoolean picking = new AtomicBoolean();
    /**
     * Written by the picking worker and taken once by update on the frame thread; volatile so the
     * frame thread sees the new list.
     */
    private volatile List<PickVertice> pendingSelection = null;
    private final GizmoVertices gizmoVertices = new GizmoVertices();
    /**
     * UV-space picks: idx is the vertex index and vertice holds that index's UV position.
     */
    public List<PickVertice> selectedVertices;
    private final AABB boundingBox = new AABB();
    private float boundingSize = 0f;
    /**
     * Colors are written as 0 to 255 values and scaled to 0 to 1, e.g. 187 / 255 ≈ 0.733.
     */
    private Vector3 selectedVerticeTriangleColor = new Vector3(255, 187, 0).divLocal(255f);
    private Vector3 selectedVerticeWireframeColor = new Vector3(255, 139, 31).divLocal(255f);

    private Vector3 unSelectedVerticeTriangleColor = new Vector3(166, 166, 166).divLocal(255f);
    private Vector3 unSelectedVerticeWireframeColor = new Vector3(31, 31, 31).divLocal(255f);
    private UVMapperToPanel toPanel;
    private UVMapperCamera camera;
    private Matrix4f tempMatrix = new Matrix4f();

    public VertexUVMapper(UVMapper panel, GameObject gameObject, Vertex modelVertex, Vertex wireframeVertex, Vertex trianglesVertex, UVMapperToPanel toPanel){
        this.panel = panel;
        this.selectedGameObject = gameObject;
        this.modelVertex = modelVertex;
        this.uvVertex = new UVVertex(modelVertex, trianglesVertex, wireframeVertex);
        this.toPanel = toPanel;
        initialize();
    }

    private void initialize(){

        // A mesh without positions or without UVs leaves initted false, so update never acts on
        // it.
        if (modelVertex.getVertices() != null && modelVertex.getVertices().capacity() > 0) {
            if (modelVertex.getUVs() != null && modelVertex.getUVsCount() > 0) {
                // A null filter gives the full layout with every triangle.
                uvVertex.construct(null);

                // One color entry per model vertex, matching the index space of the UV positions.
                this.trianglesColors = BufferUtils.createVector3Buffer(modelVertex.getVerticesCount());
                this.wireframeColors = BufferUtils.createVector3Buffer(modelVertex.getVerticesCount());

                uvVertex.setColors(wireframeColors, trianglesColors);

                NativeFloatBuffer vertices = uvVertex.getVertices();
                NativeFloatBuffer normals = uvVertex.getNormals();
                NativeIntBuffer triangles = uvVertex.getTriangles();
                // Picking works on the UV-space buffers, paired with the object's global matrix.
                float[] matrix = selectedGameObject.transform.getMatrixPack().getGlobalMatrix();

                this.verticePicking = new VerticePicking(vertices, normals, triangles, matrix);

                paintSelectedVertices();

                gizmoVertices.refresh(uvVertex.getVerticesUV());
                this.initted = true;
            }
        }

    }

    /**
     * Rebuilds the layout so it shows only triangles touching the modeller's picks, then turns
     * those 3D picks into UV picks by index.
     */
    public void onModellerSelectedVertices(List<PickVertice> _selectedVertices){
        if(uvVertex == null) return;
        if(ObjectUtils.notGarbage(selectedGameObject)){
            uvVertex.construct(_selectedVertices);

            NativeFloatBuffer vertices = uvVertex.getVertices();
            NativeFloatBuffer normals = uvVertex.getNormals();
            NativeIntBuffer triangles = uvVertex.getTriangles();
            float[] matrix = selectedGameObject.transform.getMatrixPack().getGlobalMatrix();
            this.verticePicking = new VerticePicking(vertices, normals, triangles, matrix);
            gizmoVertices.refresh(uvVertex.getVerticesUV());

            // Fresh PickVertice copies carry the same idx with the UV position of that index, so
            // moving them later leaves the modeller's own picks unchanged.
            if(_selectedVertices != null && !_selectedVertices.isEmpty()){
                List<PickVertice> uvVertices = new LinkedList<>();
                for (int i = 0; i < _selectedVertices.size(); i++){
                    PickVertice src = _selectedVertices.get(i);
                    PickVertice dst = new PickVertice();
                    dst.idx = src.idx;
                    uvVertex.getVerticeUvAt(src.idx, dst.vertice);
                    uvVertices.add(dst);
                }
                setSelectedVertices(uvVertices);
            } else setSelectedVertices(new LinkedList<>());
        } else {
            // Android toasts must be shown from the UI thread, so the message is posted to the
            // activity instead of being shown from the calling thread.
            Main.pageToMainListener.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Main.pageToMainListener.getActivity(), "Ops! no object selected.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void update(boolean activated){
        if(initted && activated){
            // A finished pick from the worker is applied here, on the frame thread, before this
            // frame's input can start another pick.
            List<PickVertice> pending = pendingSelection;
            if(pending != null){
                pendingSelection = null;
                setSelectedVertices(pending);
            }
            Editor3DGlobalConfigs.setAxis(Editor3DGlobalConfigs.AxisType.Disable, true, true);
            doVerticePicking();
            gizmoVertices.update(camera, selectedVertices);
        }
    }

    /**
     * Shifts each selected UV by the axis delta, e.g. (0.2, 0.5) moved by (0.1, 0, 0) becomes
     * (0.3, 0.5); z is added to the stored pick but never written to the UV. The gizmo points are
     * refreshed once, after all moves.
     */
    public void onPositionAxisMove(float x, float y, float z) {
        Vector3 v = new Vector3();
        for (int i = 0; i < selectedVertices.size(); i++){
            PickVertice uv = selectedVertices.get(i);
            v.set(uv.vertice);
            v.addLocal(x, y, z);
            uv.vertice.set(v);
            setVerticePosition(uv.idx, v.x, v.y);
        }
        refreshVertex();
    }

    private void doVerticePicking(){
        if(verticePicking == null) return;
        if(camera == null) return;
        // Skipped while an earlier worker is still running, so at most one pick is in flight.
        if(picking.get()) return;

        // A pick needs a finished touch that did not slide and lies outside every floating panel,
        // taken while the entry at index 1 of Input.touchs is released.
        Touch up = panel.determineTouch(GUIUtils.TouchFilter.Up);
        if(up != null) {
            if (up.slided) up = null;
        if (up != null && panel.panelsControllerListener.isTouchInsideAnyFloatingPanel(up))
            up = null;
        if (up != null && !up.slided && Input.touchs.get(1).isReleased()) {
            Vector2 touchLocation = new Vector2();
            panel.getTouchPosition(up, touchLocation);

            // The touch becomes a ray from the camera; its origin and direction are captured
            // before the worker starts.
            RayDirection u = camera.screenPointToWorldRay(touchLocation);
            Vector3 lookingPos = u.origin;
            Vector3 lookingDir = u.dir;

            // The flag is set on this thread before start, so the next frame already sees a pick
            // in flight.
            picking.set(true);
            Thread picking = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The pick radius is one hundredth of the orthographic diameter, e.g. 5 gives
                    // 0.05, with a floor of 1e-6 so it never reaches zero.
                    double vpick_radius = (camera.ortho_diameter / 10d) * 0.1d;
                    if (vpick_radius <= 1e-6) vpick_radius = 1e-6;

                    List<PickVertice> centers = new LinkedList<>();

                    // Single selection starts from an empty list, so a miss clears the selection;
                    // multi-selection keeps the current picks and passes them to markHasUsedPícks
                    // before picking.
                    if (!toPanel.multiSelection()) {
                        verticePicking.recycle();
                    } else {
                        if (selectedVertices != null && !selectedVertices.isEmpty())
                            centers.addAll(selectedVertices);
                        verticePicking.recycle();
                        verticePicking.markHasUsedPícks(centers);
                    }

                    PickVertice n = verticePicking.pickNearest(lookingPos, lookingDir, vpick_radius);

                    if (n != null) {
                        // With merging on, every vertex at the hit's location is added instead of
                        // the hit alone.
                        if (toPanel.mergeVerticesAtTheSameLocationWhenSelecting()) centers.addAll(verticePicking.pickVerticesAtTheSameLocation(n));
                        else centers.add(n);
                    }

                    pendingSelection = centers;
                    // Cleared only after the new selection has been handed to the frame thread.
                    VertexUVMapper.this.picking.set(false);
                }
            });

            picking.setName("Modeller vertice picking");
            picking.setPriority(Thread.MAX_PRIORITY);
            picking.start();
        }
    }
    }

    /**
     * Order matters: the bounding box must be recomputed before setAxisOnBounding reads its
     * center.
     */
    private void setSelectedVertices(List<PickVertice> selected){
        this.selectedVertices = selected;
        paintSelectedVertices();
        calculateSelectedBounding();
        setAxisOnBounding();
    }

    private void paintSelectedVertices(){
        // Runs on the frame thread; picks are applied there from update.
        if(wireframeColors == null || trianglesColors == null) return;
        // Every index is repainted on each call, so deselected vertices lose their highlight as
        // well.
        for (int i = 0; i < wireframeColors.capacity(); i++){
            if(isVerticeSelected(i)) {
                wireframeColors.set(i, selectedVerticeWireframeColor);
                trianglesColors.set(i, selectedVerticeTriangleColor);
            } else {
                wireframeColors.set(i, unSelectedVerticeWireframeColor);
                trianglesColors.set(i, unSelectedVerticeTriangleColor);
            }
        }
    }

    /**
     * A linear scan of the selection, so one repaint costs vertices times picks.
     */
    private boolean isVerticeSelected(int id){
        if(selectedVertices != null)
        for (int i = 0; i < selectedVertices.size(); i++) {
            PickVertice v = selectedVertices.get(i);
            if(v.idx == id)
                return true;
        }
        return false;
    }

    private void calculateSelectedBounding() {
        // The box radius becomes the size reported to the panel.
        VerticePicking.calculateBoundingBox(selectedVertices, boundingBox);
        boundingSize = boundingBox.getRadius();
    }

    private void setAxisOnBounding() {
        // The UV-space center is transformed by the object's global matrix and sent with z forced
        // to 0; if the object is garbage, the panel keeps its last values.
        if(ObjectUtils.notGarbage(selectedGameObject)){
            float[] globalMatrix = selectedGameObject.transform.getMatrixPack().getGlobalMatrix();
            tempMatrix.set(globalMatrix, false);
            Vector3f center = boundingBox.getCenter().toVector3fJME();

            tempMatrix.mult(center, center);

            toPanel.setSelectedPosition(center.x, center.y, 0f);
            toPanel.setSelectedBoundingSize(boundingSize);
        }
    }

    public void destroy() {
    }

    /**
     * Clears by installing an empty list, which repaints every vertex as unselected and recomputes
     * the bounds.
     */
    public void unselect() {
        setSelectedVertices(new LinkedList<>());
    }

    public void setCamera(UVMapperCamera camera) {
        this.camera = camera;
    }

    private void setVerticePosition(int id, Vector2 uv){
        setVerticePosition(id, uv.x, uv.y);
    }

    /**
     * All UV writes go through UVVertex, which updates both the drawn buffer and the model's UVs.
     */
    private void setVerticePosition(int id, float u, float v){
        uvVertex.setVerticeAt(id, u, v);
    }

    private void refreshVertex(){
        gizmoVertices.refresh(uvVertex.getVerticesUV());
    }
}
