/*
 * Holds one argument of a flow block: its index, name, guid, class type, exposed value and final
 * code string, all marked @Expose for Gson, plus runtime links to a MidEntry and ConnectablePoint
 * that carry no @Expose. The no-arg constructor draws a random UUID for the guid, while clone
 * copies each non-null text field through its own clone() but always assigns a fresh GUID and
 * leaves the runtime links unset.
 */
package org.ValreRix.ThermalFlow.Elements.Utils;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.io.Serializable;

import org.ValreRix.ThermalFlow.BlockEntry.MidEntry;
import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Utils.GUIDUtils;

public class Argument implements Serializable {
    //NEVER CHANGE THE CONTENT OF NAMES AND GUIDS
    @Expose
    public OHString name;

    @Expose
    public OHString guid;

    @Expose
    public OHString classType;

    @Expose
    public int idx;

    @Expose
    public OHString exposeValue = new OHString();

    @Expose
    public OHString finalCodeString = new OHString();


    public MidEntry entry;
    public ConnectablePoint connectablePoint;

    /**
     * idx stays 0, name and classType start empty, and exposeValue and finalCodeString keep their
     * empty field initializers.
     */
    public Argument() {
        this.name = new OHString();
        this.guid = new OHString(StringUtils.randomUUID());
        this.classType = new OHString();
    }

    /**
     * Stores the given references without copying them, so a null here replaces the empty
     * initializer value; entry and connectablePoint stay null.
     */
    public Argument(int idx, OHString name, OHString guid, OHString classType, OHString exposeValue, OHString finalCodeString) {
        this.idx = idx;
        this.name = name;
        this.guid = guid;
        this.classType = classType;
        this.exposeValue = exposeValue;
        this.finalCodeString = finalCodeString;
    }

    /**
     * exposeValue and finalCodeString are not parameters here, so they keep their empty
     * initializer values.
     */
    public Argument(int idx, OHString name, OHString guid, OHString classType, MidEntry entry, ConnectablePoint connectablePoint) {
        this.idx = idx;
        this.name = name;
        this.guid = guid;
        this.classType = classType;
        this.entry = entry;
        this.connectablePoint = connectablePoint;
    }

    @Override
    public Argument clone(){
        OHString n;
        OHString g;
        OHString ct;
        OHString ev;
        OHString fc;

        if(this.name != null){
            n = this.name.clone();
        } else {
            n = null;
        }

        if(this.classType != null){
            ct = this.classType.clone();
        } else {
            ct = null;
        }

        if(this.exposeValue != null) {
            ev = this.exposeValue.clone();
        } else {
            ev = null;
        }

        if(this.finalCodeString != null){
            fc = this.finalCodeString.clone();
        } else {
            fc = null;
        }

        // The guid is never copied, so the copy and its source never share one.
        g = GUIDUtils.newGUID();
        return new Argument(this.idx,n,g,ct, ev, fc);
    }
}
