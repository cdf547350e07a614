/*
 * Stand-in for the jPCT-AE 3D library (com.threed.jpct), which no registry serves. NOT the real
 * library: a small replacement written for this project from its caller (ModelImporter/D3DS), with
 * only the members the project uses. A triangle mesh (positions, optional texture coordinates,
 * triangle indices) with a centre and a rotation matrix; rotateMesh() bakes the rotation into the
 * positions, build() works out the bounding box and the vertex normals.
 */
package com.threed.jpct;

import java.util.Arrays;

public class Object3D {
    String name = "";
    float[] positions = new float[0];
    float[] uvs = new float[0];
    int[] triangles;
    int triangleCount;
    float[] normals = new float[0];
    final float[] boundingBox = new float[6];
    private SimpleVector center = SimpleVector.ORIGIN;
    private Matrix rotation = new Matrix();

    public Object3D(int maxTriangles) {
        triangles = new int[Math.max(0, maxTriangles) * 3];
    }

    void addTriangle(int a, int b, int c) {
        if ((triangleCount + 1) * 3 > triangles.length) {
            triangles = Arrays.copyOf(triangles, Math.max(3, triangles.length * 2));
        }
        triangles[triangleCount * 3] = a;
        triangles[triangleCount * 3 + 1] = b;
        triangles[triangleCount * 3 + 2] = c;
        triangleCount++;
    }

    public void setCenter(SimpleVector center) {
        this.center = center;
    }

    public void rotateX(float angle) {
        rotation.multiply(Matrix.rotationX(angle));
    }

    public void setRotationMatrix(Matrix matrix) {
        rotation = matrix;
    }

    /**
     * Turns the positions by the rotation matrix around the centre.
     */
    public void rotateMesh() {
        float[] m = rotation.m;
        for (int i = 0; i + 2 < positions.length; i += 3) {
            float x = positions[i] - center.x, y = positions[i + 1] - center.y, z = positions[i + 2] - center.z;
            positions[i] = m[0] * x + m[1] * y + m[2] * z + m[3] + center.x;
            positions[i + 1] = m[4] * x + m[5] * y + m[6] * z + m[7] + center.y;
            positions[i + 2] = m[8] * x + m[9] * y + m[10] * z + m[11] + center.z;
        }
    }

    /**
     * One object holding both meshes: the second's vertices follow the first's.
     */
    public static Object3D mergeObjects(Object3D first, Object3D second) {
        Object3D merged = new Object3D(first.triangleCount + second.triangleCount);
        int firstVertices = first.positions.length / 3;
        merged.positions = new float[first.positions.length + second.positions.length];
        System.arraycopy(first.positions, 0, merged.positions, 0, first.positions.length);
        System.arraycopy(second.positions, 0, merged.positions, first.positions.length, second.positions.length);
        if (first.uvs.length > 0 || second.uvs.length > 0) {
            merged.uvs = new float[merged.positions.length / 3 * 2];
            System.arraycopy(first.uvs, 0, merged.uvs, 0, Math.min(first.uvs.length, firstVertices * 2));
            System.arraycopy(second.uvs, 0, merged.uvs, firstVertices * 2,
                    Math.min(second.uvs.length, merged.uvs.length - firstVertices * 2));
        }
        for (int t = 0; t < first.triangleCount; t++) {
            merged.addTriangle(first.triangles[t * 3], first.triangles[t * 3 + 1], first.triangles[t * 3 + 2]);
        }
        for (int t = 0; t < second.triangleCount; t++) {
            merged.addTriangle(second.triangles[t * 3] + firstVertices,
                    second.triangles[t * 3 + 1] + firstVertices, second.triangles[t * 3 + 2] + firstVertices);
        }
        merged.name = first.name.isEmpty() ? second.name : first.name;
        return merged;
    }

    /**
     * Works out the bounding box (min x, max x, min y, max y, min z, max z) and the vertex
     * normals (the normalised sum of the face normals around each vertex).
     */
    public void build() {
        Arrays.fill(boundingBox, 0);
        for (int i = 0; i + 2 < positions.length; i += 3) {
            for (int axis = 0; axis < 3; axis++) {
                float v = positions[i + axis];
                if (i == 0 || v < boundingBox[axis * 2]) boundingBox[axis * 2] = v;
                if (i == 0 || v > boundingBox[axis * 2 + 1]) boundingBox[axis * 2 + 1] = v;
            }
        }
        normals = new float[positions.length];
        for (int t = 0; t < triangleCount; t++) {
            int a = triangles[t * 3] * 3, b = triangles[t * 3 + 1] * 3, c = triangles[t * 3 + 2] * 3;
            float ux = positions[b] - positions[a], uy = positions[b + 1] - positions[a + 1], uz = positions[b + 2] - positions[a + 2];
            float vx = positions[c] - positions[a], vy = positions[c + 1] - positions[a + 1], vz = positions[c + 2] - positions[a + 2];
            float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
            for (int corner : new int[]{a, b, c}) {
                normals[corner] += nx;
                normals[corner + 1] += ny;
                normals[corner + 2] += nz;
            }
        }
        for (int i = 0; i + 2 < normals.length; i += 3) {
            float len = (float) Math.sqrt(normals[i] * normals[i] + normals[i + 1] * normals[i + 1] + normals[i + 2] * normals[i + 2]);
            if (len > 0) {
                normals[i] /= len;
                normals[i + 1] /= len;
                normals[i + 2] /= len;
            }
        }
    }
}
