/*
 * Lets scripts drive a vehicle through the engine's VehiclePhysics object. Torque, brake and
 * steering are forwarded per wheel with a wheel index, and speed and wheel count are read back.
 * Unlike the component wrappers here, it stores the engine object without a base Component or a
 * setRuntime call.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = "Physics")
public class VehiclePhysics {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.VehiclePhysics component;

    @IgnoreAutoComplete
    public VehiclePhysics(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.VehiclePhysics component) {
        this.component = component;
    }

    public VehiclePhysics() {
        this(new com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.VehiclePhysics());
    }

    public float getSpeedInKMH() {
        Thread.requestEngineThread();
        return component.getSpeedInKMH();
    }

    @MethodArgs(args = {"torque", "wheelID"})
    public void setTorque(float torque, int wheelID) {
        Thread.requestEngineThread();
        // wheelID goes to the engine unchanged. This wrapper does no range check against
        // wheelCount().
        component.setTorque(torque, wheelID);
    }

    @MethodArgs(args = {"brake", "wheelID"})
    public void setBrake(float brake, int wheelID) {
        Thread.requestEngineThread();
        component.setBrake(brake, wheelID);
    }

    @MethodArgs(args = {"angle", "wheelID"})
    public void setSteering(float angle, int wheelID) {
        Thread.requestEngineThread();
        component.setSteering(angle, wheelID);
    }

    public int wheelCount() {
        Thread.requestEngineThread();
        // A null wheel list counts as zero wheels.
        return component.getWheels() == null ? 0 : component.getWheels().size();
    }
}
