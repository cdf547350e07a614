/*
 * Exposes a single engine vehicle wheel to scripts. Steering, torque and brake go to engine
 * setters, while the radius is read and written as a public field. The constructor stores the
 * engine component in the base Component and in the typed field, then registers this wrapper on
 * it.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = {"Physics", "Components"})
public class VehicleWheel extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel component;

    @IgnoreAutoComplete
    public VehicleWheel(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public VehicleWheel() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Vehicle.VehicleWheel());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        return super.componentClassMatch(o1, o2, VehicleWheel.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    public void setSteering(float angle) {
        Thread.requestEngineThread();
        // Steering, torque and brake are write-only here; no getters are offered.
        component.setSteering(angle);
    }

    public void setTorque(float torque) {
        Thread.requestEngineThread();
        component.setTorque(torque);
    }

    public void setBrake(float brake) {
        Thread.requestEngineThread();
        component.setBrake(brake);
    }

    public float getRadius() {
        Thread.requestEngineThread();
        // Reads the engine's radius field directly, with no engine getter involved. setRadius
        // likewise assigns the field after the thread request.
        return component.radius;
    }

    public void setRadius(float radius) {
        Thread.requestEngineThread();
        component.radius = radius;
    }
}
