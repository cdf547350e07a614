/*
 * Holds the Blender import settings as public mutable fields: which category of content to extract
 * (default All), whether output is separated per object or per material (default Object), and a
 * last-used scale starting at 1.
 */
package org.ValreRix.ModelImporter.Blender;

import JAVARuntime.Hide;
import JAVARuntime.Order;

import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;

@InternalDisplayableClass
public class BlendExtractMethodClass {
    public enum ExtractFiles {
        All,
        OnlyAnimationFiles,
        OnlyVertexFiles,
        VertexAndObjects,
        OnlyMaterials
    }

    public enum SeparateBy {
        Object,
        Material
    }


    @Hide
    public float lastScale = 1;

    @Order(idx = 1)
    public ExtractFiles extractFiles = ExtractFiles.All;

    @Order(idx = 1)
    public SeparateBy separateBy = SeparateBy.Object;
}
