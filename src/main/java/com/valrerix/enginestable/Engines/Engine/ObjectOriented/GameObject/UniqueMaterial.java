/*
 * Pairs one Material with a list of other Materials. The list starts empty and is filled directly
 * through the public field.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject;

import com.valrerix.enginestable.Engines.Engine.Material.Material;

import java.util.LinkedList;
import java.util.List;

class UniqueMaterial {
    public List<Material> others = new LinkedList<>();
    public Material material;
    public UniqueMaterial(Material material)
    {
        this.material = material;
    }
}
