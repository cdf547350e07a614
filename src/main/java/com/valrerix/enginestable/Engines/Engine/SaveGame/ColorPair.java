/*
 * Only the constructor sets the key, while setValue can replace the ColorINT later. Both fields
 * carry @Expose, so Gson includes them.
 */
package com.valrerix.enginestable.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;

import java.io.Serializable;

/**
 * One key and its ColorINT value in a SaveGameFile.
 */
public class ColorPair implements Serializable {
    @Expose
    private String key;
    @Expose
    private ColorINT value;

    public ColorPair(String key, ColorINT value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the stored ColorINT object itself, so edits made through it also change this pair.
     */
    public ColorINT getValue() {
        return value;
    }

    public void setValue(ColorINT value) {
        this.value = value;
    }
}
