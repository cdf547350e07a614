/*
 * Wraps one int id; the constructor always replaces the -1 default.
 */
package com.valrerix.enginestable.Engines.Graphics.VAOS;

public class VBID {
    public int id = -1;

    public VBID(int id){
        this.id = id;
    }

}
