package com.valrerix.enginestable.Engines.Engine.NubsPathBezier.Objects;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

/**
 * One sample of a directional 2D path: where it is, the unit direction toward the next sample and
 * the perpendicular to that direction.
 */
public class NurbsPoint2D {
    public Vector2 position;
    public Vector2 direction;
    public Vector2 perpDirection;

    public NurbsPoint2D() {
    }
}
