/*
 * Serializable per-folder flags, all false by default and marked with @Expose for Gson; the
 * one-argument constructor sets only excludeFromAPK.
 */
package com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FolderManifest implements Serializable {

    @Expose
    public boolean excludeFromAPK = false;

    @Expose
    public boolean hide = false;

    @Expose
    public boolean forceHide = false;

    public FolderManifest(boolean excludeFromAPK) {
        this.excludeFromAPK = excludeFromAPK;
    }

    public FolderManifest() {
    }
}
