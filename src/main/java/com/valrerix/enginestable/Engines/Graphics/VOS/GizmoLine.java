/*
 * Holds two Vector3 endpoints of a line segment, stored without copying.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class GizmoLine {
    public Vector3 from;
    public Vector3 to;

    public GizmoLine(Vector3 from, Vector3 to) {
        this.from = from;
        this.to = to;
    }
}
