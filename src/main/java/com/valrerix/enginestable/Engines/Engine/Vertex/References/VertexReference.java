/*
 * Pairs a weakly held Vertex with a strongly held OHString file, so the vertex can be collected
 * while its file stays available for lookups. validate and weakTest both check whether the vertex
 * is still alive; compareFile delegates to OHString.equals.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.References;

import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.lang.ref.WeakReference;

public class VertexReference {

    private WeakReference<Vertex> weakVertex = null;

    private OHString file;

    public VertexReference(Vertex vertex, OHString file) {
        weakVertex = new WeakReference<>(vertex);
        this.file = file;
    }

    public boolean validate(){
        return weakVertex.get() != null;
    }

    public boolean weakTest(){
        return weakVertex.get() != null;
    }

    public Vertex get(){
        return weakVertex.get();
    }

    /**
     * Throws NullPointerException if this reference was built with a null file.
     */
    public boolean compareFile(OHString otherFile){
        return file.equals(otherFile);
    }

    public OHString getFile() {
        return file;
    }
}
