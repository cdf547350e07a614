/*
 * Samples the inherited 3D path and gives each sample a unit direction, an up vector and a side
 * vector. The side vector is the normalised cross product of the direction and the up axis. Every
 * sample except the last points toward the next one, and the last sample reuses the final
 * segment's direction. Results go into one list that is cleared and refilled on each call.
 */
package com.valrerix.enginestable.Engines.Engine.NubsPathBezier;

import com.valrerix.enginestable.Engines.Engine.NubsPathBezier.Objects.NurbsPoint3D;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class DirectionalNurbsPath3D extends WorldNurbsPath3D {

    /**
     * Defaults to world up (0,1,0); the constructors that take an axis store the caller's
     * reference.
     */
    private Vector3 upAxis = new Vector3(0, 1, 0);

    /**
     * Returned directly and refilled on each call, so an earlier result is overwritten by the next
     * evaluation.
     */
    private final List<NurbsPoint3D> nurbsPointList = new ArrayList<>();

    public DirectionalNurbsPath3D() {
    }

    public DirectionalNurbsPath3D(float arcLengthStep, Vector3 upAxis) {
        super(arcLengthStep);
        this.upAxis = upAxis;
    }

    public DirectionalNurbsPath3D(List<Vector3> points, float arcLengthStep, Vector3 upAxis) {
        super(points, arcLengthStep);
        this.upAxis = upAxis;
    }

    public DirectionalNurbsPath3D(List<Vector3> points, boolean continuous, float arcLengthStep, Vector3 upAxis) {
        super(points, continuous, arcLengthStep);
        this.upAxis = upAxis;
    }

    public DirectionalNurbsPath3D(boolean isContinuous, float arcLengthStep, Vector3 upAxis) {
        super(isContinuous, arcLengthStep);
        this.upAxis = upAxis;
    }


    public List<NurbsPoint3D> evaluateDirectionalPath() {
        List<Vector3> temp = super.evaluatePath();


        //Iterate positions and segments
        nurbsPointList.clear();
        for (int i = 0; i < temp.size() - 1; i++) {
            Vector3 a = temp.get(i);
            Vector3 b = temp.get(i + 1);
            NurbsPoint3D nurbsPoint = new NurbsPoint3D();
            nurbsPoint.position = a;
            nurbsPoint.direction = b.sub(a).normalize();

            // The up vector is not adjusted against the direction, so it is perpendicular to the
            // direction only where the path runs square to upAxis.
            nurbsPoint.upDirection = upAxis.normalize();
            // The cross product is zero when the direction is parallel to upAxis, so a vertical
            // segment under the default axis gives a zero-length vector before normalizeLocal.
            nurbsPoint.perpDirection = Vector3.crossProduct(nurbsPoint.direction, nurbsPoint.upDirection);
            nurbsPoint.perpDirection.normalizeLocal();
            nurbsPointList.add(nurbsPoint);
        }

        //The last piece
        if (temp.size() >= 2) {
            Vector3 a = temp.get(temp.size() - 2);
            Vector3 b = temp.get(temp.size() - 1);
            NurbsPoint3D nurbsPoint = new NurbsPoint3D();
            nurbsPoint.position = b;
            nurbsPoint.direction = b.sub(a).normalize();

            nurbsPoint.upDirection = upAxis.normalize();
            nurbsPoint.perpDirection = Vector3.crossProduct(nurbsPoint.direction, nurbsPoint.upDirection);
            nurbsPoint.perpDirection.normalizeLocal();
            nurbsPointList.add(nurbsPoint);
        }

        return nurbsPointList;
    }

}
