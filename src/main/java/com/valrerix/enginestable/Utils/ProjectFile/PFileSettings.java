/*
 * Per-entry settings with a depth, an open flag and a shadow flag, which clone copies field by
 * field.
 */
package com.valrerix.enginestable.Utils.ProjectFile;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PFileSettings implements Serializable {
    /**
     * Transient, so Java serialization skips depth and shadowFile; only open carries the Gson
     * Expose annotation.
     */
    public transient int depth = 0;
    @Expose
    public boolean open = false;
    public transient boolean shadowFile = false;

    public PFileSettings(int depth, boolean open) {
        this.depth = depth;
        this.open = open;
    }

    public PFileSettings(int depth, boolean open, boolean shadowFile) {
        this.depth = depth;
        this.open = open;
        this.shadowFile = shadowFile;
    }

    @Override
    public PFileSettings clone() {
        return new PFileSettings(depth, open, shadowFile);
    }
}
