/*
 * Holds an inspector entry's open flag and nesting depth. setOpen stores the flag and then passes
 * the new value to the attached listener, if one is set.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InspectorEditor implements Serializable {
    public OpenCloseListener openCloseListener;
    @Expose
    public int depth = 0;
    @Expose
    private boolean open;

    public InspectorEditor(){
        setOpen(false);
    }
    public InspectorEditor(boolean open){
        setOpen(open);
    }
    public InspectorEditor(boolean open, int depth){
        // Assigns both fields directly, so no listener is notified.
        this.open = open;
        this.depth = depth;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
        if(openCloseListener != null) openCloseListener.onChange(open);
    }

    @Override
    public InspectorEditor clone() {
        // The copy carries only open and depth, so its listener starts out null.
        return new InspectorEditor(open, depth);
    }
}
