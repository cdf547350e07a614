/*
 * Gives scripts a handle to an engine transform. Every method first calls
 * Thread.requestEngineThread, which throws while the engine is running and the caller is on none
 * of its threads, and then forwards to the wrapped engine transform. Local getters return whatever
 * toJAVARuntime builds from the engine's values. Global values, directions and transformed points
 * are wrapped in a new Vector3 or Quaternion. Setters pass the engine object held inside their
 * script argument, so a null argument throws a NullPointerException. The per-second moves scale
 * their input by the scaled frame delta.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.Time;

/**
 * A script's handle of an object's transform. Local position, rotation and scale are live
 * (changing the returned vector moves the object); global values are copies of the last frame's
 * matrices.
 */
@ClassCategory(cat = {"Object"})
public class Transform {
    @IgnoreAutoComplete
    public final com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform transform;

    @IgnoreAutoComplete
    public Transform(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform transform) {
        this.transform = transform;
    }

    public String getName() {
        Thread.requestEngineThread();
        return transform.getNameString();
    }

    @MethodArgs(args = {"name"})
    public void setName(String name) {
        Thread.requestEngineThread();
        // Writes through the transform's name holder; getName reads the value back through
        // getNameString.
        transform.name.set(name);
    }

    public SpatialObject getObject() {
        Thread.requestEngineThread();
        // Returns null when the transform is not attached to any object.
        return transform.gameObject != null ? transform.gameObject.toJAVARuntime() : null;
    }

    //LOCAL
    public Vector3 getPosition() {
        Thread.requestEngineThread();
        return transform.getPosition().toJAVARuntime();
    }

    @MethodArgs(args = {"position"})
    public void setPosition(Vector3 position) {
        Thread.requestEngineThread();
        transform.setPosition(position.instance);
    }

    @MethodArgs(args = {"x", "y", "z"})
    public void setPosition(float x, float y, float z) {
        Thread.requestEngineThread();
        transform.setPosition(x, y, z);
    }

    public Quaternion getRotation() {
        Thread.requestEngineThread();
        return transform.getRotation().toJAVARuntime();
    }

    @MethodArgs(args = {"rotation"})
    public void setRotation(Quaternion rotation) {
        Thread.requestEngineThread();
        transform.setRotation(rotation.quaternion);
    }

    public Vector3 getScale() {
        Thread.requestEngineThread();
        return transform.getScale().toJAVARuntime();
    }

    @MethodArgs(args = {"scale"})
    public void setScale(Vector3 scale) {
        Thread.requestEngineThread();
        transform.setScale(scale.instance);
    }

    //GLOBAL
    public Vector3 getGlobalPosition() {
        Thread.requestEngineThread();
        return new Vector3(transform.getGlobalPosition());
    }

    @MethodArgs(args = {"position"})
    public void setGlobalPosition(Vector3 position) {
        Thread.requestEngineThread();
        // Turns the absolute target into an offset from the current global position and moves by
        // that offset in global space. For example, from (1, 0, 0) to a target of (4, 2, 0) the
        // transform moves by (3, 2, 0).
        transform.transformInGlobalSpace(position.instance.sub(transform.getGlobalPosition()));
    }

    public Quaternion getGlobalRotation() {
        Thread.requestEngineThread();
        return new Quaternion(transform.getGlobalRotation());
    }

    public Vector3 getGlobalScale() {
        Thread.requestEngineThread();
        return new Vector3(transform.getGlobalScale());
    }

    //MOVES
    @MethodArgs(args = {"x", "y", "z"})
    public void translate(float x, float y, float z) {
        Thread.requestEngineThread();
        transform.translate(x, y, z);
    }

    @MethodArgs(args = {"vector"})
    public void translate(Vector3 vector) {
        Thread.requestEngineThread();
        transform.translate(vector.instance);
    }

    /**
     * Moves by (x, y, z) per second of game time.
     */
    @MethodArgs(args = {"x", "y", "z"})
    public void translateInSeconds(float x, float y, float z) {
        Thread.requestEngineThread();
        // Scales the input by the scaled delta time. For example, x = 2 with a delta of 0.5 moves
        // 1 unit in this call, and a delta of 0 moves nothing.
        float d = Time.getScaledDeltaTime();
        transform.translate(x * d, y * d, z * d);
    }

    @MethodArgs(args = {"x", "y", "z"})
    public void rotate(float x, float y, float z) {
        Thread.requestEngineThread();
        transform.rotate(x, y, z);
    }

    /**
     * Rotates by (x, y, z) degrees per second of game time.
     */
    @MethodArgs(args = {"x", "y", "z"})
    public void rotateInSeconds(float x, float y, float z) {
        Thread.requestEngineThread();
        // Same scaling as translateInSeconds: 90 degrees per second with a delta of 0.1 rotates 9
        // degrees in this call.
        float d = Time.getScaledDeltaTime();
        transform.rotate(x * d, y * d, z * d);
    }

    @MethodArgs(args = {"position"})
    public void lookTo(Vector3 position) {
        Thread.requestEngineThread();
        transform.lookTo(position.instance);
    }

    @MethodArgs(args = {"transform"})
    public void lookTo(Transform target) {
        Thread.requestEngineThread();
        // Passes the other handle's engine transform, so a null target throws a
        // NullPointerException.
        transform.lookTo(target.transform);
    }

    //DIRECTIONS
    public Vector3 forward() {
        Thread.requestEngineThread();
        return new Vector3(transform.forward());
    }

    public Vector3 up() {
        Thread.requestEngineThread();
        return new Vector3(transform.up());
    }

    public Vector3 right() {
        Thread.requestEngineThread();
        return new Vector3(transform.right());
    }

    @MethodArgs(args = {"point"})
    public Vector3 transformPoint(Vector3 point) {
        Thread.requestEngineThread();
        return new Vector3(transform.transformPoint(point.instance));
    }

    @MethodArgs(args = {"point"})
    public Vector3 inverseTransformPoint(Vector3 point) {
        Thread.requestEngineThread();
        return new Vector3(transform.inverseTransformPoint(point.instance));
    }

    /**
     * 0 dynamic, 1 semi-static, 2 static.
     */
    public int getState() {
        Thread.requestEngineThread();
        // Reports the ordinal of the engine enum, which is the same index setState accepts.
        // setState(getState()) therefore leaves the state unchanged.
        return transform.getState().ordinal();
    }

    @MethodArgs(args = {"state"})
    public void setState(int state) {
        Thread.requestEngineThread();
        com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform.State[] states =
                com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform.State.values();
        // Indices outside 0 to values().length - 1, such as -1, are ignored and the current state
        // is kept.
        if (state >= 0 && state < states.length) transform.setState(states[state]);
    }
}
