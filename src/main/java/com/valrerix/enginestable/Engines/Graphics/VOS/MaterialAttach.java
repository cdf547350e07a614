/*
 * Holds a single texturesQuantity count supplied at construction.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

public class MaterialAttach{
    public int texturesQuantity;

    public MaterialAttach(int texturesQuantity){
        this.texturesQuantity = texturesQuantity;
    }
}
