/*
 * Extrudes a selection of picked mesh vertices along one shared offset and returns the new
 * selection. If the picks reduce to one unique vertex, it just appends a scaled copy of it.
 * Otherwise interior picks are moved in place, and border picks (those also used by unselected
 * triangles) are duplicated at the offset. Two side triangles are built per border edge, and the
 * cap faces are rewired to the copies. The new vertices, triangles and normals are then appended
 * in that order. The caller's list is cleared and refilled, so it holds the result afterwards.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Adapters.Vector3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;

import java.util.LinkedList;
import java.util.List;

public class Extruder {


    /**
     * True when the picks collapse to a single unique vertex, as decided by VerticeSolver, even if
     * several entries were picked.
     */
    private static boolean isASingleVertice(List<PickVertice> vertices) {
        return VerticeSolver.getUniqueVertices(vertices).size() == 1;
    }

    public static List<PickVertice> extrude(List<PickVertice> vertices, Vertex vertex) {

        if (vertices.size() == 1 || isASingleVertice(vertices)) {
            final Vector3Buffer newVertices = BufferUtils.createVector3Buffer(1);
            final Vector3 v = vertices.get(0).vertice.clone();
            // The copy is pushed away from the origin by scaling its coordinates, e.g. (1, 2, 0)
            // becomes (1.1, 2.2, 0); no triangles are added for it.
            v.mulLocal(1.1f);
            newVertices.set(0, v);

            // Read before appending, because the current count is the index the new vertex
            // receives.
            final int firstVerticeCount = vertex.getVerticesCount();
            vertex.appendVertices(newVertices);
            vertex.appendNormals(BufferUtils.createVector3Buffer(1));

            vertices.clear();
            vertices.add(new PickVertice(firstVerticeCount).setVertice(v));

            return vertices;
        }

        // This vector is added whole to each vertex, so its length is the extrusion distance.
        final Vector3 normal = NormalsSolver.calculateSelectedVerticesPerpendicularNormal(vertices, vertex.getNormals());

        // Border picks share a triangle with unpicked vertices and need copies plus side walls;
        // the rest are interior and only move.
        final List<PickVertice> verticesWithUnselectedTriangles = VerticeSolver.findVerticesWithUnselectedTriangles(vertices, vertex.getTriangles());
        final List<PickVertice> interiorVertices = new LinkedList<>(vertices);
        interiorVertices.removeAll(verticesWithUnselectedTriangles);

        //os vertices interiores, ou seja todos os vertices selecionados menos os vertices de borda são simplesmente somados à normal
        for (int i = 0; i < interiorVertices.size(); i++) {
            final PickVertice p = interiorVertices.get(i);
            final Vector3 vertice = p.vertice.clone();
            vertice.addLocal(normal);
            vertex.setVerticeAt(p.idx, vertice);
        }

        //os vertices de borda não podem apenas ser somados à normal pois é necessário criar triangulos que interliguem os dois planos
        final List<ExtrudeVerticeLink> extrudeVerticeLinks = new LinkedList<>();
        final Vector3Buffer newVerticesBuffer = BufferUtils.createVector3Buffer(verticesWithUnselectedTriangles.size());

        // Captured before any append, so firstVerticeCount + i is the index each copy gets when
        // newVerticesBuffer is appended later; e.g. 8 existing vertices and 4 border picks give
        // copies 8 to 11.
        final int firstVerticeCount = vertex.getVerticesCount();
        for (int i = 0; i < verticesWithUnselectedTriangles.size(); i++) {
            final PickVertice p = verticesWithUnselectedTriangles.get(i);
            final Vector3 vertice = p.vertice.clone();
            vertice.addLocal(normal);
            newVerticesBuffer.set(i, vertice);
            extrudeVerticeLinks.add(new ExtrudeVerticeLink(p, vertice, firstVerticeCount + i));//o idx ja nasce certo
        }

        final List<Edge> edges = VerticeSolver.findEdges(verticesWithUnselectedTriangles, vertex);

        // Room for two triangles per edge; t counts the slots actually written.
        final Point3Buffer trianglesBuffer = BufferUtils.createPoint3Buffer(edges.size() * 2);// 2 triângulos para cada aresta

        int t = 0;
        final Vector3 triNormal = new Vector3();
        for (int i = 0; i < edges.size(); i++) {
            final Edge edge = edges.get(i);

            // Links are matched by object identity, so edges must hold the same PickVertice
            // instances as the border list or the edge is skipped.
            final ExtrudeVerticeLink v0Link = findLinkOriginal(edge.v0, extrudeVerticeLinks);
            final ExtrudeVerticeLink v1Link = findLinkOriginal(edge.v1, extrudeVerticeLinks);

            if (v0Link != null && v1Link != null) {
                final int v0Idx = edge.v0.idx;
                final int v1Idx = edge.v1.idx;

                final Vector3 v0 = edge.v0.vertice;
                final Vector3 v1 = edge.v1.vertice;

                final int newV0Idx = v0Link.newIdx;
                final int newV1Idx = v1Link.newIdx;

                final Vector3 newV0 = v0Link.newPos;
                final Vector3 newV1 = v1Link.newPos;

                final Vector3 refNormal = edge.normal;
                // The side quad v0, v1, newV1, newV0 is split into two triangles; each keeps its
                // winding if its normal agrees with the edge normal and is reversed otherwise, so
                // the walls face the same side as the edge.
                Vector3.triangleNormal(v0, v1, newV1, triNormal);
                if (triNormal.dot(refNormal) > 0)
                    trianglesBuffer.set(t, v0Idx, v1Idx, newV1Idx);
                else
                    trianglesBuffer.set(t, newV1Idx, v1Idx, v0Idx);
                t += 1;

                Vector3.triangleNormal(v0, newV1, newV0, triNormal);
                if (triNormal.dot(refNormal) > 0)
                    trianglesBuffer.set(t, v0Idx, newV1Idx, newV0Idx);
                else
                    trianglesBuffer.set(t, newV0Idx, newV1Idx, v0Idx);
                t += 1;

            }
        }

        // One normal per copy, taken from the first edge touching its original; a copy with no
        // edge leaves its entry unset.
        final Vector3Buffer normalsBuffer = BufferUtils.createVector3Buffer(verticesWithUnselectedTriangles.size());
        for (int i = 0; i < verticesWithUnselectedTriangles.size(); i++) {
            final PickVertice pp = verticesWithUnselectedTriangles.get(i);
            final Edge foundEdge = findEdge(pp, edges);
            if (foundEdge != null) {
                normalsBuffer.set(i, foundEdge.normal);
            }
        }

        // Faces with all three corners picked form the cap. Their border corners move to the
        // copies, so the cap follows the offset and meets the side faces.
        final NativeIntBuffer meshTriangles = vertex.getTriangles();
        final List<Face> capFaces = VerticeSolver.findFaces(vertices, vertex);
        for (int i = 0; i < capFaces.size(); i++) {
            for (int c = 0; c < 3; c++) {
                // firstTriangleVerticeIndex addresses the flat triangle index buffer, so adding c
                // walks the face's three corners.
                final int at = capFaces.get(i).firstTriangleVerticeIndex + c;
                for (int l = 0; l < extrudeVerticeLinks.size(); l++) {
                    if (meshTriangles.get(at) == extrudeVerticeLinks.get(l).original.idx)
                        meshTriangles.set(at, extrudeVerticeLinks.get(l).newIdx);
                }
            }
        }

        // Vertices go first so the indices used by the side and cap triangles exist, then
        // triangles, then one normal per new vertex.
        vertex.appendVertices(newVerticesBuffer);
        vertex.appendTriangles(trianglesBuffer);
        vertex.appendNormals(normalsBuffer);


        // Only the copies form the new selection; interior vertices, though moved, are left out of
        // it.
        vertices.clear();
        for (int i = 0; i < extrudeVerticeLinks.size(); i++) {
            final ExtrudeVerticeLink l = extrudeVerticeLinks.get(i);
            vertices.add(new PickVertice(l.newIdx).setVertice(l.newPos));
        }

        return vertices;
    }


    /**
     * Linear search by reference; returns null when the pick is not a border vertex.
     */
    private static ExtrudeVerticeLink findLinkOriginal(PickVertice original,
                                                       List<ExtrudeVerticeLink> extrudeVerticeLinks) {
        for (int i = 0; i < extrudeVerticeLinks.size(); i++) {
            final ExtrudeVerticeLink v = extrudeVerticeLinks.get(i);
            if (v.original == original)
                return v;
        }
        return null;
    }

    /**
     * Returns the first edge that has pp at either end, or null if none does.
     */
    private static Edge findEdge(PickVertice pp, List<Edge> edges) {
        for (int i = 0; i < edges.size(); i++) {
            Edge e = edges.get(i);
            if (e.v0 == pp || e.v1 == pp)
                return e;
        }
        return null;
    }
}
