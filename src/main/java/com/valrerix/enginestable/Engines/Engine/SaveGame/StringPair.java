/*
 * Only the constructor sets the key, while setValue replaces the String. Both fields carry @Expose
 * for Gson.
 */
package com.valrerix.enginestable.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One key and its String value in a SaveGameFile.
 */
public class StringPair implements Serializable {
    @Expose
    private String key;
    @Expose
    private String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Stores the argument as given; there is no null check, so a null value is kept.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
