/*
 * Serializable set of per-shader configs plus two light-count limits. searchShader finds a config
 * by name, or creates and appends one on a miss.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderV2;

import java.io.Serializable;
import java.util.ArrayList;

public class Configs implements Serializable {
    @Expose
    public ArrayList<ShaderConfig> shaderConfigs = null;

    @Expose
    public int LIGHTS_FIT_IN_16_VARYING = 0;

    @Expose
    public int LIGHTS_FIT_IN_256_UNIFORMS = 0;

    public boolean needsSave = false;

    public Configs(int LIGHTS_FIT_IN_16_VARYING, int LIGHTS_FIT_IN_256_UNIFORMS) {
        shaderConfigs = new ArrayList<>();

        this.LIGHTS_FIT_IN_16_VARYING = LIGHTS_FIT_IN_16_VARYING;
        this.LIGHTS_FIT_IN_256_UNIFORMS = LIGHTS_FIT_IN_256_UNIFORMS;
    }

    /**
     * Linear search where the first entry with an equal name wins and null entries are skipped. On
     * a miss, a config is built from the manager's shader version with both flags false and
     * appended, so the next search finds it. If getShaderV2 returns null, reading sv2.version
     * throws NullPointerException.
     */
    public ShaderConfig searchShader(String name, ShaderManager shaderManager) {
        for (ShaderConfig shaderConfig : shaderConfigs) {
            if (shaderConfig != null) {
                if (shaderConfig.name.equals(name)) {
                    return shaderConfig;
                }
            }
        }

        ShaderV2 sv2 = shaderManager.getShaderV2(name);

        ShaderConfig sc = new ShaderConfig(name, sv2.version, false, false);
        shaderConfigs.add(sc);
        return sc;
    }

}
