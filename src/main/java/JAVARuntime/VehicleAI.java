/*
 * Exposes the engine's vehicle AI component to scripts: torque limit, steering angle limit and a
 * target position. The constructor stores the engine component both in the base Component and in
 * the typed field, then registers this wrapper on it. Every getter and setter calls
 * Thread.requestEngineThread() before touching the engine component.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = {"Prototyping", "Components"})
public class VehicleAI extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.VehicleAI component;

    @IgnoreAutoComplete
    public VehicleAI(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.VehicleAI component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public VehicleAI() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.VehicleAI());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Supplies VehicleAI.class to the base three-argument check.
        return super.componentClassMatch(o1, o2, VehicleAI.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        // Returns the same engine object that was handed to the base constructor.
        return component;
    }

    public float getMaxTorque() {
        Thread.requestEngineThread();
        return component.getMaxTorque();
    }

    public void setMaxTorque(float value) {
        Thread.requestEngineThread();
        component.setMaxTorque(value);
    }

    public float getMaxSteerAngle() {
        Thread.requestEngineThread();
        return component.getMaxSteerAngle();
    }

    public void setMaxSteerAngle(float value) {
        Thread.requestEngineThread();
        component.setMaxSteerAngle(value);
    }

    public void setTargetPosition(Vector3 position) {
        Thread.requestEngineThread();
        // Hands over the script vector's engine object itself, so a null position throws
        // NullPointerException here, after the thread request.
        component.setTargetPosition(position.instance);
    }
}
