/*
 * Samples the inherited path and attaches to each sample a unit direction and a sideways vector.
 * The sideways vector is computed in 3D by treating the path's x,y as the XZ plane, with (0,1,0)
 * as up. Every sample except the last points toward the next one, and the last sample repeats the
 * final segment's direction. The returned list is one field that is cleared and refilled on each
 * call.
 */
package com.valrerix.enginestable.Engines.Engine.NubsPathBezier;

import com.valrerix.enginestable.Engines.Engine.NubsPathBezier.Objects.NurbsPoint2D;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class DirectionalNurbsPath2D extends WorldNurbsPath2D {

    private final Vector3 upAxis = new Vector3(0, 1, 0);
    /**
     * Scratch vector handed to triangleNormal on every sample instead of allocating a new one.
     */
    private final Vector3 normalResult = new Vector3();

    /**
     * The same list instance is returned on every call, so a caller holding an earlier result sees
     * it replaced by the next call.
     */
    private final List<NurbsPoint2D> nurbsPointList = new ArrayList<>();

    public DirectionalNurbsPath2D() {
    }

    public DirectionalNurbsPath2D(float arcLengthStep) {
        super(arcLengthStep);
    }

    public DirectionalNurbsPath2D(List<Vector2> points, float arcLengthStep) {
        super(points, arcLengthStep);
    }

    public DirectionalNurbsPath2D(List<Vector2> points, boolean continuous, float arcLengthStep) {
        super(points, continuous, arcLengthStep);
    }

    public DirectionalNurbsPath2D(boolean isContinuous, float arcLengthStep) {
        super(isContinuous, arcLengthStep);
    }


    public List<NurbsPoint2D> evaluateDirectionalPath() {
        List<Vector2> temp = super.evaluatePath();

        //Iterate positions and segments
        nurbsPointList.clear();
        // Covers samples 0 to size-2, each paired with its successor.
        for (int i = 0; i < temp.size() - 1; i++) {
            Vector2 a = temp.get(i);
            Vector2 b = temp.get(i + 1);
            NurbsPoint2D nurbsPoint = new NurbsPoint2D();
            nurbsPoint.position = a;
            nurbsPoint.direction = b.remove(a).normalize();
            // The 2D direction is placed in the XZ plane with y = 0 and combined with the up axis
            // by triangleNormal; the x and z of that result become perpDirection.
            Vector3 result = Vector3.triangleNormal(normalResult, new Vector3(nurbsPoint.direction.x, 0, nurbsPoint.direction.y), upAxis);
            nurbsPoint.perpDirection = new Vector2(result.x, result.z);
            nurbsPointList.add(nurbsPoint);
        }

        //The last piece
        if (temp.size() >= 2) {
            Vector2 a = temp.get(temp.size() - 2);
            Vector2 b = temp.get(temp.size() - 1);
            NurbsPoint2D nurbsPoint = new NurbsPoint2D();
            nurbsPoint.position = b;
            nurbsPoint.direction = b.remove(a).normalize();
            Vector3 result = Vector3.triangleNormal(normalResult, new Vector3(nurbsPoint.direction.x, 0, nurbsPoint.direction.y), upAxis);
            nurbsPoint.perpDirection = new Vector2(result.x, result.z);
            nurbsPointList.add(nurbsPoint);
        }

        return nurbsPointList;
    }
}
