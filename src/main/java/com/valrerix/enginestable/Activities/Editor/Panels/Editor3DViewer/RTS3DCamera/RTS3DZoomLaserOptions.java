/*
 * Settings holder with public defaults for camera collision, delay and minimum distance from
 * centre; the timer is reached only through its getter and setter.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.RTS3DCamera;

public class RTS3DZoomLaserOptions {

    private float timer;

    public boolean enableCameraCollision = false;

    public float delay = 0.5f;

    public float minDistanceFromCenter = 0.25f;

    public float getTimer() {
        return timer;
    }

    public void setTimer(float timer) {
        this.timer = timer;
    }
}
