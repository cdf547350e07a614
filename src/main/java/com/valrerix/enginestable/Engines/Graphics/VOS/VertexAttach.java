/*
 * Holds six shader attribute locations for one vertex layout: position, texture coordinates,
 * normals, tangent, bitangent and colors. The constructor sets each of them, and all stay public
 * for direct reads and writes.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

public class VertexAttach {
    public int positionAttribute;
    public int texCoordAttribute;
    public int normalsAttribute;
    public int tangentAttribute;
    public int biTangentAttribute;
    public int colorsAttribute;

    public VertexAttach(int positionAttribute, int texCoordAttribute, int normalsAttribute, int tangentAttribute, int biTangentAttribute, int colorsAttribute) {
        this.positionAttribute = positionAttribute;
        this.texCoordAttribute = texCoordAttribute;
        this.normalsAttribute = normalsAttribute;
        this.tangentAttribute = tangentAttribute;
        this.biTangentAttribute = biTangentAttribute;
        this.colorsAttribute = colorsAttribute;
    }
}
