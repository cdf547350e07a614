/*
 * Serializable editor camera state: a position vector, a zoom that defaults to 7, and pitch and
 * yaw angles that start at 0, each marked @Expose for Gson.
 */
package com.valrerix.enginestable.Engines.Engine.World.Settings;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

public class EditorCameraSettings implements Serializable {
    @Expose
    public Vector3 cameraPos = new Vector3();
    @Expose
    public float cameraZoom = 7.0f;

    //camera rotation
    @Expose
    public float cameraPitch = 0.0f;
    @Expose
    public float cameraYaw = 0.0f;
}
