/*
 * A named two-component input value that can be serialized and matched by name. Only name carries
 * Gson's Expose mark. A JAVARuntime.Axis wrapper is made on the first request and then reused.
 */
package com.valrerix.enginestable.Engines.Input.VOS;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.io.Serializable;

public class Axis implements Serializable {

    @Expose
    public OHString name;
    public Vector2 value;
    JAVARuntime.Axis run;

    public Axis(OHString name , Vector2 value) {
        this.name = name;
        this.value = value;
    }

    public Axis(OHString name) {
        this.name = name;
        value = new Vector2();
    }

    /**
     * Returns false for a null or empty argument; otherwise it compares with name, ignoring case.
     */
    public boolean compareName(OHString oh){
        if(oh == null || oh.isEmpty())
            return false;

        return name.equalsIgnoreCase(oh);
    }
    public boolean compareName(String oh){
        if(oh == null || oh.isEmpty())
            return false;

        return name.equalsIgnoreCase(oh);
    }
    public JAVARuntime.Axis toJAVARuntime() {
        if (run == null)
            run = new JAVARuntime.Axis(this);
        return run;
    }

    @Override
    public String toString() {
        return name + " " + value.toString(2);
    }
}
