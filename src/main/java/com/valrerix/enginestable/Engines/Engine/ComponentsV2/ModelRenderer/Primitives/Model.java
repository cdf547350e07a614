/*
 * Wraps a single Vertex and counts as loaded once that Vertex is non-null; copy makes a new Model
 * that shares the same Vertex object rather than duplicating it.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Primitives;

import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

public class Model {

    private Vertex vertex;

    public Model() {
    }

    public Model(Vertex vertex) {
        this.vertex = vertex;
    }

    public Vertex getVertex() {
        return this.vertex;
    }

    public boolean isLoaded() {
        return vertex != null;
    }

    public void setVertex(Vertex vertex) {
        this.vertex = vertex;
    }

    public Model copy() {
        return new Model(this.vertex);
    }

}
