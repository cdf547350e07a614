/*
 * Mutable pair of int coordinates, Serializable and exposed to Gson.
 */
package com.valrerix.enginestable.Engines.Engine.Vector;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class IVector2 implements Serializable {
    @Expose
    public int y;
    @Expose
    public int x;

    public IVector2() {
        this.x = this.y = 0;
    }

    /**
     * Sets both x and y to the one value.
     */
    public IVector2(int yx) {
        this.x = this.y = yx;
    }

    public IVector2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
