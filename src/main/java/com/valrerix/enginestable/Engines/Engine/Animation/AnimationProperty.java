/*
 * Records, for one object UID, which transform channels (position, rotation, scale) an animation
 * drives; all flags start false.
 */
package com.valrerix.enginestable.Engines.Engine.Animation;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.io.Serializable;

public class AnimationProperty implements Serializable {
    @Expose
    public OHString objectUID;

    @Expose
    public boolean position;

    @Expose
    public boolean rotation;

    @Expose
    public boolean scale;

    public AnimationProperty(OHString objectUID) {
        this.objectUID = objectUID;
    }
}
