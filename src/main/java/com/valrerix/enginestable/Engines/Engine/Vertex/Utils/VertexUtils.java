/*
 * Computes a depth-occlusion bias for a camera from its field of view and image aspect, and keeps
 * a vertex's color buffer the same length as its position buffer. The bias helpers chain from
 * camera, to width and height, to a single aspect ratio. The color helper never resizes in place:
 * it builds a new buffer, copies what fits, fills new slots with 1 (white) and swaps it in.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.Utils;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class VertexUtils {

    /**
     * Scales fov by 1.2 and the aspect ratio, bounds that to 60..140, maps it to 1 - x/140, then
     * bounds the result to 0..0.8. For example, fov 60 at ratio 1 gives 72, so the bias is 1 -
     * 72/140 ≈ 0.486; at 140 or more the bias is 0.
     */
    public static float determineOcclusionBias(float fov, float imageRatio) {
        return Mathf.clamp(0, 1 - Mathf.clamp(60, fov * 1.2f * imageRatio, 140) / 140f, .8f);
    }

    public static float determineOcclusionBias(float fov, float width, float height) {
        // Dividing the larger side by the smaller keeps the ratio at 1 or more, so 1920x1080 and
        // 1080x1920 both give about 1.78.
        float descendingRatio = width >= height ? width / height : height / width;
        return determineOcclusionBias(fov, descendingRatio);
    }

    /**
     * Only perspective cameras get a bias; any other projection returns 0.
     */
    public static float determineCameraOcclusionBias(Camera camera) {
        if (camera.getProjection() == Camera.Projection.Perspective)
            return determineOcclusionBias(camera.fov, camera.getImageWidth(), camera.getImageHeight());
        else return 0;
    }

    public static void initializeVertexColors(Vertex vertex) {
        if (vertex.getColors() == null) {
            // One color component is allocated per position component, so the buffers end up with
            // equal capacity; the loop writes three at a time, as RGB.
            NativeFloatBuffer colors = new NativeFloatBuffer(vertex.getVertices().capacity());
            for (int i = 0; i < colors.capacity(); i += 3) {
                //white
                colors.set(i + 0, 1);
                colors.set(i + 1, 1);
                colors.set(i + 2, 1);
            }

            vertex.setColors(colors);
        } else if (vertex.getColors().capacity() < vertex.getVertices().capacity()) {
            NativeFloatBuffer colors = vertex.getColors();
            NativeFloatBuffer newColors = new NativeFloatBuffer(vertex.getVertices().capacity());

            for (int i = 0; i < colors.capacity(); i++)
                newColors.set(i, colors.get(i));

            for (int i = colors.capacity(); i < newColors.capacity(); i += 1)
                newColors.set(i, 1);

            vertex.setColors(newColors);
        } else if (vertex.getColors().capacity() > vertex.getVertices().capacity()) {
            NativeFloatBuffer colors = vertex.getColors();
            NativeFloatBuffer newColors = new NativeFloatBuffer(vertex.getVertices().capacity());

            for (int i = 0; i < newColors.capacity(); i++)
                newColors.set(i, colors.get(i));

            vertex.setColors(newColors);
        }
    }

}
