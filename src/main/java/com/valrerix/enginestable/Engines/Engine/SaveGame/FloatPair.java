/*
 * Only the constructor sets the key, while setValue overwrites the float. Both fields carry
 * @Expose for Gson.
 */
package com.valrerix.enginestable.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One key and its float value in a SaveGameFile.
 */
public class FloatPair implements Serializable {
    @Expose
    private String key;
    @Expose
    private float value;

    public FloatPair(String key, float value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public float getValue() {
        return value;
    }

    /**
     * The key has no setter, so a renamed entry needs a new FloatPair.
     */
    public void setValue(float value) {
        this.value = value;
    }
}
