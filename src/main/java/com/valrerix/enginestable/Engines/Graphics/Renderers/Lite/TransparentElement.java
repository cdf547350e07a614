/*
 * Bundles what is needed to draw one transparent item later: its material, vertex data, transform
 * matrix, a z value and a two-sided flag, together with the renderer it came from. The two
 * constructors differ only in which kind of renderer they record.
 */
package com.valrerix.enginestable.Engines.Graphics.Renderers.Lite;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;

public class TransparentElement {
    public Material material;
    public Vertex vertex;
    /**
     * The array is stored as given, not copied, so any later change the caller makes to it shows
     * here too.
     */
    public float[] matrix;
    public float z;
    public boolean dualFace;

    /**
     * Only one of these two renderer fields is set, chosen by the constructor used; the other
     * stays null, so readers must check both.
     */
    public ModelRenderer modelRenderer;
    public SkinnedModelRenderer skinnedModelRenderer;


    public TransparentElement(ModelRenderer modelRenderer, Material material, Vertex vertex, float[] matrix, float z, boolean dualFace) {
        this.material = material;
        this.vertex = vertex;
        this.matrix = matrix;
        this.z = z;
        this.dualFace = dualFace;
        this.modelRenderer = modelRenderer;
    }

    public TransparentElement(SkinnedModelRenderer render, Material material, Vertex vertex, float[] matrix, float z, boolean dualFace) {
        this.skinnedModelRenderer = render;
        this.material = material;
        this.vertex = vertex;
        this.matrix = matrix;
        this.z = z;
        this.dualFace = dualFace;
    }
}
