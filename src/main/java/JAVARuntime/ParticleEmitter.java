/*
 * Lets scripts reach one engine ParticleEmitter. Both constructors give the engine component to
 * the Component base, keep it in component and link it back with setRuntime, and
 * getEngineComponent hands it back to engine code. Each script-facing query first calls
 * Thread.requestEngineThread and then reads the component.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side wrapper of the engine's ParticleEmitter component.
 */
@ClassCategory(cat = {"Components", "Particles"})
public class ParticleEmitter extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter component;

    @IgnoreAutoComplete
    public ParticleEmitter(com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public ParticleEmitter() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter());
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        // Passes this class so the base check can compare both components against ParticleEmitter.
        return super.componentClassMatch(o1, o2, ParticleEmitter.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component getEngineComponent() {
        return component;
    }

    @HideGetSet
    public ParticleConeShapeOptions getConeShapeOptions() {
        Thread.requestEngineThread();
        // Converts the engine options with toJAVARuntime, so the caller gets a script-side object.
        return component.getConeShapeOptions().toJAVARuntime();
    }

    public int aliveParticles() {
        Thread.requestEngineThread();
        return component.getAliveParticleCount();
    }
}
