/*
 * Deprecated V1 rectangle settings: width, height, x and y offsets, and a show flag.
 * V1LoaderCamera extends this class and passes all five values into the newer Camera.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Deprecated
public class Render implements Serializable{
    @Expose
    public float rect_width=1.0f;
    @Expose
    public float rect_height=1.0f;
    @Expose
    public float rect_desloc_x=0.0f;
    @Expose
    public float rect_desloc_y=0.0f;
    @Expose
    public boolean showInScreen=true;

    /**
     * Repeats the field initializers, so the default is a 1 by 1 rectangle at offset 0,0 that is
     * shown.
     */
    public Render() {
        rect_width=1.0f;
        rect_height=1.0f;
        rect_desloc_x=0.0f;
        rect_desloc_y=0.0f;
        showInScreen=true;
    }

    /**
     * Stores the values exactly as given, with no range checks.
     */
    public Render(float rect_width, float rect_height, float rect_desloc_x, float rect_desloc_y, boolean showRenderInScreen) {
        this.rect_width = rect_width;
        this.rect_height = rect_height;
        this.rect_desloc_x = rect_desloc_x;
        this.rect_desloc_y = rect_desloc_y;
        this.showInScreen=showRenderInScreen;
    }
}
