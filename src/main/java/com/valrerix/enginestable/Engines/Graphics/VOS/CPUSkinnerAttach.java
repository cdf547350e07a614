/*
 * Carries two attribute values used for CPU skinning; the constructor always overwrites the field
 * defaults of 0 and -1.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

public class CPUSkinnerAttach {
    /**
     * index
     */
    public int positionAttribute = 0;

    /**
     * Pointer
     */
    public int normalsAttribute = -1;

    public CPUSkinnerAttach(int positionAttribute, int normalsAttribute) {
        this.positionAttribute = positionAttribute;
        this.normalsAttribute = normalsAttribute;
    }
}
