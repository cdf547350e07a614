/*
 * Adds a triangle over the first three picked vertices unless the mesh already has one built from
 * those same three indices. It views the mesh's index buffer as triplets and scans every triangle.
 * If none matches, it appends a three-index buffer in pick order. FillFaceResult reports which
 * outcome happened.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Utils;

import JAVARuntime.Point3;

import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Adapters.Point3Buffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Utils.VerticePickingSystem.PickVertice;

import java.util.List;

public class FillFace {

    /**
     * Needs at least three picks; any beyond the third are ignored, and the winding follows pick
     * order.
     */
    public static FillFaceResult fillFace(List<PickVertice> pickVertices, Vertex vertexComponent) {
        final PickVertice v0 = pickVertices.get(0);
        final PickVertice v1 = pickVertices.get(1);
        final PickVertice v2 = pickVertices.get(2);

        final int v0i = v0.idx;
        final int v1i = v1.idx;
        final int v2i = v2.idx;

        final Point3Buffer triangles = new Point3Buffer(vertexComponent.getTriangles());

        final Point3 point = new Point3();

        for (int i = 0; i < triangles.capacity(); i++) {
            triangles.get(i, point);
            // Order and winding are ignored: picks (2, 5, 7) match a stored (7, 2, 5) or (5, 2,
            // 7).
            if (compareTriangleVertices(v0i, v1i, v2i, point.getX(), point.getY(), point.getZ())) {
                return FillFaceResult.AlreadyFilled;
            }
        }

        final NativeIntBuffer triangle = new NativeIntBuffer(3);
        triangle.set(0, v0i);
        triangle.set(1, v1i);
        triangle.set(2, v2i);

        // Only indices are appended; no vertices or normals change.
        vertexComponent.appendTriangles(triangle);

        return FillFaceResult.Success;
    }

    /**
     * True only when each picked index appears somewhere in the stored triangle.
     */
    private static boolean compareTriangleVertices(int v0i, int v1i, int v2i, int x, int y, int z) {
        final boolean v0 = compareVertice(v0i, x, y, z);
        final boolean v1 = compareVertice(v1i, x, y, z);
        final boolean v2 = compareVertice(v2i, x, y, z);
        return v0 && v1 && v2;
    }

    /**
     * True if v equals any of the three stored indices.
     */
    private static boolean compareVertice(int v, int x, int y, int z) {
        if (v == x)
            return true;
        else if (v == y)
            return true;
        else if (v == z)
            return true;
        else return false;
    }

    public enum FillFaceResult {
        Success,
        AlreadyFilled
    }
}
