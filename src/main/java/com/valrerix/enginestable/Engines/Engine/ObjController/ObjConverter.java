/*
 * Converts a parsed javagl Obj into an engine Vertex by copying its positions, normals,
 * two-component texture coordinates and face vertex indices into native buffers. A null Obj yields
 * null, and importObj uses that null to fall back from engine loading to project loading.
 */
package com.valrerix.enginestable.Engines.Engine.ObjController;

import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;

public class ObjConverter {

    public static Vertex toVertex(Obj obj){
        if(obj != null){
            NativeFloatBuffer vertexes = BufferUtils.createNativeFloatBuffer(ObjData.getVerticesArray(obj));
            NativeFloatBuffer normals = BufferUtils.createNativeFloatBuffer(ObjData.getNormalsArray(obj));
            // The 2 asks ObjData for two texture coordinate components (u and v) per vertex.
            NativeFloatBuffer uv = BufferUtils.createNativeFloatBuffer(ObjData.getTexCoordsArray(obj, 2));
            NativeIntBuffer triangles = BufferUtils.createNativeIntBuffer(ObjData.getFaceVertexIndicesArray(obj));

            Vertex v = new Vertex();
            v.apply();

            v.setVertices(vertexes);
            v.setNormals(normals);
            v.setUVs(uv);
            v.setTriangles(triangles);

            return v;
        }
        return null;
    }

}
