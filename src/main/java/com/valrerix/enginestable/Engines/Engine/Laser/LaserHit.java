package com.valrerix.enginestable.Engines.Engine.Laser;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

/**
 * Where a ray hit: the point, the ray's direction (laserNormal), the surface normal in world and
 * local space, the object hit and the distance along the ray. Mesh raycasts also fill the
 * texture coordinate of the point and those of the triangle's corners.
 */
public class LaserHit {
    public Vector3 point;
    public Vector3 laserNormal;
    public Vector3 faceNormal;
    public Vector3 localNormal;
    public GameObject gameObject;
    /**
     * Distance along the ray (for physics raycasts, the hit fraction of the ray's length).
     */
    public float distance;
    public float fraction;

    public Vector2 uvCoord;
    public Vector2 uv0, uv1, uv2;

    public LaserHit(Vector3 point, GameObject gameObject, float distance) {
        this.point = point;
        this.gameObject = gameObject;
        this.distance = distance;
    }

    public LaserHit(Vector3 point, Vector3 laserNormal, Vector3 faceNormal, Vector3 localNormal, GameObject gameObject, float distance, float fraction) {
        this.point = point;
        this.laserNormal = laserNormal;
        this.faceNormal = faceNormal;
        this.localNormal = localNormal;
        this.gameObject = gameObject;
        this.distance = distance;
        this.fraction = fraction;
    }

    public float getDistance() {
        return distance;
    }

    public GameObject getGameObject() {
        return gameObject;
    }

    public void setGameObject(GameObject gameObject) {
        this.gameObject = gameObject;
    }
}
