/*
 * Converts a Vertex's mesh data in both directions between its native buffers and plain arrays,
 * engine vector lists, JAVARuntime vector lists and Variable lists. Getters read one of the
 * vertex's buffers (positions, triangles, normals, UVs, joints, weights) and build a new array or
 * list from it. Setters build a new native buffer from the input and pass it to the matching
 * Vertex setter. getCollisionVerticesFB transforms positions by a model matrix using per-thread
 * scratch objects. generateNormals computes smoothed per-vertex normals from a VertexData's
 * position and index arrays and stores them back into it.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.Utils;

import JAVARuntime.Point3;

import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Data.VertexData;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.List;

public class VertexConverter {

    /**
     * Scratch matrix reused by getCollisionVerticesFB; ThreadLocal gives each calling thread its
     * own instance, created by initialValue on that thread's first get, so concurrent calls from
     * different threads do not overwrite each other's matrix.
     */
    private static final ThreadLocal<Matrix4> matrix4TL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    /**
     * Per-thread scratch vector that getCollisionVerticesFB loads each vertex into and transforms
     * in place, avoiding one allocation per vertex.
     */
    private static final ThreadLocal<Vector3> vector3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * Flat copy of the position buffer, which the other methods here read as three floats per
     * vertex.
     */
    public static float[] getVerticesArray(Vertex vertex) {
        return vertex.getVertices().toArray();
    }

    /**
     * Flat index array, which the other methods here read as three ints per triangle.
     */
    public static int[] getIndicesArray(Vertex vertex) {
        return vertex.getTriangles().toArray();
    }

    public static float[] getNormalsArray(Vertex vertex) {
        return vertex.getNormals().toArray();
    }

    public static float[] getUVsArray(Vertex vertex) {
        return vertex.getUVs().toArray();
    }

    public static float[] getJointsArray(Vertex vertex) {
        return vertex.getJoints().toArray();
    }

    public static float[] getWeightsArray(Vertex vertex) {
        return vertex.getWeights().toArray();
    }

    public static ArrayList<Vector3> getVERTICES_LIST(Vertex vertex) {
        return Mathf.ConvertToVector3Array(vertex.getVertices());
    }

    /**
     * Passes the int index buffer to Mathf.ConvertToVector3Array, so triangles come back as
     * Vector3 values rather than ints.
     */
    public static ArrayList<Vector3> getINDICES_LIST(Vertex vertex) {
        return Mathf.ConvertToVector3Array(vertex.getTriangles());
    }

    public static ArrayList<Vector3> getNORMALS_LIST(Vertex vertex) {
        return Mathf.ConvertToVector3Array(vertex.getNormals());
    }

    public static ArrayList<Vector2> getTEXCOORD_LIST(Vertex vertex) {
        return Mathf.ConvertToVector2Array(vertex.getUVs());
    }

    /**
     * Returns a new buffer holding every position transformed by the model matrix; each point is
     * read into the scratch vector before it is transformed, so the vertex's own buffer is not
     * written.
     */
    public static NativeFloatBuffer getCollisionVerticesFB(Vertex vertex, float[] model) {
        // Sized from the source buffer's capacity, so it holds as many floats as the positions
        // buffer, while the loop below writes getVerticesCount triples.
        NativeFloatBuffer nnfb = new NativeFloatBuffer(vertex.getVertices().capacity());
        nnfb.position(0);

        Matrix4 mat4 = matrix4TL.get();
        // model is loaded as a column-major matrix once, before the loop, so every vertex gets the
        // same transform.
        mat4.setCollumMajorQuick(model);

        Vector3 temp = vector3TL.get();

        for (int i = 0; i < vertex.getVerticesCount(); i++) {
            // Reads vertex i into temp, transforms it in place (temp is both input and output of
            // multQuick), then appends its components.
            vertex.getVerticeAt(i, temp);
            mat4.multQuick(temp, temp);
            nnfb.put(temp);
        }

        return nnfb;
    }

    /**
     * Walks the positions buffer in steps of three across its full capacity, creating one new
     * JAVARuntime.Vector3 per triple; a capacity of 9 yields three vectors from floats 0-2, 3-5
     * and 6-8.
     */
    public static List<JAVARuntime.Vector3> getVerticesJavaList(Vertex vertex) {
        List<JAVARuntime.Vector3> lista = new ArrayList<>();
        NativeFloatBuffer buffer = vertex.getVertices();

        for (int i = 0; i < buffer.capacity(); i += 3) {
            lista.add(new JAVARuntime.Vector3(buffer.get(i + 0), buffer.get(i + 1), buffer.get(i + 2)));
        }

        return lista;
    }

    /**
     * Same triple walk over the index buffer, so each triangle's three int indices become the x, y
     * and z of one JAVARuntime.Vector3.
     */
    public static List<JAVARuntime.Vector3> getTriangleJavaList(Vertex vertex) {
        List<JAVARuntime.Vector3> lista = new ArrayList<>();
        NativeIntBuffer buffer = vertex.getTriangles();

        for (int i = 0; i < buffer.capacity(); i += 3) {
            lista.add(new JAVARuntime.Vector3(buffer.get(i + 0), buffer.get(i + 1), buffer.get(i + 2)));
        }
        return lista;
    }

    public static List<JAVARuntime.Vector3> getNormalsJavaList(Vertex vertex) {
        List<JAVARuntime.Vector3> lista = new ArrayList<>();
        NativeFloatBuffer buffer = vertex.getNormals();

        for (int i = 0; i < buffer.capacity(); i += 3) {
            lista.add(new JAVARuntime.Vector3(buffer.get(i + 0), buffer.get(i + 1), buffer.get(i + 2)));
        }
        return lista;
    }

    /**
     * UVs are read in pairs: a capacity of 6 gives three Vector2 values from floats 0-1, 2-3 and
     * 4-5.
     */
    public static List<JAVARuntime.Vector2> getUvsJavaList(Vertex vertex) {
        List<JAVARuntime.Vector2> lista = new ArrayList<>();
        NativeFloatBuffer buffer = vertex.getUVs();

        for (int i = 0; i < buffer.capacity(); i += 2) {
            lista.add(new JAVARuntime.Vector2(buffer.get(i + 0), buffer.get(i + 1)));
        }

        return lista;
    }

    /**
     * Joints are grouped three floats per vector, exactly like positions.
     */
    public static List<JAVARuntime.Vector3> getJointsJavaList(Vertex vertex) {
        List<JAVARuntime.Vector3> lista = new ArrayList<>();
        NativeFloatBuffer buffer = vertex.getJoints();

        for (int i = 0; i < buffer.capacity(); i += 3) {
            lista.add(new JAVARuntime.Vector3(buffer.get(i + 0), buffer.get(i + 1), buffer.get(i + 2)));
        }

        return lista;
    }

    /**
     * Weights use the same three-float grouping as joints.
     */
    public static List<JAVARuntime.Vector3> getWeightsJavaList(Vertex vertex) {
        List<JAVARuntime.Vector3> lista = new ArrayList<>();
        NativeFloatBuffer buffer = vertex.getWeights();

        for (int i = 0; i < buffer.capacity(); i += 3) {
            lista.add(new JAVARuntime.Vector3(buffer.get(i + 0), buffer.get(i + 1), buffer.get(i + 2)));
        }

        return lista;
    }

    /**
     * Flattens each Vector3 into slots 3i, 3i+1 and 3i+2 of a new buffer sized size()*3, then
     * replaces the vertex's position buffer with it.
     */
    public static void setVerticesFromList(List<Vector3> lista, Vertex vertex) {
        // A null list installs an empty buffer, so the previous positions are not kept; every
        // setter here handles null input the same way.
        if (lista == null) {
            vertex.setVertices(new NativeFloatBuffer(0));
            return;
        }

        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(lista.size() * 3);

        for (int i = 0, cont = 0; i < lista.size(); i++) {
            Vector3 vector3 = lista.get(i);
            nativeFloatBuffer.set(cont, vector3.x);
            cont++;
            nativeFloatBuffer.set(cont, vector3.y);
            cont++;
            nativeFloatBuffer.set(cont, vector3.z);
            cont++;
        }

        vertex.setVertices(nativeFloatBuffer);
    }

    /**
     * Same layout as setVerticesFromList, reading coordinates through each JAVARuntime.Vector3's
     * instance field.
     */
    public static void setVerticesFromJavaList(List<JAVARuntime.Vector3> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setVertices(new NativeFloatBuffer(0));
            return;
        }

        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(lista.size() * 3);

        for (int i = 0, cont = 0; i < lista.size(); i++) {
            JAVARuntime.Vector3 vector3 = lista.get(i);
            nativeFloatBuffer.set(cont, vector3.instance.x);
            cont++;
            nativeFloatBuffer.set(cont, vector3.instance.y);
            cont++;
            nativeFloatBuffer.set(cont, vector3.instance.z);
            cont++;
        }

        vertex.setVertices(nativeFloatBuffer);
    }

    /**
     * Entries whose vector3_value is null are skipped without advancing cont. The buffer is still
     * sized for every entry, so each skipped entry leaves three slots unwritten at the end; with
     * four entries and one null, floats 0-8 are set and 9-11 are not.
     */
    public static void setVerticesFromListNS2(List<Variable> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setVertices(new NativeFloatBuffer(0));
            return;
        }

        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(lista.size() * 3);

        int cont = 0;
        for (Variable v : lista) {
            if (v.vector3_value != null) {
                Vector3 vector3 = v.vector3_value;
                nativeFloatBuffer.set(cont, vector3.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.y);
                cont++;
                nativeFloatBuffer.set(cont, vector3.z);
                cont++;
            }
        }

        vertex.setVertices(nativeFloatBuffer);
    }

    /**
     * The array is passed to BufferUtils.createNativeFloatBuffer unchanged, so it must already be
     * flat x, y, z floats.
     */
    public static void setVerticesFromArray(float[] vertices, Vertex vertex) {
        if (vertices == null) {
            vertex.setVertices(new NativeFloatBuffer(0));
            return;
        }

        vertex.setVertices(BufferUtils.createNativeFloatBuffer(vertices));
    }

    /**
     * Each Point3's vector components are cast to int, which truncates toward zero, so 2.9 becomes
     * index 2; one Point3 gives the three indices of one triangle.
     */
    public static void setTrianglesFromPoint3List(List<Point3> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setTriangles(new NativeIntBuffer(0));
            return;
        }

        NativeIntBuffer nativeIntBuffer = new NativeIntBuffer(lista.size() * 3);

        for (int i = 0, cont = 0; i < lista.size(); i++) {
            Point3 point3 = lista.get(i);
            nativeIntBuffer.set(cont, (int) point3.vector.x);
            cont++;
            nativeIntBuffer.set(cont, (int) point3.vector.y);
            cont++;
            nativeIntBuffer.set(cont, (int) point3.vector.z);
            cont++;
        }

        vertex.setTriangles(nativeIntBuffer);
    }

    /**
     * Triangle indices from engine vectors, truncated to int the same way as in
     * setTrianglesFromPoint3List.
     */
    public static void setTrianglesFromList(List<Vector3> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setTriangles(new NativeIntBuffer(0));
            return;
        }

        NativeIntBuffer nativeIntBuffer = new NativeIntBuffer(lista.size() * 3);

        for (int i = 0, cont = 0; i < lista.size(); i++) {
            Vector3 vector3 = lista.get(i);
            nativeIntBuffer.set(cont, (int) vector3.x);
            cont++;
            nativeIntBuffer.set(cont, (int) vector3.y);
            cont++;
            nativeIntBuffer.set(cont, (int) vector3.z);
            cont++;
        }

        vertex.setTriangles(nativeIntBuffer);
    }

    public static void setTrianglesFromJavaList(List<JAVARuntime.Vector3> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setTriangles(new NativeIntBuffer(0));
            return;
        }

        NativeIntBuffer nativeIntBuffer = new NativeIntBuffer(lista.size() * 3);

        for (int i = 0, cont = 0; i < lista.size(); i++) {
            JAVARuntime.Vector3 vector3 = lista.get(i);
            nativeIntBuffer.set(cont, (int) vector3.instance.x);
            cont++;
            nativeIntBuffer.set(cont, (int) vector3.instance.y);
            cont++;
            nativeIntBuffer.set(cont, (int) vector3.instance.z);
            cont++;
        }

        vertex.setTriangles(nativeIntBuffer);
    }

    /**
     * Skips entries with no vector3_value as setVerticesFromListNS2 does, leaving the matching
     * trailing int slots unwritten.
     */
    public static void setTrianglesFromListNS2(List<Variable> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setTriangles(new NativeIntBuffer(0));
            return;
        }

        NativeIntBuffer nativeIntBuffer = new NativeIntBuffer(lista.size() * 3);

        int cont = 0;
        for (Variable v : lista) {
            if (v.vector3_value != null) {
                Vector3 vector3 = v.vector3_value;
                nativeIntBuffer.set(cont, (int) vector3.x);
                cont++;
                nativeIntBuffer.set(cont, (int) vector3.y);
                cont++;
                nativeIntBuffer.set(cont, (int) vector3.z);
                cont++;
            }
        }

        vertex.setTriangles(nativeIntBuffer);
    }

    /**
     * The index array is passed to BufferUtils.createNativeIntBuffer without regrouping.
     */
    public static void setTrianglesFromArray(int[] numbers, Vertex vertex) {
        if (numbers == null) {
            vertex.setTriangles(new NativeIntBuffer(0));
            return;
        }

        vertex.setTriangles(BufferUtils.createNativeIntBuffer(numbers));
    }

    /**
     * Each element is checked as an Object, so engine Vector3 elements are accepted as well as
     * JAVARuntime.Vector3. Elements of any other type are skipped, and their three slots at the
     * end stay unwritten.
     */
    public static void setNormalsFromJavaList(List<JAVARuntime.Vector3> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setNormals(new NativeFloatBuffer(0));
            return;
        }

        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(lista.size() * 3);

        for (int i = 0, cont = 0; i < lista.size(); i++) {
            Object o = lista.get(i);
            if (o instanceof JAVARuntime.Vector3) {
                JAVARuntime.Vector3 vector3 = (JAVARuntime.Vector3) o;
                nativeFloatBuffer.set(cont, vector3.instance.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.instance.y);
                cont++;
                nativeFloatBuffer.set(cont, vector3.instance.z);
                cont++;
            } else if (o instanceof Vector3) {
                Vector3 vector3 = (Vector3) o;
                nativeFloatBuffer.set(cont, vector3.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.y);
                cont++;
                nativeFloatBuffer.set(cont, vector3.z);
                cont++;
            }

        }

        vertex.setNormals(nativeFloatBuffer);
    }

    /**
     * Normals come from each Variable's vector3_value, and null values are skipped as in
     * setVerticesFromListNS2.
     */
    public static void setNormalsFromListNS2(List<Variable> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setNormals(new NativeFloatBuffer(0));
            return;
        }

        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(lista.size() * 3);

        int cont = 0;
        for (Variable v : lista) {
            if (v.vector3_value != null) {
                Vector3 vector3 = v.vector3_value;
                nativeFloatBuffer.set(cont, vector3.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.y);
                cont++;
                nativeFloatBuffer.set(cont, vector3.z);
                cont++;
            }

        }

        vertex.setNormals(nativeFloatBuffer);
    }

    public static void setNormalsFromArray(float[] numbers, Vertex vertex) {
        if (numbers == null) {
            vertex.setNormals(new NativeFloatBuffer(0));
            return;
        }
        vertex.setNormals(BufferUtils.createNativeFloatBuffer(numbers));
    }

    /**
     * Only elements that are a JAVARuntime.Vector2, a JAVARuntime.Vector3 or an engine Vector3 are
     * written, and only their x and y. Anything else is skipped and leaves its two slots unwritten
     * at the end.
     */
    public static void setUVsFromJavaList(List<JAVARuntime.Vector2> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setUVs(new NativeFloatBuffer(0));
            return;
        }

        // Two floats per element, so three elements make a buffer of 6.
        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(lista.size() * 2);

        for (int i = 0, cont = 0; i < lista.size(); i++) {
            Object o = lista.get(i);
            if (o instanceof JAVARuntime.Vector2) {
                JAVARuntime.Vector2 vector2 = (JAVARuntime.Vector2) o;
                nativeFloatBuffer.set(cont, vector2.instance.x);
                cont++;
                nativeFloatBuffer.set(cont, vector2.instance.y);
                cont++;
            } else if (o instanceof JAVARuntime.Vector3) {
                JAVARuntime.Vector3 vector3 = (JAVARuntime.Vector3) o;
                nativeFloatBuffer.set(cont, vector3.instance.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.instance.y);
                cont++;
            } else if (o instanceof Vector3) {
                Vector3 vector3 = (Vector3) o;
                nativeFloatBuffer.set(cont, vector3.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.y);
                cont++;
            }
        }
        vertex.setUVs(nativeFloatBuffer);
    }

    /**
     * Only x and y of each vector3_value are written, two slots per entry; z is dropped, and null
     * values are skipped, leaving their slots at the end unwritten.
     */
    public static void setUVsFromListNS2(List<Variable> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setUVs(new NativeFloatBuffer(0));
            return;
        }

        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(lista.size() * 2);

        int cont = 0;
        for (Variable v : lista) {
            if (v.vector3_value != null) {
                Vector3 vector3 = v.vector3_value;
                nativeFloatBuffer.set(cont, vector3.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.y);
                cont++;
            }

        }
        vertex.setUVs(nativeFloatBuffer);
    }

    public static void setUVsFromArray(float[] numbers, Vertex vertex) {
        if (numbers == null) {
            vertex.setUVs(new NativeFloatBuffer(0));
            return;
        }

        vertex.setUVs(BufferUtils.createNativeFloatBuffer(numbers));
    }

    /**
     * Joint data is accepted as JAVARuntime.Vector3 or engine Vector3, three floats each; other
     * element types are skipped as in setNormalsFromJavaList.
     */
    public static void setJointsFromList(List<JAVARuntime.Vector3> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setJoints(new NativeFloatBuffer(0));
            return;
        }

        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(lista.size() * 3);

        for (int i = 0, cont = 0; i < lista.size(); i++) {
            Object o = lista.get(i);
            if (o instanceof JAVARuntime.Vector3) {
                JAVARuntime.Vector3 vector3 = (JAVARuntime.Vector3) o;
                nativeFloatBuffer.set(cont, vector3.instance.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.instance.y);
                cont++;
                nativeFloatBuffer.set(cont, vector3.instance.z);
                cont++;
            } else if (o instanceof Vector3) {
                Vector3 vector3 = (Vector3) o;
                nativeFloatBuffer.set(cont, vector3.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.y);
                cont++;
                nativeFloatBuffer.set(cont, vector3.z);
                cont++;
            }

        }

        vertex.setJoints(nativeFloatBuffer);
    }

    public static void setJointsFromArray(float[] numbers, Vertex vertex) {
        if (numbers == null) {
            vertex.setJoints(new NativeFloatBuffer(0));
            return;
        }

        vertex.setJoints(BufferUtils.createNativeFloatBuffer(numbers));
    }

    /**
     * Same element handling and layout as setJointsFromList, written to the weights buffer.
     */
    public static void setWeightsFromList(List<JAVARuntime.Vector3> lista, Vertex vertex) {
        if (lista == null) {
            vertex.setWeights(new NativeFloatBuffer(0));
            return;
        }

        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(lista.size() * 3);

        for (int i = 0, cont = 0; i < lista.size(); i++) {
            Object o = lista.get(i);
            if (o instanceof JAVARuntime.Vector3) {
                JAVARuntime.Vector3 vector3 = (JAVARuntime.Vector3) o;
                nativeFloatBuffer.set(cont, vector3.instance.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.instance.y);
                cont++;
                nativeFloatBuffer.set(cont, vector3.instance.z);
                cont++;
            } else if (o instanceof Vector3) {
                Vector3 vector3 = (Vector3) o;
                nativeFloatBuffer.set(cont, vector3.x);
                cont++;
                nativeFloatBuffer.set(cont, vector3.y);
                cont++;
                nativeFloatBuffer.set(cont, vector3.z);
                cont++;
            }

        }

        vertex.setWeights(nativeFloatBuffer);
    }

    public static void setWeightsFromArray(float[] numbers, Vertex vertex) {
        if (numbers == null) {
            vertex.setWeights(new NativeFloatBuffer(0));
            return;
        }

        vertex.setWeights(BufferUtils.createNativeFloatBuffer(numbers));
    }

    // Accumulates face normals per vertex, then normalizes them; stops a pass at the first out-of-range index
    public static void generateNormals(VertexData data) {
        final float[] verticesData;
        int[] indicesData;

        // Positions are read as flat x, y, z triples and indices as one triple per triangle.
        verticesData = data.getVERTICES_ARRAY();
        indicesData = data.getINDICES_ARRAY();

        // Returns without writing when either array is missing or has fewer than two entries, so
        // the data keeps whatever normals it had.
        if (verticesData == null || verticesData.length < 2 || indicesData == null || indicesData.length < 2) {
            return;
        }

        final float[] normalsData;
        // One normal slot per position float, starting at zero so face normals can be summed into
        // it; a vertex used by no triangle keeps a zero sum.
        normalsData = new float[verticesData.length];

        // Scratch vectors allocated once per call and reused for every triangle.
        final Vector3 v1 = new Vector3();
        final Vector3 v2 = new Vector3();
        final Vector3 v3 = new Vector3();
        final Vector3 normal = new Vector3();

        try {
            // An index outside the positions, or a final partial triple when the index count is
            // not a multiple of three, throws IndexOutOfBoundsException here; sums already added
            // for earlier triangles are kept.
            for (int j = 0; j < indicesData.length; j += 3) {
                int index0 = indicesData[j];
                int index1 = indicesData[j + 1];
                int index2 = indicesData[j + 2];

                findVertice(verticesData, index0, v1);
                findVertice(verticesData, index1, v2);
                findVertice(verticesData, index2, v3);

                Vector3.triangleNormal(v1, v2, v3, normal);

                // The same face normal is added to all three corners, so a vertex shared by
                // several triangles ends up with the sum of their face normals.
                appendNormal(normalsData, index0, normal);
                appendNormal(normalsData, index1, normal);
                appendNormal(normalsData, index2, normal);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            // normalsData.length / 3 counts whole triples, so 12 floats give four vertices to
            // normalize.
            for (int i = 0; i < normalsData.length / 3; i++) {
                normalize(normalsData, i, normal);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Stored even when a pass above stopped early, so partial results still reach the vertex
        // data.
        data.setNORMALS_ARRAY(normalsData);
    }

    /**
     * Loads vertex index into temp from floats 3*index through 3*index+2; index 4 reads
     * verticesData[12], [13] and [14].
     */
    private static void findVertice(float[] verticesData, int index, Vector3 temp) {
        int firstIndex = index * 3;

        temp.setX(verticesData[firstIndex + 0]);
        temp.setY(verticesData[firstIndex + 1]);
        temp.setZ(verticesData[firstIndex + 2]);
    }

    /**
     * Adds temp to the normal slot of vertex index instead of overwriting it, which is why
     * normalsData must start at zero.
     */
    private static void appendNormal(float[] normalsData, int index, Vector3 temp) {
        int firstIndex = index * 3;

        normalsData[firstIndex + 0] += temp.x;
        normalsData[firstIndex + 1] += temp.y;
        normalsData[firstIndex + 2] += temp.z;
    }

    /**
     * Reads the summed normal of vertex index into temp, normalizes it with normalizeLocal and
     * writes it back to the same three slots.
     */
    private static void normalize(float[] normalsData, int index, Vector3 temp) {
        int firstIndex = index * 3;

        temp.setX(normalsData[firstIndex + 0]);
        temp.setY(normalsData[firstIndex + 1]);
        temp.setZ(normalsData[firstIndex + 2]);

        temp.normalizeLocal();

        normalsData[firstIndex + 0] = temp.x;
        normalsData[firstIndex + 1] = temp.y;
        normalsData[firstIndex + 2] = temp.z;
    }
}
