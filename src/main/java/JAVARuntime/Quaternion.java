/*
 * Wraps one mutable engine quaternion and forwards every operation to it, so the wrapper holds no
 * state beyond that reference. The getters, setters, set, setFromEuler, mulLocal, normalizeLocal,
 * slerpLocal and lookTo return nothing and act on the wrapped object, while createFromEuler,
 * toEuler, rotateVector and copy hand back new wrappers. Two wrappers built on the same engine
 * quaternion see each other's changes.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side rotation over the engine Quaternion kept in quaternion. Euler angles are in
 * degrees.
 */
@ClassCategory(cat = {"Math"})
public class Quaternion {
    // Public so engine-side code can reach the wrapped value; replacing it redirects every later
    // call on this wrapper.
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion quaternion;

    @IgnoreAutoComplete
    public Quaternion(com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion quaternion) {
        // The reference is stored, not copied, so edits made through this wrapper change the
        // caller's engine object.
        this.quaternion = quaternion;
    }

    /**
     * The identity rotation.
     */
    public Quaternion() {
        this(new com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion());
    }

    @MethodArgs(args = {"w", "x", "y", "z"})
    public Quaternion(float w, float x, float y, float z) {
        // Arguments run w, x, y, z: the scalar part comes first.
        this(new com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion(w, x, y, z));
    }

    @MethodArgs(args = {"x", "y", "z"})
    public static Quaternion createFromEuler(float x, float y, float z) {
        return new Quaternion(com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion.createFromEuler(x, y, z));
    }

    @HideGetSet
    public float getW() {
        return quaternion.w;
    }

    @HideGetSet
    @MethodArgs(args = {"w"})
    public void setW(float w) {
        quaternion.w = w;
    }

    @HideGetSet
    public float getX() {
        return quaternion.x;
    }

    @HideGetSet
    @MethodArgs(args = {"x"})
    public void setX(float x) {
        quaternion.x = x;
    }

    @HideGetSet
    public float getY() {
        return quaternion.y;
    }

    @HideGetSet
    @MethodArgs(args = {"y"})
    public void setY(float y) {
        quaternion.y = y;
    }

    @HideGetSet
    public float getZ() {
        return quaternion.z;
    }

    @HideGetSet
    @MethodArgs(args = {"z"})
    public void setZ(float z) {
        quaternion.z = z;
    }

    @MethodArgs(args = {"w", "x", "y", "z"})
    public void set(float w, float x, float y, float z) {
        quaternion.set(w, x, y, z);
    }

    @MethodArgs(args = {"quaternion"})
    public void set(Quaternion other) {
        // other must not be null, because other.quaternion is read before the engine call.
        quaternion.set(other.quaternion);
    }

    @MethodArgs(args = {"x", "y", "z"})
    public void setFromEuler(float x, float y, float z) {
        quaternion.fromEuler(x, y, z);
    }

    /**
     * The rotation as Euler angles in degrees.
     */
    public Vector3 toEuler() {
        return new Vector3(quaternion.getEuler());
    }

    @MethodArgs(args = {"quaternion"})
    public void mulLocal(Quaternion other) {
        // A null other throws NullPointerException here.
        quaternion.mulLocal(other.quaternion);
    }

    public void normalizeLocal() {
        quaternion.normalizeLocal();
    }

    @MethodArgs(args = {"vector"})
    public Vector3 rotateVector(Vector3 vector) {
        return new Vector3(quaternion.rotateVector(vector.instance));
    }

    @MethodArgs(args = {"target", "amount"})
    public void slerpLocal(Quaternion target, float amount) {
        quaternion.slerpLocal(target.quaternion, amount);
    }

    @MethodArgs(args = {"target"})
    public void lookTo(Vector3 target) {
        quaternion.lookToLocal(target.instance);
    }

    public Quaternion copy() {
        // Unlike the constructor, copy wraps quaternion.clone() rather than the same engine
        // object.
        return new Quaternion(quaternion.clone());
    }

    @MethodArgs(args = {"quaternion"})
    public boolean equals(Quaternion other) {
        // Overloads equals with a Quaternion parameter instead of overriding equals(Object), so
        // hash-based collections still compare by identity; a null argument returns false before
        // equally runs.
        return other != null && quaternion.equally(other.quaternion);
    }

    @Override
    public String toString() {
        return quaternion.toString();
    }
}
