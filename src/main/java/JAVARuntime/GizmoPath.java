/*
 * Turns script line segments into a wireframe gizmo mesh. addLine stores endpoint pairs, and apply
 * converts the whole list into a new engine Vertex linked through setVertex. getMatrix places that
 * mesh by translation only. Lines added after apply appear only after apply runs again. clear
 * empties the list but leaves the last built mesh linked until apply is called.
 */
package JAVARuntime;

import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Line gizmo: the lines added since the last clear() become a wireframe mesh on apply().
 */
@ClassCategory(cat = {"Graphics", "Gizmo"})
public class GizmoPath extends GizmoElement {
    // Each entry holds six floats: from x, y, z, then to x, y, z. The values are copied when
    // added, so changing the Vector3s afterwards does not move the line.
    private final List<float[]> lines = new ArrayList<>();
    private final float[] position = new float[3];
    private final float[] matrix = new float[16];

    public GizmoPath() {
        // Starts in SimpleWireFrame mode so that the degenerate triangles built by apply show as
        // their edges.
        setRenderMode(RenderMode.SimpleWireFrame);
    }

    public void addLine(Vector3 from, Vector3 to) {
        lines.add(new float[]{from.instance.x, from.instance.y, from.instance.z, to.instance.x, to.instance.y, to.instance.z});
    }

    public void clear() {
        lines.clear();
    }

    public int getLinesCount() {
        return lines.size();
    }

    public void setPosition(float x, float y, float z) {
        position[0] = x;
        position[1] = y;
        position[2] = z;
    }

    /**
     * Builds the mesh: each line is a degenerate triangle (from, to, to), so its wireframe is the
     * segment.
     */
    public void apply() {
        int count = lines.size();
        // With no lines, the previous mesh is unlinked instead of building an empty one.
        if (count == 0) {
            setVertex(null);
            return;
        }
        // Each line needs two vertices, two normals and one triangle; for example, 3 lines give 6
        // vertices and 3 triangles.
        Vector3Buffer vertices = new Vector3Buffer(count * 2);
        Vector3Buffer normals = new Vector3Buffer(count * 2);
        Point3Buffer triangles = new Point3Buffer(count);
        for (int i = 0; i < count; i++) {
            float[] l = lines.get(i);
            vertices.put(l[0], l[1], l[2]);
            vertices.put(l[3], l[4], l[5]);
            // Every vertex gets the same up normal, since a line has no surface to derive one
            // from.
            normals.put(0, 1, 0);
            normals.put(0, 1, 0);
            triangles.put(i * 2, i * 2 + 1, i * 2 + 1);
        }
        com.valrerix.enginestable.Engines.Engine.Vertex.Vertex mesh = new com.valrerix.enginestable.Engines.Engine.Vertex.Vertex();
        mesh.setVertices(vertices);
        mesh.setNormals(normals);
        mesh.setTriangles(triangles);
        mesh.apply(false, true);
        // setVertex unlinks the previous mesh and links this one, so each apply replaces the mesh
        // rather than adding to it.
        setVertex(mesh.toJAVARuntime());
    }

    @Override
    public float[] getMatrix() {
        // Rebuilt into the same array on every call, so a caller that keeps the returned array
        // sees it change on the next call.
        MatrixUtils.setIdentity(matrix);
        MatrixUtils.translate(matrix, position[0], position[1], position[2]);
        return matrix;
    }
}
