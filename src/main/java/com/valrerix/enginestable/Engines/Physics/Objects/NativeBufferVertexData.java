/*
 * Gives JBullet a VertexData view over native float and int buffers. The owner sets the public
 * fields directly, for example per mesh subpart, and the getters read by stride-based offsets into
 * those buffers.
 */
package com.valrerix.enginestable.Engines.Physics.Objects;

import com.bulletphysics.collision.shapes.ScalarType;
import com.bulletphysics.collision.shapes.VertexData;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

import javax.vecmath.Tuple3f;

public class NativeBufferVertexData extends VertexData {

    public NativeFloatBuffer vertexData;
    public int vertexCount;
    public ScalarType vertexType;
    public int vertexStride;
    public NativeIntBuffer indexData;
    public int indexCount;
    public ScalarType indexType;
    public int indexStride;

    public int getVertexCount() {

        return vertexCount;

    }

    public int getIndexCount() {

        return indexCount;

    }

    public <T extends Tuple3f> T getVertex(int idx, T out) {

        // Vertex idx starts at float idx * vertexStride, and x, y, z are the next three floats;
        // with stride 3, vertex 2 reads floats 6, 7 and 8. A null buffer leaves out unchanged.
        int pos = idx * vertexStride;

        if (this.vertexData != null) {

            out.x = this.vertexData.get(pos + 0);
            out.y = this.vertexData.get(pos + 1);
            out.z = this.vertexData.get(pos + 2);

        }

        return out;

    }

    public void setVertex(int idx, float x, float y, float z) {

        int pos = idx * vertexStride;

        // With no buffer attached the write does nothing.
        if (this.vertexData != null) this.vertexData.set(pos, x, y, z);

    }

    public int getIndex(int idx) {

        if (indexType == ScalarType.SHORT) {

            // Masking with 0xffff reads the value as an unsigned 16-bit index, so -1 becomes
            // 65535. Any type other than SHORT or INTEGER throws.
            return indexData.get(idx * indexStride) & 0xffff;

        } else if (indexType == ScalarType.INTEGER) return indexData.get(idx * indexStride);

        throw new IllegalStateException("indices type must be short or integer");

    }

}
