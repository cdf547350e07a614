/*
 * Holds public, mutable start and finish ints plus an int type tag.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils;

public class DualIndex {

    public int start, finish, type;

    /**
     * Leaves type at its default of 0.
     */
    public DualIndex(int start, int finish) {
        this.start = start;
        this.finish = finish;
    }

    public DualIndex(int start, int finish, int type) {
        this.start = start;
        this.finish = finish;
        this.type = type;
    }

}
