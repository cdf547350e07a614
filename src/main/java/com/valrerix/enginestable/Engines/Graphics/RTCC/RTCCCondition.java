/*
 * Keeps a named boolean flag together with the value it had when last built, plus per-stage lists
 * of start, else and end line positions. setUpdatedate copies the current flag into the built
 * state, and isUptodate then stays true until setTrue changes the flag.
 */
package com.valrerix.enginestable.Engines.Graphics.RTCC;

import java.util.ArrayList;
import java.util.List;

public class RTCCCondition {

    private boolean isTrue;
    /**
     * Starts false, so a new condition counts as up to date until its flag is set to true.
     */
    private boolean buildedState = false;
    private final String name;

    public final List<RTCCIndexer> vertex = new ArrayList<RTCCIndexer>();
    public final List<RTCCIndexer> geometry = new ArrayList<RTCCIndexer>();
    public final List<RTCCIndexer> fragment = new ArrayList<RTCCIndexer>();

    public RTCCCondition(String name) {
        if(name == null || name.isEmpty())
            throw new NullPointerException("name can't be null or empty");

        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean compareName(String name) {
        if(name == null || name.isEmpty())
            throw new NullPointerException("name can't be null or empty");

        return this.name.equals(name);
    }

    public boolean isTrue() {
        return isTrue;
    }

    public void setTrue(boolean aTrue) {
        isTrue = aTrue;
    }

    public boolean isBuildedState() {
        return buildedState;
    }

    public void setUpdatedate() {
        buildedState = isTrue;
    }

    public boolean isUptodate() {
        return buildedState == isTrue;
    }

    /**
     * Copies only the name; the flag, built state and lists start fresh in the copy.
     */
    public RTCCCondition clone() {
        return new RTCCCondition(name);
    }



}
