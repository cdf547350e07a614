/*
 * Pairs a file key with a Vertex; both are set once in the constructor and only read afterwards.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.Utils;

import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

public class VertexEntry {

    private OHString file;

    private Vertex vertex;

    public VertexEntry(OHString file, Vertex vertex){
        this.file = file;
        this.vertex = vertex;
    }

    public OHString getFile() {
        return file;
    }

    public Vertex getVertex() {
        return vertex;
    }

    /**
     * Matching uses the stored file's equals, so the result follows OHString's equality.
     */
    public boolean compareFile(OHString file){
        return this.file.equals(file);
    }
}
