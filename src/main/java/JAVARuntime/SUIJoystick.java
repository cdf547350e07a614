/*
 * Exposes an engine on-screen joystick to scripts. The touch flags, input axis, axis name and lerp
 * speed are each read or written on the engine component after Thread.requestEngineThread(). Axis
 * names cross as Strings on the script side and as OHString on the engine side. getAxis converts
 * whatever axis the engine returns. The constructor stores the component and then registers this
 * wrapper on it with setRuntime.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SUIJoystick component: an on-screen joystick writing its -1..1 position to the named input axis.
 */
@ClassCategory(cat = "SupremeUI")
public class SUIJoystick extends Component {

    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.SupremeUI.Components.SUIJoystick component;

    @IgnoreAutoComplete
    public SUIJoystick(com.valrerix.enginestable.Engines.SupremeUI.Components.SUIJoystick component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SUIJoystick() {
        this(new com.valrerix.enginestable.Engines.SupremeUI.Components.SUIJoystick());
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
        // The speed is forwarded as given, with no range check here.
        component.setLerpSpeed(speed);
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component component, Component required) {
        // Matches by SUIJoystick.class through the base check.
        return super.componentClassMatch(component, required, SUIJoystick.class);
    }

    @IgnoreAutoComplete
    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }
}
