/*
 * Exposes an engine on-screen wheel to scripts. The touch flags, input axis, axis name, lerp speed
 * and maximum angle are each read or written on the engine component after
 * Thread.requestEngineThread(). Axis names are plain Strings on the script side and OHString on
 * the engine side, and the conversion happens here in both directions. The engine looks up the
 * axis itself; getAxis only converts what comes back. The constructor registers this wrapper on
 * the component via setRuntime after storing it.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIDrivingWheel component: an on-screen steering wheel writing its turn to the named input axis.
 */
@ClassCategory(cat = "SupremeUI")
public class SUIDrivingWheel extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIDrivingWheel component;

    @IgnoreAutoComplete
    public SUIDrivingWheel(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIDrivingWheel component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUIDrivingWheel() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIDrivingWheel());
    }

    @HideGetSet
    public boolean isPressed() {
        Thread.requestEngineThread();
        return component.isPressed();
    }

    @HideGetSet
    public boolean isDown() {
        Thread.requestEngineThread();
        return component.isDown();
    }

    @HideGetSet
    public boolean isUp() {
        Thread.requestEngineThread();
        return component.isUp();
    }

    @HideGetSet
    public Axis getAxis() {
        Thread.requestEngineThread();
        com.valrerix.enginestable.Engines.Input.VOS.Axis axis = component.getInputAxis();
        // When the engine yields no axis, for example after an empty name was set, null is
        // returned instead of calling toJAVARuntime on null.
        return axis != null ? axis.toJAVARuntime() : null;
    }

    @HideGetSet
    public String getAxisName() {
        Thread.requestEngineThread();
        // Converts the engine's OHString name to a Java String with toString.
        return component.getAxisName().toString();
    }

    @HideGetSet
    @MethodArgs(args = "name")
    public void setAxisName(String name) {
        Thread.requestEngineThread();
        // A null name is stored as an empty name: no axis is registered then.
        component.setAxisName(new com.valrerix.enginestable.Engines.Native.OHString.OHString(name != null ? name : ""));
    }

    @HideGetSet
    public float getLerpSpeed() {
        Thread.requestEngineThread();
        return component.getLerpSpeed();
    }

    @HideGetSet
    @MethodArgs(args = "speed")
    public void setLerpSpeed(float speed) {
        Thread.requestEngineThread();
        // The speed is passed as given, with no range check here.
        component.setLerpSpeed(speed);
    }

    @HideGetSet
    public float getMaxAngle() {
        Thread.requestEngineThread();
        return component.getMaxAngle();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setMaxAngle(float value) {
        Thread.requestEngineThread();
        // The angle is forwarded without clamping.
        component.setMaxAngle(value);
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Matches by SUIDrivingWheel.class through the base check.
        return super.componentClassMatch(component, required, SUIDrivingWheel.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
