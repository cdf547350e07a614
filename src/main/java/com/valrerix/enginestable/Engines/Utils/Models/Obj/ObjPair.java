/*
 * Holds an Obj and an MTL together in two public, mutable fields.
 */
package com.valrerix.enginestable.Engines.Utils.Models.Obj;

import de.javagl.obj.Obj;

public class ObjPair {

    public Obj obj;

    public MTL mtl;

    public ObjPair(Obj obj, MTL mtl) {
        this.obj = obj;
        this.mtl = mtl;
    }
}
