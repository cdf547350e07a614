/*
 * Checks Vector3, Matrix4, Quaternion, Dimensions and AABB against hand-worked numbers. One
 * transform is built from a translation, a scale and a quaternion, and a point is traced through
 * it. The transform is then inverted and round-tripped through a 16-float column-major array. A
 * rotation is also round-tripped through a matrix and compared by its effect on a vector.
 */
package com.valrerix.enginestable.Engines.Engine.Vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The vector and matrix rules that transforms, cameras and physics rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VectorMathTest {
    /**
     * Tolerance shared by assertVector and the array checks; the angle check uses its own looser
     * one.
     */
    private static final float E = 1e-5f;

    /**
     * Checks x, y and z each within E of the expected values.
     */
    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, E);
        assertEquals(y, v.y, E);
        assertEquals(z, v.z, E);
    }

    @Test
    public void crossNormalizeAndTriangleNormal() {
        // The expected (0,0,1) follows from (1,0,0) x (0,1,0).
        assertVector(0, 0, 1, Vector3.crossProduct(Vector3.right(), Vector3.up()));
        // (3,4,0) has length 5, so it normalizes to (0.6,0.8,0).
        assertVector(0.6f, 0.8f, 0, new Vector3(3, 4, 0).normalize());
        // A zero vector is expected to stay at zero rather than become NaN from dividing by a zero
        // length.
        assertVector(0, 0, 0, new Vector3().normalizeLocal());
        // Counter-clockwise corners seen from +z give +z; the float form is not normalized.
        assertVector(0, 0, 1, Vector3.triangleNormal(new Vector3(), new Vector3(2, 0, 0), new Vector3(0, 2, 0)));
        // The edges (2,0,0) and (0,2,0) cross to (0,0,4), and this form writes that unscaled
        // result into the vector passed last.
        assertVector(0, 0, 4, Vector3.triangleNormal(0, 0, 0, 2, 0, 0, 0, 2, 0, new Vector3()));
        // From forward to right, measured about up, the angle is a signed 90 degrees; the 1e-3
        // tolerance allows for rounding in the angle math.
        assertEquals(90f, Vector3.signedAngle(Vector3.forward(), Vector3.right(), Vector3.up()), 1e-3f);
        // Bouncing (1,-1,0) off a surface whose normal is up keeps x and flips y, giving (1,1,0).
        assertVector(1, 1, 0, Vector3.reflect(new Vector3(1, -1, 0), Vector3.up(), new Vector3()));
    }

    @Test
    public void matrixMultiplyInverseAndColumnMajorLayout() {
        Matrix4 m = new Matrix4();
        // (cos 45°, 0, sin 45°, 0) is a 90 degree turn about y when w comes first, as the traced
        // result below requires.
        m.setTransform(new Vector3(1, 2, 3), new Vector3(2, 2, 2), new Quaternion((float) Math.cos(Math.PI / 4), 0, (float) Math.sin(Math.PI / 4), 0));

        // Scale, then 90 degrees about y, then move: (1,0,0) -> (2,0,0) -> (0,0,-2) -> (1,2,1).
        assertVector(1, 2, 1, m.mult(new Vector3(1, 0, 0), new Vector3()));
        // multNormal applies scale and rotation but not translation, so (1,0,0) lands at (0,0,-2).
        assertVector(0, 0, -2, m.multNormal(new Vector3(1, 0, 0), new Vector3()));
        assertVector(1, 2, 3, m.toTranslationVector(new Vector3()));
        assertVector(2, 2, 2, m.toScaleVector(new Vector3()));

        // A matrix times its inverse must give the identity, and comparing the full column-major
        // array checks all 16 entries.
        Matrix4 identity = m.mult(m.invert(), new Matrix4());
        float[] columns = identity.fillColumnMajorFloatArray(new float[16]);
        assertArrayEquals(Matrix4.getIdentityMatrix(), columns, 1e-5f);

        float[] layout = m.fillColumnMajorFloatArray(new float[16]);
        // Column-major storage puts the translation in slots 12, 13 and 14.
        assertEquals(1, layout[12], E);
        assertEquals(2, layout[13], E);
        assertEquals(3, layout[14], E);
        // Reading the array back rebuilds the same transform, so the traced point again maps to
        // (1,2,1).
        Matrix4 back = new Matrix4().setCollumMajor(layout);
        assertVector(1, 2, 1, back.mult(new Vector3(1, 0, 0), new Vector3()));
    }

    @Test
    public void quaternionRoundTripThroughMatrix() {
        Quaternion q = Quaternion.createFromEuler(30, 45, 60);
        Matrix4 m = new Matrix4().setRotationQuaternion(q);
        // Rotations are compared by what they do to a vector, because q and -q are the same
        // rotation and the extracted quaternion may have either sign.
        Quaternion back = m.toRotationQuat(new Quaternion());
        Vector3 a = q.rotateVector(new Vector3(1, 2, 3));
        Vector3 b = back.rotateVector(new Vector3(1, 2, 3));
        assertVector(a.x, a.y, a.z, b);
        // The matrix alone must rotate the vector the same way as the quaternion.
        assertVector(a.x, a.y, a.z, m.multNormal(new Vector3(1, 2, 3), new Vector3()));
    }

    @Test
    public void boxOfPointsAndMovedBox() {
        Dimensions dimensions = new Dimensions();
        // Each update widens the box to take in the point.
        dimensions.update(10, 20, 0);
        dimensions.update(70, 0, 5);
        assertArrayEquals(new float[]{10, 0, 0}, dimensions.getMin(), E);
        assertArrayEquals(new float[]{70, 20, 5}, dimensions.getMax(), E);
        // The center is the midpoint of min and max: (10+70)/2, (0+20)/2 and (0+5)/2 give
        // (40,10,2.5).
        assertArrayEquals(new float[]{40, 10, 2.5f}, dimensions.center, E);

        // The arguments are the max corner, then the min corner, then the center, as the fields
        // read below show: a cube from -1 to 1 around the origin.
        AABB box = new AABB(1, 1, 1, -1, -1, -1, 0, 0, 0);
        float[] moved = new Matrix4().setTranslation(5, 0, 0).fillColumnMajorFloatArray(new float[16]);
        // A pure x shift of 5 moves the x range to [4,6] and the center to 5.
        AABB out = box.calculateForMatrix(moved);
        assertEquals(4, out.xn, E);
        assertEquals(6, out.x, E);
        assertEquals(5, out.cx, E);
    }
}
