/*
 * Plain holder pairing the string ntex with an integer index; it has no behavior of its own.
 */
package com.valrerix.enginestable.Engines.Engine.Material;

public class MaterialTextureSchedule {
    public String ntex;
    public int index;

    public MaterialTextureSchedule(String ntex, int index) {
        this.ntex = ntex;
        this.index = index;
    }
}
