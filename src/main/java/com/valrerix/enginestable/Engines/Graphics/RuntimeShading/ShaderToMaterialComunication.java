/*
 * Lets an implementor hand back its Material through a single getter.
 */
package com.valrerix.enginestable.Engines.Graphics.RuntimeShading;

import com.valrerix.enginestable.Engines.Engine.Material.Material;

public interface ShaderToMaterialComunication {
    Material getMaterial();
}
