/*
 * Computes direction vectors for the modeller from picked vertices, from loose positions, and for
 * a whole mesh. The pick-based method adds up the picked vertex positions read from a float buffer
 * and normalizes the sum. The list-based method builds triangles from the positions three at a
 * time and combines their normals. The smooth-normal method adds each valid triangle's normal onto
 * its three corner vertices, normalizes every entry and stores the buffer back on the mesh.
 * Overloads without an output vector allocate a new Vector3; the others overwrite and return the
 * one given.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;

import java.util.List;

public class NormalsSolver {

    public static Vector3 calculateSelectedVerticesPerpendicularNormal(List<PickVertice> verts, NativeFloatBuffer vertices){
        return calculateSelectedVerticesPerpendicularNormal(verts, vertices, new Vector3());
    }

    public static Vector3 calculateSelectedVerticesPerpendicularNormal(List<PickVertice> verts, NativeFloatBuffer vertices, Vector3 outNormal){
        // The reader looks up a vertex position by the pick's idx in the flat float buffer.
        Vector3Buffer verticeReader = new Vector3Buffer(vertices);

        // An empty or single-vertex pick gives the zero vector instead of a direction.
        if (verts.size() < 2) {
            outNormal.set(0);
            return outNormal;
        }

        // Two picks give the normalized sum of their positions, e.g. (1,0,0) and (0,1,0) give
        // about (0.707,0.707,0), the same as the general loop below would produce.
        if (verts.size() == 2) {
            //2 vertices average
            PickVertice pvA = verts.get(0);
            PickVertice pvB = verts.get(1);

            Vector3 va = verticeReader.get(pvA.idx);
            Vector3 vb = verticeReader.get(pvB.idx);

            outNormal.set(0);
            outNormal.addLocal(va);
            outNormal.addLocal(vb);
            outNormal.normalizeLocal();

            return outNormal;
        }

        // pnt is the target of every read in the loop, so only one scratch vector is created
        // however many vertices are picked.
        Vector3 pnt = new Vector3();
        outNormal.set(0);
        //all other cases
        for (int i = 0; i < verts.size(); i++) {
            PickVertice vertice = verts.get(i);
            verticeReader.get(vertice.idx, pnt);

            outNormal.addLocal(pnt);
        }
        // Normalizing the plain sum once gives the direction of the positions' centroid from the
        // origin, because dividing by the count would not change the direction.
        outNormal.normalizeLocal();
        return outNormal;
    }

    public static Vector3 calculateUniqueVerticesPerpendicularNormal(List<Vector3> suv){
        return calculateUniqueVerticesPerpendicularNormal(suv, new Vector3());
    }

    public static Vector3 calculateUniqueVerticesPerpendicularNormal(List<Vector3> suv, Vector3 outNormal){
        // Fewer than two positions give the zero vector.
        if (suv.size() < 2) {
            //return origin normal
            outNormal.set(0);
            return outNormal;
        }

        // Copies are taken so triangleNormal works on local vectors; pc repeats pb, so the
        // triangle has only two distinct corners.
        if (suv.size() == 2) {
            //2 vertices: triangle with the second point repeated
            Vector3 pa = new Vector3();
            Vector3 pb = new Vector3();
            Vector3 pc = new Vector3();
            pa.set(suv.get(0));
            pb.set(suv.get(1));
            pc.set(suv.get(1));

            Vector3.triangleNormal(pa, pb, pc, outNormal);
            return outNormal;
        }

        Vector3 p0 = new Vector3();
        Vector3 p1 = new Vector3();
        Vector3 p2 = new Vector3();
        Vector3 pnt = new Vector3();
        outNormal.set(0);
        //all other cases
        for (int i = 0; i < suv.size(); i += 3) {
            p0.set(suv.get(i));

            if (suv.size() > i+1) p1.set(suv.get(i+1));
            else p1.set(p0);

            if (suv.size() > i+2) p2.set(suv.get(i+2));
            else p2.set(p1);

            Vector3.triangleNormal(p0, p1, p2, pnt);
            outNormal.addLocal(pnt);
            // The running total is normalized after every triangle, not once at the end, so each
            // step mixes the new triangle normal with the unit result so far and the outcome
            // depends on triangle order.
            outNormal.normalizeLocal();
            System.out.println("Step norm "+pnt.toString(2)+" | "+outNormal.toString(2));

        }
        return outNormal;
    }

    public static void calculateSmoothNormals(Vertex mesh){
        Point3Buffer triangles = new Point3Buffer(mesh.getTriangles());
        Vector3Buffer vertices = new Vector3Buffer(mesh.getVertices());
        Vector3Buffer normals;

        // A normals buffer smaller than the vertex buffer is replaced by a clone of the vertex
        // buffer, which only serves to get a buffer of the right size; its contents are zeroed
        // next.
        if(mesh.getNormals().capacity() < mesh.getVertices().capacity()){
            normals = new Vector3Buffer(mesh.getVertices().clone());
        }else {
            normals = new Vector3Buffer(mesh.getNormals());
        }

        // Every entry starts at zero so that only the triangles below contribute; otherwise old
        // normals or cloned positions would be summed in.
        for (int i = 0; i < normals.capacity(); i++) {
            normals.set(i, 0, 0, 0);
        }

        Vector3 v0 = new Vector3();
        Vector3 v1 = new Vector3();
        Vector3 v2 = new Vector3();

        Vector3 nor = new Vector3();

        for (int i = 0; i < triangles.capacity(); i++) {
            int x = triangles.getX(i);
            int y = triangles.getY(i), z = triangles.getZ(i);
            // A triangle that repeats an index, e.g. (4,4,7), is skipped and adds nothing to any
            // vertex.
            if (x == y || x == z || y == z) {
                //skip degenerate triangles
                continue;
            }

            vertices.get(x, v0);
            vertices.get(y, v1);
            vertices.get(z, v2);
            nor.set(0, 0, 0);
            Vector3.triangleNormal(v0, v1, v2, nor);

            // A zero normal from three distinct indices is only reported on the console; adding it
            // below leaves the sums unchanged.
            if (nor.equally(0,0,0)) {

                System.out.println("Invalid triangle normal "+nor.toString(2)+" vertices:");
                System.out.println("-----V0: "+v0.toString(2));
                System.out.println("-----V1: "+v1.toString(2));
                System.out.println("-----V2: "+v2.toString(2));
            }

            // All three corners receive the same face normal, so a vertex shared by several
            // triangles holds the sum of their normals.
            normals.appendToValue(x, nor);
            normals.appendToValue(y, nor);
            normals.appendToValue(z, nor);
        }

        // Normalizing each sum turns it into an averaged direction; vertices used by no triangle
        // have nothing accumulated.
        for (int i = 0; i < normals.capacity(); i++) {
            normals.normalizeLocal(i);
        }

        // Setting the buffer is needed when a new one was created by cloning, since the mesh does
        // not yet hold it.
        mesh.setNormals(normals);



    }


}
