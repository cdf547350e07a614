/*
 * Holds the settings that steer SuperJMEImporter: which files are written, how geometry is
 * grouped, and one uniform scale.
 */
package org.ValreRix.ModelImporter;

public class JMEImportOptions {

    public JMEImportOptions() {}

    public JMEImportOptions(ExtractFiles extractFiles, SeparateBy separateBy, float scale) {
        this.extractFiles = extractFiles;
        this.separateBy = separateBy;
        this.scale = scale;
    }

    public enum ExtractFiles {
        All, OnlyAnimationFiles, OnlyVertexFiles, VertexAndObjects, OnlyMaterials;
    }

    public ExtractFiles extractFiles = ExtractFiles.All;

    public enum SeparateBy {
        Object, Material;
    }

    public SeparateBy separateBy = SeparateBy.Object;

    /**
     * Applied to the vertices after normals are generated; the default of 1 leaves geometry
     * unchanged.
     */
    public float scale = 1;

}
