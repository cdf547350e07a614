/*
 * Exposes an enemy AI component to scripts. Construction links the wrapper and the engine
 * component in both directions. Every getter and setter requests the engine thread before it reads
 * or writes the speeds, the state or the field of view.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

@ClassCategory(cat = {"AI", "Components"})
public class EnemyAITypeA extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA component;

    @IgnoreAutoComplete
    public EnemyAITypeA(com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA component) {
        // The base Component gets the same engine object, and setRuntime points that object back
        // at this wrapper.
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public EnemyAITypeA() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs.EnemyAITypeA());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Matching is done by passing this class to the base helper.
        return super.componentClassMatch(o1, o2, EnemyAITypeA.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    public float getWalkSpeed() {
        Thread.requestEngineThread();
        return component.getWalkSpeed();
    }

    public void setWalkSpeed(float value) {
        Thread.requestEngineThread();
        component.setWalkSpeed(value);
    }

    public float getRunSpeed() {
        Thread.requestEngineThread();
        return component.getRunSpeed();
    }

    public void setRunSpeed(float value) {
        Thread.requestEngineThread();
        component.setRunSpeed(value);
    }

    public String getStateName() {
        Thread.requestEngineThread();
        // The engine state is reported only by its enum constant's name, so scripts compare
        // strings instead of using the engine type.
        return component.getState().name();
    }

    public TagEnemyFieldOfView getFieldOfView() {
        Thread.requestEngineThread();
        // The engine field of view is returned as its script wrapper through toJAVARuntime.
        return component.getFieldOfView().toJAVARuntime();
    }
}
