/*
 * Wraps one engine box in instance and forwards each query to it, returning engine vectors as new
 * Vector3 wrappers. The wrapping constructor registers this object as the box's runtime, and both
 * the default constructor and copy go through it.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side axis-aligned box over the engine AABB kept in instance.
 */
@ClassCategory(cat = {"Math"})
public class AABB {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Vector.AABB instance;

    @IgnoreAutoComplete
    public AABB(com.valrerix.enginestable.Engines.Engine.Vector.AABB instance) {
        this.instance = instance;
        // Back-link from the engine box to this wrapper; every AABB built here, copies included,
        // sets it.
        instance.setRuntime(this);
    }

    public AABB() {
        this(new com.valrerix.enginestable.Engines.Engine.Vector.AABB());
    }

    public Vector3 getMin() {
        return new Vector3(instance.getMin());
    }

    public Vector3 getMax() {
        return new Vector3(instance.getMax());
    }

    public Vector3 getCenter() {
        return new Vector3(instance.getCenter());
    }

    /**
     * Half of the box's extent on each axis.
     */
    public Vector3 getSize() {
        return new Vector3(instance.getBoundBoxSize());
    }

    public float getRadius() {
        return instance.getRadius();
    }

    @MethodArgs(args = {"other"})
    public boolean overlaps(AABB other) {
        // Reads other.instance directly, so a null other throws NullPointerException.
        return instance.overlaps(other.instance);
    }

    public AABB copy() {
        // Wraps instance.clone() through the wrapping constructor, so the new AABB is registered
        // as the clone's runtime.
        return new AABB(instance.clone());
    }

    @Override
    public String toString() {
        return instance.toString();
    }
}
