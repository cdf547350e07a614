/*
 * Only the constructor sets the key, while setValue can replace the Vector2. Both fields carry
 * @Expose, so Gson includes them.
 */
package com.valrerix.enginestable.Engines.Engine.SaveGame;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

import java.io.Serializable;

/**
 * One key and its Vector2 value in a SaveGameFile.
 */
public class Vector2Pair implements Serializable {
    @Expose
    private String key;
    @Expose
    private Vector2 value;

    public Vector2Pair(String key, Vector2 value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the stored Vector2 object itself, so changes made by a caller show up in this pair.
     */
    public Vector2 getValue() {
        return value;
    }

    public void setValue(Vector2 value) {
        this.value = value;
    }
}
