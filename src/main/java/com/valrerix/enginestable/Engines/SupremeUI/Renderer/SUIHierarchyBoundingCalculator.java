/*
 * Walks a render hierarchy tree and finds the depth range its elements occupy. Each element's
 * vertices are rotated by the element's rotation, offset in z by its layer, and fed into one
 * shared Dimensions accumulator. The minimum and maximum z are returned as x and y of a reused
 * Vector2. Every call overwrites the previous result, so a caller that keeps it must copy it.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Renderer;

import com.valrerix.enginestable.Engines.Engine.Vector.Dimensions;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;
import com.valrerix.enginestable.Engines.SupremeUI.Hierarchy.SUIRenderHierarchy;
import com.jme3.math.Matrix4f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

public class SUIHierarchyBoundingCalculator {

    /**
     * The accumulator shared by the recursive walk; it is reset at the start of each
     * calculateHierarchyBounding call.
     */
    private final Dimensions dimensions = new Dimensions();
    private float boundingRectMinZ = 0;
    private float boundingRectMaxZ = 0;
    private final Vector3f tempVector3f = new Vector3f();
    private final Matrix4f tempMatrix4f = new Matrix4f();
    private final Quaternion tempQuat = new Quaternion();
    /**
     * Returned to callers and rewritten on every call, with x as the minimum z and y as the
     * maximum z.
     */
    private final Vector2 bounds = new Vector2();

    public Vector2 calculateHierarchyBounding(SUIRenderHierarchy root) {

        dimensions.reset();
        dimensions.initialized = true;

        calculateChildBounding(root);

        // Only the z extent is kept; the x and y extents gathered alongside it are ignored.
        boundingRectMinZ = dimensions.getMin()[2];
        boundingRectMaxZ = dimensions.getMax()[2];

        bounds.x = boundingRectMinZ;
        bounds.y = boundingRectMaxZ;
        return bounds;

    }

    private void calculateChildBounding(SUIRenderHierarchy root) {

        // Null elements and null child hierarchies are skipped. The visiting order does not change
        // the result because only the min and max are kept.
        for (int i = 0; i < root.elements.size(); i++) {
            SUIElement element = root.elements.get(i);
            if (element != null) {
                calculateChildImageBounding(element);
            }
        }

        for (int i = 0; i < root.childHierarchies.size(); i++) {
            SUIRenderHierarchy hierarchy = root.childHierarchies.get(i);
            if (hierarchy != null) {
                calculateChildBounding(hierarchy);
            }
        }

    }

    private void calculateChildImageBounding(SUIElement element) {

        if (element != null) {

            if (element.getVertex() != null) {

                // Only rotation goes into the matrix, with no translation, so the element's x and
                // y position never moves a vertex; this does not matter because only z is read
                // afterwards.
                tempMatrix4f.loadIdentity();
                tempMatrix4f.setScale(1, 1, 1);
                com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion quaternion = element.getRotation();
                if (quaternion == null) {
                    quaternion = com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion.identity();
                }
                tempQuat.set(quaternion.x, quaternion.y, quaternion.z, quaternion.w);
                tempMatrix4f.setRotationQuaternion(tempQuat);

                NativeFloatBuffer vertices = element.getVertex().getVertices();
                int v = 0;
                // Vertices are read as packed x, y, z triples, stepping three floats at a time.
                while (v < vertices.capacity()) {

                    tempVector3f.x = vertices.get(v + 0);
                    tempVector3f.y = vertices.get(v + 1);
                    tempVector3f.z = vertices.get(v + 2);

                    tempMatrix4f.mult(tempVector3f, tempVector3f);
                    // The layer is added after rotation. For example, a vertex at z 0 under an
                    // identity rotation on layer 5 records z = 5.
                    dimensions.update(tempVector3f.x, tempVector3f.y, tempVector3f.z + element.getLayer());
                    v += 3;

                }

            } else {
                // An element without vertex data still counts as a single point at its layer
                // depth.
                dimensions.update(0, 0, element.getLayer());
            }

        }

    }

}
