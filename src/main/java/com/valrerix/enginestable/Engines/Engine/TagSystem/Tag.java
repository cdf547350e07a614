/*
 * Models a named tag whose GUID is set once at construction from a random UUID, while the name can
 * change later. It also keeps a runtime list of game objects carrying the tag. Only guid and name
 * carry @Expose, so Gson with exposure filtering writes those two fields and skips the object
 * list.
 */
package com.valrerix.enginestable.Engines.Engine.TagSystem;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Tag {

    @Expose
    private final OHString guid;
    @Expose
    private OHString name;

    /**
     * Membership list in insertion order with duplicates allowed; the sync readers below use it as
     * their lock.
     */
    private final List<GameObject> activeObjects = new ArrayList<>();

    /**
     * Name stays null until setName is called.
     */
    public Tag() {
        guid = new OHString(StringUtils.randomUUID());
    }

    public Tag(OHString name) {
        this.guid = new OHString(StringUtils.randomUUID());
        this.name = name;
    }

    public Tag(String name) {
        this.guid = new OHString(StringUtils.randomUUID());
        this.name = new OHString(name);
    }

    public OHString getGuid() {
        return guid;
    }

    public OHString getName() {
        return name;
    }

    public void setName(OHString name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = new OHString(name);
    }

    public void addObject(GameObject gameObject) {
        Objects.requireNonNull(gameObject, "gameObject can't be null");
        // Adding the same object twice stores it twice, so objectCount rises by two.
        activeObjects.add(gameObject);
    }

    public void removeObject(GameObject gameObject) {
        Objects.requireNonNull(gameObject, "gameObject can't be null");
        // Removes only the first equal entry; an absent object leaves the list unchanged.
        activeObjects.remove(gameObject);
    }

    public int objectCount() {
        return activeObjects.size();
    }

    public GameObject objectAt(int pos) {
        // Throws IndexOutOfBoundsException when pos lies outside 0 to objectCount() - 1.
        return activeObjects.get(pos);
    }

    public int syncObjectCount() {
        // Reads the size while holding the list's monitor, so it cannot interleave with other code
        // that locks the same list.
        synchronized (activeObjects) {
            return activeObjects.size();
        }
    }

    public GameObject syncObjectAt(int pos) {
        synchronized (activeObjects) {
            return activeObjects.get(pos);
        }
    }

    public boolean syncContains(GameObject o) {
        synchronized (activeObjects) {
            return activeObjects.contains(o);
        }
    }
}
