/*
 * Computes axis-aligned bounding boxes from flat xyz vertex data held in a Java array, a NIO
 * FloatBuffer or a native float buffer. Each overload resets a per-thread Dimensions, feeds it
 * every vertex triple, then copies its min, max and center into the caller's AABB, overwriting all
 * nine fields.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

import com.valrerix.enginestable.Engines.Engine.Vector.AABB;
import com.valrerix.enginestable.Engines.Engine.Vector.Dimensions;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;

import java.nio.FloatBuffer;

public class VertexUtils {

    /**
     * One Dimensions per thread lets every overload reuse a scratch object without allocating per
     * call, and threads never share it.
     */
    private static final ThreadLocal<Dimensions> dimensionsTL = new ThreadLocal<Dimensions>() {
        @Override
        protected Dimensions initialValue() {
            return new Dimensions();
        }
    };

    public static void getFromDimensions(AABB aabb, Dimensions dimensions) {
        aabb.xn = dimensions.getMin()[0];
        aabb.yn = dimensions.getMin()[1];
        aabb.zn = dimensions.getMin()[2];

        aabb.x = dimensions.getMax()[0];
        aabb.y = dimensions.getMax()[1];
        aabb.z = dimensions.getMax()[2];

        aabb.cx = dimensions.center[0];
        aabb.cy = dimensions.center[1];
        aabb.cz = dimensions.center[2];
    }

    public static void calculateBoundingBox(float[] vertices, AABB aabb) {
        Dimensions dimensions = dimensionsTL.get();
        dimensions.reset();

        // Expects a length that is a multiple of three, since i+2 is read on each step. An empty
        // array leaves Dimensions in its reset state.
        for (int i = 0; i < vertices.length; i += 3) {
            dimensions.update(vertices[i], vertices[i + 1], vertices[i + 2]);
        }

        getFromDimensions(aabb, dimensions);
    }

    public static void calculateBoundingBox(FloatBuffer vertices, AABB aabb) {
        Dimensions dimensions = dimensionsTL.get();
        dimensions.reset();

        // Uses absolute get(i) and capacity, so the buffer's position and limit are neither
        // consulted nor moved.
        for (int i = 0; i < vertices.capacity(); i += 3) {
            dimensions.update(vertices.get(i), vertices.get(i + 1), vertices.get(i + 2));
        }

        getFromDimensions(aabb, dimensions);
    }

    public static void calculateBoundingBox(NativeFloatBuffer vertices, AABB aabb) {
        Dimensions dimensions = dimensionsTL.get();
        dimensions.reset();

        for (int i = 0; i < vertices.capacity(); i += 3) {
            dimensions.update(vertices.get(i), vertices.get(i + 1), vertices.get(i + 2));
        }

        getFromDimensions(aabb, dimensions);
    }

}
