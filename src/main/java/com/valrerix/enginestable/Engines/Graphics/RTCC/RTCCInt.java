/*
 * Keeps a named integer together with the value it had when last built, plus per-stage lists of
 * single line positions. setUpdatedate copies the current value into the built one, and isUptodate
 * then holds until set stores a different number.
 */
package com.valrerix.enginestable.Engines.Graphics.RTCC;

import java.util.ArrayList;
import java.util.List;

public class RTCCInt {

    private int value;
    /**
     * Starts at 0, so a new instance is up to date while its value is also 0.
     */
    private int buildedValue = 0;
    private final String name;

    public final List<RTCCSingleIndexer> vertex = new ArrayList<RTCCSingleIndexer>();
    public final List<RTCCSingleIndexer> geometry = new ArrayList<RTCCSingleIndexer>();
    public final List<RTCCSingleIndexer> fragment = new ArrayList<RTCCSingleIndexer>();

    public RTCCInt(String name) {
        if (name == null || name.isEmpty())
            throw new NullPointerException("name can't be null or empty");

        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean compareName(String name) {
        if (name == null || name.isEmpty())
            throw new NullPointerException("name can't be null or empty");

        return this.name.equals(name);
    }

    public int getValue() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    public int getBuildedValue() {
        return buildedValue;
    }

    public void setUpdatedate() {
        buildedValue = value;
    }

    public boolean isUptodate() {
        return buildedValue == value;
    }

    /**
     * Copies only the name; value, built value and lists start fresh in the copy.
     */
    public RTCCInt clone() {
        return new RTCCInt(name);
    }


}
