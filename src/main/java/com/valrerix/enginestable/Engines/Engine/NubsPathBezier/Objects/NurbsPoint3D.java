package com.valrerix.enginestable.Engines.Engine.NubsPathBezier.Objects;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

/**
 * One sample of a directional 3D path: where it is, the unit direction toward the next sample, the
 * up axis used and the perpendicular to direction and up.
 */
public class NurbsPoint3D {
    public Vector3 position;
    public Vector3 direction;
    public Vector3 upDirection;
    public Vector3 perpDirection;

    public NurbsPoint3D() {
    }
}
