/*
 * Holds an animation file path, a compiled flag and an original name, all marked @Expose for Gson;
 * clone builds a new instance carrying the same three values.
 */
package com.valrerix.enginestable.Engines.Engine.Animation;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AnimationEntry implements Serializable {
    @Expose
    public String file;

    @Expose
    public boolean compilled;

    @Expose
    public String origName;

    public AnimationEntry(String file) {
        this.file = file;
    }

    @Override
    public AnimationEntry clone() {
        AnimationEntry entry = new AnimationEntry(file);
        entry.compilled = compilled;
        entry.origName = origName;
        return entry;
    }
}
