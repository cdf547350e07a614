/*
 * Exposes the engine's vehicle AI wheel component to scripts, with flags for whether a wheel
 * steers and whether it takes torque. The constructor stores the engine component in the base
 * Component and in the typed field, then registers this wrapper on it.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = {"Prototyping", "Components"})
public class VehicleAIWheel extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.VehicleAIWheel component;

    @IgnoreAutoComplete
    public VehicleAIWheel(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.VehicleAIWheel component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public VehicleAIWheel() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Prototyping.VehicleAIWheel());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Passes VehicleAIWheel.class to the base three-argument check.
        return super.componentClassMatch(o1, o2, VehicleAIWheel.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    public boolean isSteerWheel() {
        // Each flag accessor requests the engine thread first, then reads or writes the engine
        // component.
        Thread.requestEngineThread();
        return component.isSteerWheel();
    }

    public void setSteerWheel(boolean value) {
        Thread.requestEngineThread();
        component.setSteerWheel(value);
    }

    public boolean isTorqueWheel() {
        Thread.requestEngineThread();
        return component.isTorqueWheel();
    }

    public void setTorqueWheel(boolean value) {
        Thread.requestEngineThread();
        component.setTorqueWheel(value);
    }
}
