/*
 * Stores the last-used DAE import choices: scale 1, animated positions and rotations on, scales
 * off, and an extract mode typed as DaeImportOptions.ExtractFiles, so it can be handed to
 * DaeImportOptions unchanged.
 */
package org.ValreRix.ModelImporter.DAE;

import JAVARuntime.Hide;

import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;

@InternalDisplayableClass
public class DAEExtractMethodClass {
    public enum ExtractFiles {
        All,
        OnlyAnimationFiles,
        OnlyVertexFiles,
        VertexAndObjects,
        OnlyMaterials
    }

    @Hide
    public float lastScale = 1;
    @Hide
    public boolean lastAnimPos = true;
    @Hide
    public boolean lastAnimRot = true;
    @Hide
    public boolean lastAnimSca = false;

    public DaeImportOptions.ExtractFiles extractFiles = DaeImportOptions.ExtractFiles.All;
}
