/*
 * Keeps a link to a world object as a GUID plus a cached GameObject. The GUID is the part marked
 * for saving. update() looks the object up in WorldController.loadedWorld, and getObject() drops
 * it once it is garbage. set() keeps both in step, and getInspectorEntry wraps the reference in an
 * editor picker that resolves it before each read.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentUtils;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ObjectEntryCallback;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Engine.World.WorldUtils;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.io.Serializable;

/**
 * A saved reference to an object of the loaded world, by the object's unique GUID. update()
 * resolves it again when the object is missing or was destroyed.
 */
public class ObjectReference implements Serializable {
    /**
     * The unique GUID of the target. A null or empty guid means no target, and update() then
     * clears the cached object.
     */
    @Expose
    public OHString guid;

    private GameObject object;

    public ObjectReference() {
    }

    public ObjectReference(OHString guid) {
        this.guid = guid;
    }

    public ObjectReference(OHString guid, GameObject object) {
        this.guid = guid;
        this.object = object;
    }

    public void update() {
        if (guid == null || guid.isEmpty()) {
            object = null;
            return;
        }
        // Searches the world again when the cache is garbage or points at an object whose unique
        // GUID no longer matches guid. The isGarbage test comes first, so getGuid is reached only
        // when the cache is reported live.
        if (ObjectUtils.isGarbage(object) || !object.getGuid().compareUniqueGUID(guid)) {
            object = WorldUtils.findObjectWithUniqueGUID(guid, WorldController.loadedWorld);
        }
    }

    public GameObject getObject() {
        // Drops a destroyed object but keeps guid, so a later update() can resolve the GUID again.
        if (ObjectUtils.isGarbage(object)) object = null;
        return object;
    }

    public boolean hasObject() {
        return getObject() != null;
    }

    /**
     * Null clears the reference.
     */
    public void set(GameObject object) {
        // A garbage object is treated like null: both fields are cleared, so the reference stops
        // resolving.
        if (ObjectUtils.isGarbage(object)) {
            this.object = null;
            this.guid = null;
        } else {
            this.object = object;
            this.guid = object.getGuid().getUniqueGUID();
        }
    }

    @Override
    public ObjectReference clone() {
        // The copy gets only a cloned GUID, so its object stays null until its first update().
        return new ObjectReference(OHString.clone(guid));
    }

    /**
     * An object picker: the listener filters the choice and is told when it changes.
     */
    public InsEntry getInspectorEntry(String name, final ObjectReferenceInspectorListener listener) {
        return new InsEntry(new ObjectEntryCallback() {
            @Override
            public boolean allowSelect() {
                return true;
            }

            @Override
            public String getExtraTittle() {
                return "";
            }

            @Override
            public GameObject getParent() {
                return null;
            }

            @Override
            public GameObject get() {
                // update() runs before each read, so the picker shows whatever object currently
                // holds the GUID.
                update();
                return getObject();
            }

            @Override
            public void set(GameObject value) {
                // A choice the listener rejects leaves the reference unchanged and notifies no
                // one. Clearing to null skips the filter.
                if (value != null && listener != null && !listener.filterObject(value)) return;
                ObjectReference.this.set(value);
                if (listener != null) {
                    listener.onObjectChanged();
                    listener.refresh();
                }
            }
        }, name);
    }
}
