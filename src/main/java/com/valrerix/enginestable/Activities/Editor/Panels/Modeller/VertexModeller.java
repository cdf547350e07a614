/*
 * Edits a GameObject's mesh vertex by vertex: it picks vertices from screen taps, colours the
 * selection, moves it, and runs extrude, fill, invert, delete and remove-doubles. Construction
 * turns off the VBO on the mesh's vertex buffer and builds per-vertex colour buffers for the
 * triangle and wireframe overlays, plus a VerticePicking over the mesh and the object's global
 * matrix; destroy turns the VBO back on. Picking runs on a background thread and hands its result
 * through pendingSelection, which update applies on the caller's thread. setCamera must be called
 * before any picking can happen. Every mesh edit ends in recalculateNormals, which re-binds the
 * overlay buffers, and setSelectedVertices then repaints, recomputes the bounds and notifies the
 * panel.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller;

import JAVARuntime.GUIUtils;

import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Editor3DGlobalConfigs;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils.Extruder;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils.Face;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils.FillFace;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils.NormalsSolver;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils.Remover;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils.VertexOperations;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils.VerticeSolver;
import com.valrerix.enginestable.Activities.Editor.Utils.ModellerAndUVMapping.Gizmo.GizmoVertices;
import com.valrerix.enginestable.Engines.Engine.Laser.RayDirection;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.AABB;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;
import com.valrerix.enginestable.Utils.VerticePickingSystem.VerticePicking;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VertexModeller {

    private Modeller3D panel;
    private ModellerCamera camera;

    private GameObject selectedGameObject;

    private Vertex vertex;
    private Vertex trianglesVertex;
    private Vertex wireframeVertex;
    /**
     * Each buffer holds one colour per mesh vertex. They stay null if initialize finds no
     * vertices, and they are rebuilt whenever the vertex count changes.
     */
    private Vector3Buffer trianglesColors = null;
    private Vector3Buffer wireframeColors = null;

    /**
     * Stays false when the mesh has no vertices, in which case update does nothing.
     */
    private boolean initted = false;

    private VerticePicking verticePicking = null;
    /**
     * True while a pick thread runs; doVerticePicking starts no new pick until the thread clears
     * it.
     */
    private AtomicBoolean picking = new AtomicBoolean();
    /**
     * Volatile so the pick thread's write is visible to update on the other thread.
     */
    private volatile List<PickVertice> pendingSelection = null;

    private final GizmoVertices gizmoVertices = new GizmoVertices();
    private final AABB boundingBox = new AABB();
    private float boundingSize = 0;
    /**
     * setSelectedVertices replaces this list rather than mutating it. The pick thread also reads
     * it when multi selection is on.
     */
    public List<PickVertice> selectedVertices = new LinkedList<>();
    /**
     * Colours are written as 0–255 values and scaled to 0–1, so 252 becomes about 0.988.
     */
    private Vector3 selectedWireframeColor = new Vector3(252f, 186f, 3f).divLocal(255f);
    private Vector3 selectedTriangleColor = new Vector3(31f, 19f, 0f).divLocal(255f);

    /**
     * Scratch matrix reused by setAxisOnBounding on every selection change.
     */
    private Matrix4f tempMatrix = new Matrix4f();

    private ModellerToPanel modellerToPanel;

    public VertexModeller(Modeller3D panel, GameObject selectedGameObject, Vertex vertex, Vertex trianglesVertex, Vertex wireframeVertex, ModellerToPanel modellerToPanel) {
        this.panel = panel;
        this.selectedGameObject = selectedGameObject;
        this.vertex = vertex;
        this.trianglesVertex = trianglesVertex;
        this.wireframeVertex = wireframeVertex;
        this.modellerToPanel = modellerToPanel;

        initialize();
    }

    private void initialize() {
        // A null or zero-capacity vertex buffer leaves the modeller uninitialised: the colour
        // buffers stay null, there is no picker, and initted stays false.
        if (vertex.getVertices() != null && vertex.getVertices().capacity() > 0) {
            // The VBO stays off until destroy turns it back on.
            vertex.getVertices().setVboEnabled(false);

            //set colors of modeller
            trianglesColors = BufferUtils.createVector3Buffer(vertex.getVerticesCount());
            // Both colour buffers are sized by vertex count, so entry i matches vertex i in
            // paintSelectedVertices.
            trianglesVertex.setColors(trianglesColors);
            wireframeColors = BufferUtils.createVector3Buffer(vertex.getVerticesCount());
            wireframeVertex.setColors(wireframeColors);

            NativeFloatBuffer vertices = vertex.getVertices();
            NativeFloatBuffer normals = vertex.getNormals();
            NativeIntBuffer triangles = vertex.getTriangles();

            // The object's global matrix is shared by the picker and the point gizmo.
            float[] m = selectedGameObject.transform.getMatrixPack().getGlobalMatrix();
            verticePicking = new VerticePicking(vertices, normals, triangles, m);

            gizmoVertices.refresh(vertex.getVerticesVector3Buffer(), m);


            initted = true;
        }
    }

    /**
     * This does not check initted, so it turns the VBO on whenever a vertex buffer exists.
     */
    public void destroy() {
        if (vertex.getVertices() != null) {
            vertex.getVertices().setVboEnabled(true);
        }
    }

    public void update(boolean enabled) {
        if (!initted) return;

        // The field is copied to a local and cleared before the copy is applied, so each pick
        // result is applied once. A new pick cannot overwrite it in between, because picking stays
        // true until the result has been written.
        List<PickVertice> pending = pendingSelection;
        if (pending != null) {
            pendingSelection = null;
            setSelectedVertices(pending);
        }

        if (enabled) {
            Editor3DGlobalConfigs.setAxis(Editor3DGlobalConfigs.AxisType.Disable, true, true);

            doVerticePicking();
            // The vertex-point gizmo is updated only while its toggle reports on.
            if (modellerToPanel.showVerticesPoint()) {
                gizmoVertices.update(camera, selectedVertices);
            }
        }
    }

    /**
     * Adds the same offset to each selected vertex, both in its PickVertice copy and in the mesh.
     * For example, (1, 0, 2) moved by (0.5, 0, 0) becomes (1.5, 0, 2). No matrix is applied to the
     * offset, and normals are recomputed once after the loop.
     */
    public void onPositionAxisMove(float px, float py, float pz) {
        Vector3 temp = new Vector3();

        for (int i = 0; i < selectedVertices.size(); i++) {
            PickVertice picked = selectedVertices.get(i);
            temp.set(picked.vertice);
            temp.addLocal(px, py, pz);

            picked.vertice.set(temp);

            setVerticePosition(picked.idx, temp);
        }

        recalculateNormals();
    }

    private void doVerticePicking() {
        // Returns early when there is no picker (an empty mesh), no camera yet, or a pick still
        // running.
        if (verticePicking == null || camera == null || picking.get()) return;

        Touch touch = panel.determineTouch(GUIUtils.TouchFilter.Up);

        //ignore slides and touches over floating panels
        if (touch != null) {
            // Slides are discarded, as are touches that land over a floating panel.
            if (touch.slided) touch = null;
            if (touch != null && panel.panelsControllerListener.isTouchInsideAnyFloatingPanel(touch))
                touch = null;
        }

        // A pick also needs the entry at index 1 of Input.touchs to report released.
        if (touch != null && !touch.slided && Input.touchs.get(1).isReleased()
        ) {
            final Vector2 tp = new Vector2();
            panel.getTouchPosition(touch, tp);


            // The ray's origin and direction are captured in finals for the pick thread.
            final RayDirection rd = camera.screenPointToWorldRay(tp);
            final Vector3 lookingPos = rd.origin;
            final Vector3 lookingDir = rd.dir;

            // The flag is set before the thread starts, so the next frames cannot launch a second
            // pick.
            picking.set(true);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    List<PickVertice> hlist = new LinkedList<>();

                    // Without multi selection, the list starts empty and the pick replaces the
                    // selection. With it, the current selection is copied in first and passed to
                    // markHasUsedPícks, so the new pick is added to it.
                    if (!modellerToPanel.getInterface().multiSelection.isActive()) {
                        verticePicking.recycle();
                    } else {
                        if (selectedVertices != null && !selectedVertices.isEmpty()) {
                            hlist.addAll(selectedVertices);
                        }

                        verticePicking.recycle();
                        verticePicking.markHasUsedPícks(hlist);
                    }

                    // If nothing is hit, hlist is unchanged. Without multi selection, a tap on
                    // empty space therefore clears the selection; with it, the selection stays as
                    // it was.
                    final PickVertice nearest = verticePicking.pickNearest(lookingPos, lookingDir, 0.008f);
                    if (nearest != null) {
                        // When merging is on, the vertices that pickVerticesAtTheSameLocation
                        // returns for the hit are added; when it is off, only the hit itself is
                        // added.
                        if (modellerToPanel.mergeVerticesAtTheSameLocationWhenSelecting()) {
                            hlist.addAll(verticePicking.pickVerticesAtTheSameLocation(nearest));
                        } else {
                            hlist.add(nearest);
                        }
                    }

                    // Handed to update, which applies the selection, colours and panel intent on
                    // the caller's thread. If anything above throws, picking is never cleared.
                    pendingSelection = hlist;

                    picking.set(false);
                }
            });
            thread.setName("Modeller vertice picking");
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    /**
     * Clears the selection by setting a new empty list.
     */
    private void setSelectedVertices() {
        setSelectedVertices(new LinkedList<PickVertice>());
    }

    /**
     * The order matters here. Painting reads the field through isVerticeSelected, so the field
     * must be assigned first. setAxisOnBounding reads boundingBox, so the bounds are computed
     * before it. The intent carries this same list.
     */
    private void setSelectedVertices(List<PickVertice> vertices) {
        this.selectedVertices = vertices;
        paintSelectedVertices();

        calculateSelectedBounding();
        setAxisOnBounding();

        panel.sendPIntent(new OnVerticesSelectedPanelIntent(vertices));
    }

    /**
     * Cost is vertices times selected vertices, because isVerticeSelected scans the list: 1000
     * vertices and 10 selected give 10000 comparisons. Unselected entries are set to zero, and the
     * wireframe capacity stands in for both buffers because they are always created the same size.
     */
    private void paintSelectedVertices() {
        for (int i = 0; i < wireframeColors.capacity(); i++) {
            if (isVerticeSelected(i)) {
                trianglesColors.set(i, selectedTriangleColor);
                wireframeColors.set(i, selectedWireframeColor);
            } else {
                trianglesColors.set(i, 0f);
                wireframeColors.set(i, 0f);
            }
        }
    }

    private boolean isVerticeSelected(int idx) {
        for (int i = 0; i < selectedVertices.size(); i++) {
            PickVertice v = selectedVertices.get(i);
            if (v.idx == idx) return true;
        }

        return false;
    }

    private void calculateSelectedBounding() {
        VerticePicking.calculateBoundingBox(selectedVertices, boundingBox);
        boundingSize = boundingBox.getRadius();
    }

    /**
     * Skips when the object is garbage or has no matrix. Otherwise the box centre is moved by the
     * global matrix into world space and sent to the panel together with the radius.
     */
    private void setAxisOnBounding() {
        if (!ObjectUtils.notGarbage(selectedGameObject)) return;

        float[] tationa = selectedGameObject.transform.getMatrixPack().getGlobalMatrix();
        if (tationa == null) return;

        // The false flag tells Matrix4f.set to read the array as column-major.
        tempMatrix.set(tationa, false);
        Vector3f position = boundingBox.getCenter().toVector3fJME();

        // Multiplies in place, overwriting position with the transformed point.
        tempMatrix.mult(position, position);

        modellerToPanel.setSelectedPosition(position.x, position.y, position.z);
        modellerToPanel.setSelectedBoundingSize(boundingSize);
    }

    public void setCamera(ModellerCamera cam) {
        this.camera = cam;
    }

    private void setVerticePosition(int idx, Vector3 pos) {
        setVerticePosition(idx, pos.x, pos.y, pos.z);
    }

    private void setVerticePosition(int idx, float x, float y, float z) {
        vertex.setVerticeAt(idx, x, y, z);
    }

    /**
     * Points both overlays at the mesh's current vertex, triangle and normal buffers, and gives
     * the picker the same buffers. Colour buffers are rebuilt only when they exist and the vertex
     * count changed, for example after extrude adds vertices. Nothing is refreshed when the object
     * is garbage.
     */
    private void refreshGizmosBuffers() {
        if (!ObjectUtils.notGarbage(selectedGameObject)) return;
        float[] tationa = selectedGameObject.transform.getMatrixPack().getGlobalMatrix();

        NativeIntBuffer triadatas = vertex.getTriangles();
        NativeFloatBuffer ver = vertex.getVertices();
        NativeFloatBuffer nor = vertex.getNormals();

        trianglesVertex.setVertices(ver);
        trianglesVertex.setTriangles(triadatas);
        trianglesVertex.setNormals(nor);

        wireframeVertex.setVertices(ver);
        wireframeVertex.setTriangles(triadatas);
        wireframeVertex.setNormals(nor);

        if (wireframeColors != null && wireframeColors.capacity() != vertex.getVerticesCount()) {
            trianglesColors = BufferUtils.createVector3Buffer(vertex.getVerticesCount());
            trianglesVertex.setColors(trianglesColors);
            wireframeColors = BufferUtils.createVector3Buffer(vertex.getVerticesCount());
            wireframeVertex.setColors(wireframeColors);
        }

        if (verticePicking != null) verticePicking.updateBuffers(ver, nor, triadatas);

        gizmoVertices.refresh(vertex.getVerticesVector3Buffer(), tationa);
    }

    /**
     * Every mesh edit ends here, which keeps the normals, overlays, picker and gizmo consistent
     * with the mesh.
     */
    public void recalculateNormals() {
        NormalsSolver.calculateSmoothNormals(vertex); //Recalculate all vertices normals
        refreshGizmosBuffers();
    }

    /**
     * An empty selection does nothing. recalculateNormals runs before the new vertices are
     * selected, so the colour buffers are resized before paintSelectedVertices indexes them.
     */
    public void extrude() {
        if (selectedVertices == null || selectedVertices.isEmpty()) {
            return;
        }

        List<PickVertice> newVerts = Extruder.extrude(selectedVertices, vertex);

        recalculateNormals();

        setSelectedVertices(newVerts);
    }

    public void unselect() {
        setSelectedVertices();
    }

    /**
     * Exactly three vertices are needed: 2 selected shows the first toast, and 4 shows the second.
     * Results other than Success and AlreadyFilled produce no message.
     */
    public void fillface() {
        if (selectedVertices == null || selectedVertices.size() < 3) {
            Toast.makeText(panel.getContext(), new MLString("Please, select at least 3 vertices", "Por favor, selecione pelo menos 3 vertices").toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedVertices.size() > 3) {
            Toast.makeText(panel.getContext(), new MLString("Please, select only 3 vertices", "Por favor, selecione apenas 3 vertices").toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        FillFace.FillFaceResult result = FillFace.fillFace(selectedVertices, vertex);
        if (result == FillFace.FillFaceResult.Success) {
            recalculateNormals();
        } else if (result == FillFace.FillFaceResult.AlreadyFilled) {
            Toast.makeText(panel.getContext(), new MLString("This face is already filled", "Essa face já está construida").toString(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * For each face found from the selection, the first and third indices are swapped, which
     * reverses the winding: triangle (a, b, c) becomes (c, b, a).
     */
    public void invertFaces() {
        Point3Buffer p3buff = new Point3Buffer(vertex.getTriangles());

        List<Face> faces = VerticeSolver.findFaces(selectedVertices, vertex);
        for (int i = 0; i < faces.size(); i++) {
            Face face = faces.get(i);

            //invert
            p3buff.set(face.triangleIndex,
                    face.v2i,
                    face.v1i,
                    face.v0i
            );
        }

        recalculateNormals();
    }

    /**
     * After either deletion the normals are recomputed and the selection is reset to empty. A null
     * type does nothing.
     */
    public void delete(DeleteType type) {
        if (selectedVertices == null || selectedVertices.isEmpty()) {
            return;
        }

        if (type == DeleteType.Faces) {
            List<Face> faces = VerticeSolver.findFaces(selectedVertices, vertex);
            Remover.removeFaces(faces, vertex);

            recalculateNormals();
            setSelectedVertices();
        } else if (type == DeleteType.Vertices) {
            Remover.removeVertices(selectedVertices, vertex);

            recalculateNormals();
            setSelectedVertices();
        }
    }

    /**
     * Acts on the whole mesh, whatever is selected, then clears the selection.
     */
    public void removeDoubles() {
        VertexOperations.removeDoubles(vertex);
        recalculateNormals();
        setSelectedVertices();
    }

    public enum DeleteType {
        Vertices, Faces
    }
}
