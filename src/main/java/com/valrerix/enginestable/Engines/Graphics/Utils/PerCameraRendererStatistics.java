/*
 * Holds one mutable metallicCount counter, which reset returns to zero.
 */
package com.valrerix.enginestable.Engines.Graphics.Utils;

public class PerCameraRendererStatistics {
    public int metallicCount = 0;

    public void reset() {
        metallicCount = 0;
    }

}
