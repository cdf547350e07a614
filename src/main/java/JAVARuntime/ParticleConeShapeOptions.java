/*
 * Script-facing wrapper around the engine's particle cone-shape options, forwarding max angle, min
 * angle and radius reads and writes. Each accessor calls Thread.requestEngineThread() before
 * reaching the engine object. The wrapping constructor links the two sides by calling setRuntime
 * on the engine object, and the no-arg constructor builds a fresh engine object and goes through
 * that same path.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.BuildClassConstructor;
import com.valrerix.enginestable.Engines.Engine.Engine;

@ClassCategory(cat = "TODO")
public class ParticleConeShapeOptions {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter.ParticleConeShapeOptions instance;

    @IgnoreAutoComplete
    public ParticleConeShapeOptions(com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter.ParticleConeShapeOptions options) {
        this.instance = options;
        // Registers this wrapper on the engine object; a null options argument throws
        // NullPointerException here.
        options.setRuntime(this);
    }

    /**
     * Leaves instance null and calls no setRuntime, so any getter or setter on an object made this
     * way throws NullPointerException until instance is assigned.
     */
    @BuildClassConstructor
    public ParticleConeShapeOptions(Engine engine) {

    }

    public ParticleConeShapeOptions() {
        // Delegates to the wrapping constructor so the fresh engine object also gets
        // setRuntime(this).
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter.ParticleConeShapeOptions());
    }

    @HideGetSet
    public float getMaxAngle() {
        Thread.requestEngineThread();
        return instance.getMaxAngle();
    }

    @HideGetSet
    public float getMinAngle() {
        Thread.requestEngineThread();
        return instance.getMinAngle();
    }

    @HideGetSet
    public float getRadius() {
        Thread.requestEngineThread();
        return instance.getRadius();
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setMaxAngle(float value) {
        Thread.requestEngineThread();
        // The value is forwarded unchanged; no range check on the angle happens at this layer.
        instance.setMaxAngle(value);
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setMinAngle(float value) {
        Thread.requestEngineThread();
        instance.setMinAngle(value);
    }

    @HideGetSet
    @MethodArgs(args = "value")
    public void setRadius(float value) {
        Thread.requestEngineThread();
        instance.setRadius(value);
    }
}
