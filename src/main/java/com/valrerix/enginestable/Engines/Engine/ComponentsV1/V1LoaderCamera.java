/*
 * Deprecated V1 camera settings, including the rectangle inherited from Render, as read from saved
 * data. upgrade maps the projection enum to Camera's own and passes the view, layer, gizmo and
 * rectangle values positionally into a new Camera.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;

import java.io.Serializable;

@Deprecated
public class V1LoaderCamera extends Render implements Serializable {
    @Expose
    public float renderDistance = 500;
    @Expose
    public float fov;
    @Expose
    public boolean showGizmo;
    @Expose
    public float minimalDistance = 0.5f;
    @Expose
    public Projection projection;
    @Expose
    public float ortho_diameter;
    @Expose
    public int renderPercentage;
    @Expose
    public int layer=1;

    @Expose
    public boolean dynamicResolution=true;

    @Expose
    public int targetFPS=30;

    @Expose
    public int minResolution=50;

    @Expose
    public int maxResolution=100;

    @Expose
    public float drUpdateDelay=1;

    @Expose
    public int incrementLimit=5;

    @Deprecated
    public V1LoaderCamera() {
        super();
    }

    public Camera upgrade() {
        // Only Orthographic maps to orthographic; Perspective and a null projection both become
        // Perspective.
        Camera.Projection projection = this.projection== Projection.Orthographic ? Camera.Projection.Orthographic : Camera.Projection.Perspective;
        // The arguments are positional, so their order must match Camera's constructor.
        return new Camera(renderDistance,fov,minimalDistance,renderPercentage,layer,projection,ortho_diameter, showGizmo,rect_width,rect_height,rect_desloc_x,rect_desloc_y,showInScreen);
    }

    /**
     * Gson stores these constants by name, so saved files depend on the names.
     */
    public enum Projection {
        Perspective,
        Orthographic
    }


}
