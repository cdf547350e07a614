package com.valrerix.enginestable.Engines.Graphics.VOS;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Saved state of one legacy shader in Configs: the version it was built from and whether it has
 * compiled, or failed to, on this device.
 */
public class ShaderConfig implements Serializable {
    @Expose
    public String name;
    @Expose
    public int version;
    @Expose
    public boolean compiled;
    @Expose
    public boolean failed;

    public ShaderConfig(String name, int version, boolean compiled, boolean failed) {
        this.name = name;
        this.version = version;
        this.compiled = compiled;
        this.failed = failed;
    }
}
