/*
 * Only the constructor sets the key, while setValue overwrites the int. Both fields carry @Expose
 * for Gson.
 */
package com.valrerix.enginestable.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One key and its int value in a SaveGameFile.
 */
public class IntPair implements Serializable {
    @Expose
    private String key;
    @Expose
    private int value;

    public IntPair(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only the value changes; there is no setter for the key, so renaming needs a new pair.
     */
    public void setValue(int value) {
        this.value = value;
    }
}
