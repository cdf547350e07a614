/*
 * Forwards playback controls and state to the engine animation held in instance. Every method,
 * including the isPlaying read, calls Thread.requestEngineThread() before it touches the engine
 * object.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the engine's Animation.
 */
@ClassCategory(cat = {"Animation"})
public class Animation {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Animation.Animation instance;

    @IgnoreAutoComplete
    public Animation(com.valrerix.enginestable.Engines.Engine.Animation.Animation instance) {
        // Only stores the engine animation; this wrapper does not register itself on it.
        this.instance = instance;
    }

    public void play() {
        Thread.requestEngineThread();
        instance.play();
    }

    public void playInLoop() {
        Thread.requestEngineThread();
        instance.playInLoop();
    }

    public void stop() {
        Thread.requestEngineThread();
        instance.stop();
    }

    @HideGetSet
    public boolean isPlaying() {
        Thread.requestEngineThread();
        return instance.isPlaying();
    }

    @HideGetSet
    @MethodArgs(args = "speed")
    public void setSpeed(float speed) {
        Thread.requestEngineThread();
        // The speed reaches the engine unchanged, with no range check here.
        instance.setSpeed(speed);
    }
}
