/*
 * Lets scripts drive an engine SoundPlayer component: play, pause and stop, plus reading or
 * writing its file, volume, diameter, looping and effect list. File, volume and diameter are
 * public fields of the engine component and are accessed directly, while the rest go through its
 * methods. Each call first passes through Thread.requestEngineThread().
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-facing wrapper around the engine's SoundPlayer component.
 */
@ClassCategory(cat = {"Sound", "Components"})
public class SoundPlayer extends Component {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer component;

    @IgnoreAutoComplete
    public SoundPlayer(com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer component) {
        super(component);
        this.component = component;
        component.setRuntime(this);
    }

    public SoundPlayer() {
        this(new com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer());
    }

    public void play() {
        Thread.requestEngineThread();
        component.play();
    }

    public void pause() {
        Thread.requestEngineThread();
        component.pause();
    }

    public void stop() {
        Thread.requestEngineThread();
        component.stop();
    }

    @HideGetSet
    public boolean isPlaying() {
        Thread.requestEngineThread();
        return component.isPlaying();
    }

    @HideGetSet
    public String getFile() {
        Thread.requestEngineThread();
        return component.file;
    }

    /**
     * A path inside the project, such as "Sounds/shot.mp3"; takes effect on the next play.
     */
    @HideGetSet
    @MethodArgs(args = "file")
    public void setFile(String file) {
        Thread.requestEngineThread();
        // Null is stored as an empty string, so getFile does not return null after a set made from
        // here.
        component.file = file != null ? file : "";
    }

    @HideGetSet
    public float getVolume() {
        Thread.requestEngineThread();
        return component.volume;
    }

    @HideGetSet
    @MethodArgs(args = "volume")
    public void setVolume(float volume) {
        Thread.requestEngineThread();
        // Math.clamp keeps the volume between 0 and 1: 1.5 is stored as 1, -0.2 as 0, and 0.4
        // unchanged.
        component.volume = Math.clamp(volume, 0, 1);
    }

    @HideGetSet
    public float getDiameter() {
        Thread.requestEngineThread();
        return component.diameter;
    }

    @HideGetSet
    @MethodArgs(args = "diameter")
    public void setDiameter(float diameter) {
        Thread.requestEngineThread();
        // Stored as given, without the clamp that volume gets.
        component.diameter = diameter;
    }

    @HideGetSet
    public boolean isLoop() {
        Thread.requestEngineThread();
        return component.isLooping();
    }

    @HideGetSet
    @MethodArgs(args = "loop")
    public void setLoop(boolean loop) {
        Thread.requestEngineThread();
        component.setLooping(loop);
    }

    public int effectCount() {
        Thread.requestEngineThread();
        // Counts the engine component's effect list; valid getEffect indexes run from 0 to this
        // count minus one.
        return component.getEffects().size();
    }

    @MethodArgs(args = "index")
    public AudioEffect getEffect(int index) {
        Thread.requestEngineThread();
        // Indexes that same list directly; a null entry is returned as null and any other entry as
        // its script wrapper.
        com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.AudioEffect effect = component.getEffects().get(index);
        return effect != null ? effect.toJAVARuntime() : null;
    }

    @Override
    @IgnoreAutoComplete
    public boolean componentClassMatch(Component o1, Component o2) {
        return super.componentClassMatch(o1, o2, SoundPlayer.class);
    }

    @Override
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.SoundPlayer getEngineComponent() {
        // Returns the engine SoundPlayer type itself, which is narrower than the type the base
        // method declares, so callers holding this class need no cast.
        return component;
    }
}
