/*
 * Tunable values for the 3D viewer camera, with their defaults: slide, zoom and move sensitivities
 * and lerp speeds, render distance and camera resolution. @Expose marks every field for Gson, and
 * @Order gives the fields indices 0 to 9.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer;

import JAVARuntime.Order;

import com.google.gson.annotations.Expose;

public class Editor3DSettings {

    @Order(idx = 0)
    @Expose
    public float horizontalSlideSens = 18;

    @Order(idx = 1)
    @Expose
    public float horizontalLerpSpeed = 10;

    @Order(idx = 2)
    @Expose
    public float verticalSlideSens = 18;

    @Order(idx = 3)
    @Expose
    public float verticalLerpSpeed = 10;

    @Order(idx = 4)
    @Expose
    public float zoomSens = 50;

    @Order(idx = 5)
    @Expose
    public float zoomLerpSpeed = 5;

    @Order(idx = 6)
    @Expose
    public float moveSens = 10;

    @Order(idx = 7)
    @Expose
    public float moveLerpSpeed = 20;

    @Order(idx = 8)
    @Expose
    public float renderDistance = 1500;

    @Order(idx = 9)
    @Expose
    public int cameraResolution = 75;
}
