/*
 * Holds an animation flag, id and weight attribute locations and a texture count; the only
 * constructor overwrites the -1 and 0 field defaults.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

public class SkinAttach {
    public boolean enableAnimation;
    public int idsAttribute = -1;
    public int weigthsAttribute = -1;
    public int texturesCount = 0;

    public SkinAttach(boolean enableAnimation, int idsAttribute, int weigthsAttribute, int texturesCount) {
        this.enableAnimation = enableAnimation;
        this.idsAttribute = idsAttribute;
        this.weigthsAttribute = weigthsAttribute;
        this.texturesCount = texturesCount;
    }
}
