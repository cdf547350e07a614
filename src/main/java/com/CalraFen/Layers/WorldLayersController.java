/*
 * Forwards collision queries to a LayersController, which must be set before needsCollision is
 * called or that call throws NullPointerException.
 */
package com.CalraFen.Layers;

public class WorldLayersController {
    private LayersController layersController;

    public boolean needsCollision(Layer A, Layer B) {
        return layersController.needsCollision(A, B);
    }

    public LayersController getLayersController() {
        return layersController;
    }

    public void setLayersController(LayersController layersController) {
        this.layersController = layersController;
    }
}
