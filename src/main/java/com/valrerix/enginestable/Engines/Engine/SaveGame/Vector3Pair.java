/*
 * Only the constructor sets the key, while setValue can replace the Vector3. Both fields carry
 * @Expose, so Gson includes them.
 */
package com.valrerix.enginestable.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.io.Serializable;

/**
 * One key and its Vector3 value in a SaveGameFile.
 */
public class Vector3Pair implements Serializable {
    @Expose
    private String key;
    @Expose
    private Vector3 value;

    public Vector3Pair(String key, Vector3 value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the stored Vector3 object itself, so changes made by a caller show up in this pair.
     */
    public Vector3 getValue() {
        return value;
    }

    public void setValue(Vector3 value) {
        this.value = value;
    }
}
