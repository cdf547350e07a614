/*
 * Gives scripts the voxel physics settings of an engine component: velocity, gravity and its speed
 * limit, and climbing height and speed. Every accessor first calls Thread.requestEngineThread(),
 * then forwards to the engine object in instance. Vector3 values are converted between script and
 * engine types.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.BuildClassConstructor;
import com.valrerix.enginestable.Engines.Engine.Engine;

import java.util.Objects;

/**
 * Script-side wrapper of the engine's voxel body physics (gravity, climbing, velocity).
 */
@ClassCategory(cat = "TODO")
public class VoxelPhysics extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics instance;

    @IgnoreAutoComplete
    public VoxelPhysics(com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics instance) {
        super(instance);
        this.instance = instance;
        // The typed field is set before setRuntime is called through it. The no-argument
        // constructor reaches here with a new engine component.
        this.instance.setRuntime(this);
    }

    @BuildClassConstructor
    public VoxelPhysics(Engine engine) {
    }

    public VoxelPhysics() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem.VoxelPhysics());
    }

    @HideGetSet
    public Vector3 getVelocity() {
        Thread.requestEngineThread();
        com.valrerix.enginestable.Engines.Engine.Vector.Vector3 velocity = instance.getVelocity();
        // A null engine velocity yields null rather than a wrapper, so scripts must check the
        // result before using it.
        if (velocity != null) return velocity.toJAVARuntime();
        return null;
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setVelocity(Vector3 value) {
        Thread.requestEngineThread();
        // The null check comes after the thread request but before the engine is touched. It
        // throws NullPointerException with the message "value can't be null".
        Objects.requireNonNull(value, "value can't be null");
        // The engine receives the script vector's own engine object, not a copy made here.
        instance.setVelocity(value.instance);
    }

    @HideGetSet
    public float getGravity() {
        Thread.requestEngineThread();
        return instance.getGravity();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setGravity(float value) {
        Thread.requestEngineThread();
        // Gravity, max gravity speed, climb height and climb speed are plain floats, passed
        // through with no range checks in this wrapper.
        instance.setGravity(value);
    }

    @HideGetSet
    public float getMaxGravitySpeed() {
        Thread.requestEngineThread();
        return instance.getMaxGravitySpeed();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setMaxGravitySpeed(float value) {
        Thread.requestEngineThread();
        instance.setMaxGravitySpeed(value);
    }

    @HideGetSet
    public float getMaxClimbHeight() {
        Thread.requestEngineThread();
        return instance.getMaxClimbHeight();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setMaxClimbHeight(float value) {
        Thread.requestEngineThread();
        instance.setMaxClimbHeight(value);
    }

    @HideGetSet
    public float getClimbSpeed() {
        Thread.requestEngineThread();
        return instance.getClimbSpeed();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setClimbSpeed(float value) {
        Thread.requestEngineThread();
        instance.setClimbSpeed(value);
    }
}
