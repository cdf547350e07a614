/*
 * Only the constructor sets the key, while setValue can replace the Quaternion. Both fields carry
 * @Expose, so Gson includes them.
 */
package com.valrerix.enginestable.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;

import java.io.Serializable;

/**
 * One key and its Quaternion value in a SaveGameFile.
 */
public class QuaternionPair implements Serializable {
    @Expose
    private String key;
    @Expose
    private Quaternion value;

    public QuaternionPair(String key, Quaternion value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the stored Quaternion object itself, not a copy, so changing it changes the saved
     * entry.
     */
    public Quaternion getValue() {
        return value;
    }

    public void setValue(Quaternion value) {
        this.value = value;
    }
}
