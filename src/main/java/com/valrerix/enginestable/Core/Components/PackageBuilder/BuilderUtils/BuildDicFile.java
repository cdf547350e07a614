/*
 * Serializable record pairing an original name with a replacement name and a usage counter; the
 * @Expose annotations mark every field for Gson when its expose-only filter is on.
 */
package com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BuildDicFile implements Serializable {

    @Expose
    private String orig;
    @Expose
    private String newName;

    /**
     * Starts at zero and grows by one on each addUsage call; setUsageCount overwrites it with any
     * value.
     */
    @Expose
    private int usageCount = 0;

    public BuildDicFile(String orig, String newName) {
        this.orig = orig;
        this.newName = newName;
    }

    public String getOrig() {
        return orig;
    }

    public void setOrig(String orig) {
        this.orig = orig;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public void addUsage() {
        usageCount++;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }
}
