/*
 * Answers selection questions about a mesh's triangles for the modeller. It removes duplicate
 * picked positions, lists triangles containing a vertex, finds picks on the border of the
 * selection, builds edges between picks that share a triangle, and finds triangles covered fully
 * or partly by the picks. Triangles come from the flat index buffer in groups of three, either
 * read directly or through Point3Buffer; lists of triangles store the three corner indices as the
 * float components of a Vector3, cast back to int when read. Overloads without an output list
 * return a new LinkedList; the others append to the given list without clearing it.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils;

import JAVARuntime.Point3;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;

import java.util.LinkedList;
import java.util.List;

public class VerticeSolver {

    public static List<Vector3> getUniqueVertices(List<PickVertice> pvl){
        return getUniqueVertices(pvl, new LinkedList<>());
    }

    /**
     * The first pick with each position is kept, in pick order, and the picks' own Vector3 objects
     * are added; entries already in out also count as taken.
     */
    public static List<Vector3> getUniqueVertices(List<PickVertice> pvl, List<Vector3> out){
        for (int i = 0; i < pvl.size(); i++) {
            PickVertice pv = pvl.get(i);
            Vector3 suv = pv.vertice;
            if(!findVertice(out, suv)){
                out.add(suv);
            }
        }
        return out;
    }

    private static boolean findVertice(List<Vector3> suvc, Vector3 find){
        for (int i = 0; i < suvc.size(); i++) {
            Vector3 suv = suvc.get(i);
            if(suv.equally(find)){
                return true;
            }
        }
        return false;
    }

    public static List<PickVertice> findVerticesWithUnselectedTriangles(List<PickVertice> verts, NativeIntBuffer indices){
        return findVerticesWithUnselectedTriangles(verts, indices, new LinkedList<>());
    }

    /**
     * A pick is reported when some triangle containing it has a corner outside the selection; a
     * pick used by no triangle is not reported, because the check over an empty list returns true.
     */
    public static List<PickVertice> findVerticesWithUnselectedTriangles(List<PickVertice> verts, NativeIntBuffer indices, List<PickVertice> outlist){
        for (int i = 0; i < verts.size(); i++) {
            PickVertice pv = verts.get(i);

            // Indices stored as floats are exact only up to 16777216 (2^24).
            List<Vector3> triangles = findTriangles(pv.idx, indices);
            if(!isAllTrianglesVerticesSelected(verts, triangles)){
                outlist.add(pv);
            }
        }
        return outlist;
    }

    /**
     * Returns true for an empty triangle list.
     */
    public static boolean isAllTrianglesVerticesSelected(List<PickVertice> verts, List<Vector3> triangles){
        for (int i = 0; i < triangles.size(); i++) {
            Vector3 t = triangles.get(i);
            boolean hx = isVerticeIndexSelected(verts, (int) t.x);
            boolean hy = isVerticeIndexSelected(verts, (int) t.y);
            boolean hz = isVerticeIndexSelected(verts, (int) t.z);

            if(!hx || !hy || !hz){
                return false;
            }
        }
        return true;
    }

    private static boolean isVerticeIndexSelected(List<PickVertice> verts, int iv){
        for (int i = 0; i < verts.size(); i++) {
            PickVertice pv = verts.get(i);
            if(iv == pv.idx){
                return true;
            }
        }
        return false;
    }

    public static List<Vector3> findTriangles(int index, NativeIntBuffer buffer){
        return findTriangles(index, buffer, new LinkedList<>());
    }

    /**
     * Steps three ints at a time, so the buffer's capacity must be a multiple of three.
     */
    public static List<Vector3> findTriangles(int index, NativeIntBuffer buffer, List<Vector3> out){
        for (int i = 0; i < buffer.capacity(); i +=3) {
            int ti = 0;
            int x = buffer.get(i+ti); ti++;
            int y = buffer.get(i+ti); ti++;
            int z = buffer.get(i+ti); ti++;

            // A triangle that contains the index twice is still added only once.
            if(x == index || y == index || z == index){
                out.add(new Vector3(x,y,z));
            }
        }
        return out;
    }

    public static List<Edge> findEdges(List<PickVertice> triangleVertices, Vertex mesh){
        return findEdges(triangleVertices, mesh, new LinkedList<>());
    }

    /**
     * For each pick, every triangle containing it is examined and the first other pick in nv found
     * among its corners yields one Edge carrying that triangle's normal, so a pair sharing a
     * triangle can be reported from both ends.
     */
    public static List<Edge> findEdges(List<PickVertice> triangleVertices, Vertex mesh, List<Edge> out){
        NativeIntBuffer triangles = mesh.getTriangles();
        Vector3Buffer vb = new Vector3Buffer(mesh.getVertices());
        new Vector3Buffer(mesh.getNormals());

        // The candidate list starts with every pick; the vertex itself is skipped as a match.
        // Each processed vertex is appended again, so the list grows by one per step.
        List<PickVertice> nv = new LinkedList<>(triangleVertices);

        // tcache is cleared before each pick so only that pick's triangles are examined.
        List<Vector3> tcache = new LinkedList<>();

        Vector3 pa = new Vector3();
        Vector3 pb = new Vector3();
        Vector3 pc = new Vector3();

        for (int i = 0; i < triangleVertices.size(); i++) {
            PickVertice from = triangleVertices.get(i);

            tcache.clear();
            findTriangles(from.idx, triangles, tcache);

            for (int f = 0; f < tcache.size(); f++) {
                Vector3 ctr = tcache.get(f);

                int t1 = (int) ctr.x;
                int t2 = (int) ctr.y;
                int t3 = (int) ctr.z;

                for (int l = 0; l < nv.size(); l++) {
                    PickVertice to = nv.get(l);

                    // The break keeps one edge per triangle and pick; when two picked corners
                    // qualify, the order of nv decides which one is used.
                    if(to.idx != from.idx && (to.idx == t1 || to.idx == t2 || to.idx == t3)){
                        vb.get(t1, pa);
                        vb.get(t2, pb);
                        vb.get(t3, pc);

                        // The normal is computed from the corner positions in stored order t1, t2,
                        // t3.
                        Vector3 normal = Vector3.triangleNormal(pa, pb, pc);

                        out.add(new Edge(from, to, normal));
                        break;
                    }
                }
            }

            nv.add(from);
        }

        return out;
    }

    public static List<Face> findFaces(List<PickVertice> vertice, Vertex mesh){
        return findFaces(vertice, mesh, new LinkedList<>());
    }

    /**
     * Each Face stores the three corner indices, the triangle number i and i*3, the offset of its
     * first int in the flat index buffer, e.g. triangle 4 starts at int 12.
     */
    public static List<Face> findFaces(List<PickVertice> vertice, Vertex mesh, List<Face> out){
        Point3Buffer triangles = new Point3Buffer(mesh.getTriangles());
        Point3 tmp = new Point3();

        for (int i = 0; i < triangles.capacity(); i++) {
            triangles.get(i, tmp);

            // A triangle counts as selected only when all three corners are picked.
            if(isTriangleSelected(tmp, vertice)){
                out.add(new Face(tmp.getX(), tmp.getY(), tmp.getZ(), i, (i*3)));
            }
        }

        return out;
    }

    private static boolean isTriangleSelected(Point3 triangle, List<PickVertice> vertices){
        boolean hx = isVerticeSelected(triangle.getX(), vertices);
        boolean hy = isVerticeSelected(triangle.getY(), vertices);
        boolean hz = isVerticeSelected(triangle.getZ(), vertices);

        return hx && hy && hz;

    }

    /**
     * Linear scan over the picks for each corner, so face searches cost triangles times picks.
     */
    private static boolean isVerticeSelected(int index, List<PickVertice> vertices){
        for (int i = 0; i < vertices.size(); i++) {
            PickVertice pv = vertices.get(i);

            if(pv.idx == index){
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same any-corner test as findAllFaces, so for the same inputs it equals the number
     * of faces that method adds.
     */
    public static int findAllFacesCount(List<PickVertice> vertice, Vertex mesh){
        Point3Buffer triangles = new Point3Buffer(mesh.getTriangles());
        Point3 triangle = new Point3();

        int triCount = 0;

        for (int i = 0; i < triangles.capacity(); i++) {
            triangles.get(i, triangle);

            if(isTriangleSelectedAtLeastOnce(triangle, vertice)){
                triCount++;
            }
        }

        return triCount;
    }

    public static List<Face> findAllFaces(List<PickVertice> vertice, Vertex mesh){
        return findAllFaces(vertice, mesh, new LinkedList<>());
    }

    public static List<Face> findAllFaces(List<PickVertice> vertice, Vertex mesh, List<Face> out){
        Point3Buffer triangles = new Point3Buffer(mesh.getTriangles());
        Point3 tmp = new Point3();

        for (int i = 0; i < triangles.capacity(); i++) {
            triangles.get(i, tmp);

            if(isTriangleSelectedAtLeastOnce(tmp, vertice)){
                out.add(new Face(tmp.getX(), tmp.getY(), tmp.getZ(), i, (i*3)));
            }
        }

        return out;
    }

    /**
     * A single picked corner is enough, unlike isTriangleSelected, which needs all three.
     */
    private static boolean isTriangleSelectedAtLeastOnce(Point3 triangle, List<PickVertice> vertices){
        boolean hx = isVerticeSelected(triangle.getX(), vertices);
        boolean hy = isVerticeSelected(triangle.getY(), vertices);
        boolean hz = isVerticeSelected(triangle.getZ(), vertices);

        return (hx || hy || hz);
    }


}
