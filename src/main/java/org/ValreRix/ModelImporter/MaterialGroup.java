/*
 * Pairs a jME material with the merged vertex data of every geometry that uses it.
 */
package org.ValreRix.ModelImporter;

import com.valrerix.enginestable.Engines.Engine.Vertex.Data.VertexData;
import com.jme3.material.Material;

class MaterialGroup {
    public Material jmeMaterial;
    public final VertexData vertexData = new VertexData();
}
