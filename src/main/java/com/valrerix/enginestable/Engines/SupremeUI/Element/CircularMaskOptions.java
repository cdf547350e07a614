/*
 * Plain holder of circular mask parameters, all defaulting to zero.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Element;

public class CircularMaskOptions {
    public float rotation;
    public int centerX;
    public int centerY;
    public float length;
    public float smooth;
}
