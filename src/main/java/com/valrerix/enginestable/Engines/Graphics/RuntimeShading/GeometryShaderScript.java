package com.valrerix.enginestable.Engines.Graphics.RuntimeShading;

import com.google.gson.annotations.Expose;

/**
 * Holds geometry shader source for serialization. file is transient, so Gson never writes or reads
 * it.
 */
public class GeometryShaderScript {
    private static final int NON_ENCRYPTED = 0;
    private static final int ENCRYPTED = 1;
    public static final String VALIDATE_TEXT = "&e4@seg$5!68#@asd77j#s@#*f@#%64a#eq!54@";

    @Expose
    public int e = NON_ENCRYPTED;
    @Expose
    public String vs = null;

    @Expose
    private String code;
    public transient String file;

    /**
     * A new script is marked with VALIDATE_TEXT and starts as NON_ENCRYPTED.
     */
    public GeometryShaderScript(String code) {
        this.code = code;
        this.vs = VALIDATE_TEXT;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
