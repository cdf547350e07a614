package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Collider;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.TriangleShape;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

/**
 * One triangle of a model collider with its own Bullet shape, so SphericalDeactivation can take
 * it out of, and put it back into, the body's compound shape. triangleMagnitude is its longest
 * edge.
 */
public class ColliderPair {
    public final Vector3 v0;
    public final Vector3 v1;
    public final Vector3 v2;
    public final float triangleMagnitude;
    private final TriangleShape shape;

    public ColliderPair(Vector3 v0, Vector3 v1, Vector3 v2) {
        this.v0 = v0;
        this.v1 = v1;
        this.v2 = v2;
        this.triangleMagnitude = (float) Math.sqrt(Math.max(v0.sqrtDistance(v1), Math.max(v1.sqrtDistance(v2), v2.sqrtDistance(v0))));
        this.shape = new TriangleShape(v0.toVector3f(), v1.toVector3f(), v2.toVector3f());
    }

    public CollisionShape getShape() {
        return shape;
    }
}
