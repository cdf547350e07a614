/*
 * Bundles one import request's settings, all set through the constructor: the extract mode, a
 * scale factor and three flags for animation positions, rotations and scales. Only extractFiles is
 * public; the other fields are package-private.
 */
package org.ValreRix.ModelImporter.DAE;

public class DaeImportOptions {
    public enum ExtractFiles {
        All,
        OnlyAnimationFiles,
        OnlyVertexFiles,
        VertexAndObjects,
        OnlyMaterials
    }

    public ExtractFiles extractFiles;
    float scale;
    boolean animPositions;
    boolean animRotations;
    boolean animScales;

    public DaeImportOptions(ExtractFiles extractFiles, float scale, boolean animPositions, boolean animRotations, boolean animScales){
        this.extractFiles = extractFiles;
        this.scale = scale;
        this.animPositions = animPositions;
        this.animRotations = animRotations;
        this.animScales = animScales;
    }
}
