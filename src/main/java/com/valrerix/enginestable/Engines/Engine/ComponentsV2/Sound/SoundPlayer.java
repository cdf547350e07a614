/*
 * Plays a project sound through a MediaPlayerEmitter, and only while the game runs outside the
 * editor. start and update both go through everyUpdate. On each call it queues the player once on
 * the sound engine's appendPlayers list and plays once on the first running frame if playOnStart
 * is set. It also restarts the sound when the file field changes and applies the engine's left and
 * right volumes and each effect to the live MediaPlayer. play, stop and the pause pair share the
 * emitter, the open asset descriptor and the record of set-up effects. onDetach releases
 * everything and queues the player on removePlayers. Loading rebuilds each effect by its saved
 * type, and builds rename the file through the build dictionary.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ClassExporter.ClassExporter;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.AudioEffect;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.BassBoost;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.EnvironmentalReverb;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.Equalizer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Effects.Virtualizer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Sound.Emitter.MediaPlayerEmitter;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDeserializeException;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Plays a sound file of the project from its object while the game runs. The sound engine gives it
 * a left and right volume each frame from where the sound listener stands and looks (silence
 * beyond the fall-off diameter); the player multiplies them by its own volume. Effects are
 * applied to the playing MediaPlayer on every update.
 */
public class SoundPlayer extends Component {
    public static final String SERIALIZED_NAME = "SoundPlayer";
    public static final Class SERIALIZED_CLASS_TYPE = SoundPlayer.class;

    static {
        // Besides the menu data, this entry supplies a deserialize hook, so loading goes through
        // SoundPlayer.deserialize rather than a plain Gson read.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public Component deserialize(String json) {
                return SoundPlayer.deserialize(json);
            }

            @Override
            public String getDisplayMenu() {
                return "Sound";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    @Expose
    public String file = "";
    @Expose
    public boolean playOnStart = true;
    @Expose
    public float volume = 1;
    /**
     * The fall-off diameter: the sound fades to silence at a squared distance of (diameter / 2)².
     */
    @Expose
    public float diameter = 10;
    @Expose
    public boolean loop = false;
    @Expose
    public boolean showGizmo = true;
    @Expose
    public boolean showDiameterGizmo = true;
    @Expose
    public List<AudioEffect> effects = new ArrayList<>();

    /**
     * Written by the sound engine's thread each frame.
     */
    public volatile float leftVolume = 0;
    public volatile float rightVolume = 0;
    /**
     * True while the sound engine holds this player paused (the app is in the background).
     */
    public volatile boolean pauseSoundEngine = false;

    /**
     * Null when nothing is loaded; when set, the sound is playing, paused or finished.
     */
    private transient MediaPlayerEmitter emitter;
    /** The asset the emitter reads; a looping emitter opens it again on each pass, so it is closed at stop. */
    private transient AssetFileDescriptor afd;
    /**
     * The file value that play last loaded. everyUpdate compares it with file to detect a change,
     * and stop resets it to null.
     */
    private transient String playingFile;
    /**
     * Keeps the player from being added to appendPlayers twice; onDetach clears it so a later
     * attach registers again.
     */
    private transient boolean registered = false;
    /**
     * Makes playOnStart fire once per run; it is reset on every editor or stopped-game frame, so
     * the next run plays again.
     */
    private transient boolean startPlayed = false;
    /**
     * Effects whose setUp has already run on the current MediaPlayer; stop clears it so the next
     * emitter sets them up anew.
     */
    private transient final List<AudioEffect> setUpEffects = new ArrayList<>();
    JAVARuntime.Component run;

    public SoundPlayer() {
        super(SERIALIZED_NAME);
    }

    public SoundPlayer(String file, boolean playOnStart, float volume, float diameter, boolean loop, boolean showGizmo, boolean showDiameterGizmo) {
        super(SERIALIZED_NAME);
        this.file = file;
        this.playOnStart = playOnStart;
        this.volume = volume;
        this.diameter = diameter;
        this.loop = loop;
        this.showGizmo = showGizmo;
        this.showDiameterGizmo = showDiameterGizmo;
    }

    //LIFECYCLE

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        everyUpdate(isEditor);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        everyUpdate(isEditor);
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        // Only pauses. everyUpdate never resumes a paused emitter, so a re-enabled player stays
        // silent until play() is called.
        if (emitter != null && emitter.isPlaying()) emitter.pause();
    }

    private void everyUpdate(boolean isEditor) {
        // Registration happens even in the editor, so the sound engine already knows the player
        // before the game starts.
        register();
        if (isEditor || !GameController.isRunning()) {
            // Only the game sounds; a sound left from a run ends with it.
            if (emitter != null) stop();
            // Cleared so the first frame of the next run counts as a start again.
            startPlayed = false;
            return;
        }

        // The first running frame plays the sound if playOnStart is set. A file that fails to load
        // here is not retried automatically, because startPlayed stays true.
        if (!startPlayed) {
            startPlayed = true;
            if (playOnStart) play();
        }

        if (emitter != null) {
            // stop comes first so play loads the new file instead of resuming. If file is now
            // empty, play returns and the sound simply ends.
            if (playingFile != null && !playingFile.equals(file)) {
                // The file changed while playing: the new one takes over.
                stop();
                play();
            }
        }

        if (emitter != null) {
            // Each side is the engine's volume times the player's volume, e.g. 0.8 × 0.5 = 0.4,
            // and 0 and 1 are given as the clamp bounds.
            emitter.setVolume(Mathf.clamp(0, leftVolume * volume, 1), Mathf.clamp(0, rightVolume * volume, 1));
            MediaPlayer mediaPlayer = emitter.getMediaPlayer();
            if (mediaPlayer != null && effects != null) {
                Context context = Main.getContext();
                for (int i = 0; i < effects.size(); i++) {
                    AudioEffect effect = effects.get(i);
                    if (effect == null) continue;
                    try {
                        // Each effect gets setUp once per emitter and then update on every frame
                        // the emitter exists.
                        if (!setUpEffects.contains(effect)) {
                            effect.setUp(this, mediaPlayer, context);
                            setUpEffects.add(effect);
                        }
                        effect.update(this, mediaPlayer, context);
                    } catch (RuntimeException e) {
                        // An effect the device lacks does not stop the sound.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void register() {
        if (!registered) {
            registered = true;
            // appendPlayers is shared with the sound engine, so the add is made under the list's
            // own lock.
            synchronized (Engine.soundEngine.appendPlayers) {
                Engine.soundEngine.appendPlayers.add(this);
            }
        }
    }

    //PLAYBACK

    /**
     * Starts the file from its beginning, or resumes it when paused. Does nothing without a file.
     */
    public void play() {
        // A paused sound resumes from where it stopped without reloading, even if file has
        // changed; the next everyUpdate then sees the mismatch and restarts with the new file.
        if (emitter != null && emitter.isPaused()) {
            emitter.start();
            return;
        }
        if (file == null || file.isEmpty()) return;
        // A playing or finished emitter is released first, so play always starts from the
        // beginning.
        if (emitter != null) stop();

        // The path goes through Core.classExporter.resolve when an exporter exists, and is used as
        // given otherwise.
        String resolved = Core.classExporter != null ? Core.classExporter.resolve(file, Main.getContext()) : file;
        if (ClassExporter.isAsset(resolved)) {
            // Removes the asset prefix, collapses "//" and drops leading slashes, because openFd
            // expects a path relative to the assets root. For example, the prefix followed by
            // "/sfx//hit.ogg" becomes "sfx/hit.ogg".
            String assetPath = resolved.substring(ClassExporter.ASSET_PREFIX.length()).replace("//", "/");
            while (assetPath.startsWith("/")) assetPath = assetPath.substring(1);
            try {
                // The descriptor must stay open while the emitter reads from it, so it is kept in
                // afd until stop closes it.
                afd = Main.getContext().getAssets().openFd(assetPath);
                emitter = new MediaPlayerEmitter(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), loop);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                Console.logError("Sound file could not be opened (" + file + ")");
                return;
            }
        } else if (!new File(resolved).isFile()) {
            // Nothing is loaded: emitter stays null, and playingFile keeps no value, so no restart
            // follows on later frames.
            Console.logError("Sound file not found (" + file + ")");
            return;
        } else {
            emitter = new MediaPlayerEmitter(resolved, loop);
        }
        // Applies the engine's latest volumes at once, rather than waiting for the next update.
        emitter.setVolume(Mathf.clamp(0, leftVolume * volume, 1), Mathf.clamp(0, rightVolume * volume, 1));
        playingFile = file;
        // A freshly loaded sound is not treated as held by the sound engine, so unPauseSoundEngine
        // will not restart it on its own.
        pauseSoundEngine = false;
    }

    public void pause() {
        if (emitter != null && emitter.isPlaying()) emitter.pause();
    }

    /**
     * Stops and frees the sound; the next play starts from the beginning.
     */
    public void stop() {
        if (emitter != null) {
            // The emitter is stopped and released before the asset descriptor it reads from is
            // closed.
            emitter.stop();
            emitter.release();
            emitter = null;
        }
        if (afd != null) {
            try {
                afd.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            afd = null;
        }
        // Only effects that were set up on the released player get onDestroy; effects added but
        // never set up are skipped.
        for (int i = 0; i < setUpEffects.size(); i++) {
            setUpEffects.get(i).onDestroy();
        }
        setUpEffects.clear();
        playingFile = null;
        // Cleared so a stopped player is not restarted by a later unPauseSoundEngine.
        pauseSoundEngine = false;
    }

    public boolean isPlaying() {
        try {
            // An IllegalStateException from the emitter is reported as not playing instead of
            // reaching the caller.
            return emitter != null && emitter.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isPaused() {
        return emitter != null && emitter.isPaused();
    }

    /**
     * Pauses for the sound engine (the app left the screen) and remembers it, so
     * unPauseSoundEngine resumes only what was paused here.
     */
    public void pauseSoundEngine() {
        // The flag is set only if the sound was actually playing, so a sound paused by the user or
        // by disabling stays paused when the engine resumes.
        if (isPlaying()) {
            emitter.pause();
            pauseSoundEngine = true;
        }
    }

    public void unPauseSoundEngine() {
        // The flag is always cleared, so a second call does nothing.
        if (emitter != null && pauseSoundEngine) {
            emitter.start();
        }
        pauseSoundEngine = false;
    }

    public boolean isLooping() {
        return loop;
    }

    public void setLooping(boolean loop) {
        this.loop = loop;
        // Applied to the live emitter as well. The field also decides the loop mode of the next
        // emitter that play creates.
        if (emitter != null) emitter.setLooping(loop);
    }

    public long getDuration() {
        // 0 when no sound is loaded.
        return emitter != null ? emitter.getSoundDuration() : 0;
    }

    public List<AudioEffect> getEffects() {
        // A null list is replaced by an empty one so callers can always add to it.
        if (effects == null) effects = new ArrayList<>();
        return effects;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stop();
        if (registered) {
            registered = false;
            // Removal is queued under the list's lock, like registration; registered is cleared so
            // that attaching again registers the player again.
            synchronized (Engine.soundEngine.removePlayers) {
                Engine.soundEngine.removePlayers.add(this);
            }
        }
    }

    //INSPECTOR

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        if (context == null) return entries;
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // Only the field changes; the next running everyUpdate sees it differ from
                // playingFile and switches sounds.
                if (variable != null) file = variable.str_value;
            }

            @Override
            public Variable get() {
                return new Variable("", file == null ? "" : file);
            }
        }, "Sound file", InsEntry.Type.InputFile, FormatDictionaries.SOUND));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) playOnStart = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", playOnStart + "");
            }
        }, "Play on start", InsEntry.Type.SLBoolean));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // Goes through setLooping so a sound that is already playing follows the switch.
                if (variable != null) setLooping(variable.booolean_value);
            }

            @Override
            public Variable get() {
                return new Variable("", loop + "");
            }
        }, "Loop", InsEntry.Type.SLBoolean));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // Slider range 0 to 1; picked up by the volume step of the next update.
                if (variable != null) volume = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", volume + "");
            }
        }, "Volume", InsEntry.Type.SLFloatSlider, 0, 1, 0));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) diameter = variable.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", diameter + "");
            }
        }, "Diameter", InsEntry.Type.SLFloat));
        // Index 0 is the "Add effect" placeholder; indices 1 to 4 match the kinds built in set
        // below.
        final List<String> effectNames = new ArrayList<>(Arrays.asList("Add effect", BassBoost.SERIALIZED_NAME, Equalizer.SERIALIZED_NAME, EnvironmentalReverb.SERIALIZED_NAME, Virtualizer.SERIALIZED_NAME));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // Choosing the placeholder (0) or a negative index does nothing.
                if (variable == null || variable.int_value <= 0) return;
                final int kind = variable.int_value;
                // The list is changed on the engine through runOnEngine rather than on the thread
                // that calls set, and the Toast is posted back to the UI thread.
                Engine.runOnEngine(new JAVARuntime.Runnable() {
                    @Override
                    public void run() {
                        // Choice 1 makes a BassBoost, 2 an Equalizer, 3 an EnvironmentalReverb and
                        // any other value a Virtualizer.
                        final AudioEffect effect = kind == 1 ? new BassBoost() : kind == 2 ? new Equalizer() : kind == 3 ? new EnvironmentalReverb() : new Virtualizer();
                        // Only BassBoost and Equalizer can be limited to one per player, and only
                        // when their allowMultiple returns false. A second one is then refused
                        // with a Toast and the list stays unchanged.
                        boolean single = (effect instanceof BassBoost && !BassBoost.allowMultiple()) || (effect instanceof Equalizer && !Equalizer.allowMultiple());
                        for (int i = 0; single && i < getEffects().size(); i++) {
                            if (effects.get(i) != null && effects.get(i).getClass() == effect.getClass()) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Only one " + effect.getTittle() + " per player.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                        }
                        getEffects().add(effect);
                        // Rebuilds the inspector so the new effect's entries appear.
                        reloadInspector();
                    }
                });
            }

            @Override
            public Variable get() {
                // The dropdown acts as an action and holds no value of its own.
                return null;
            }
        }, "Add effect", effectNames, InsEntry.Type.SLDropdown, "Effects"));
        for (int i = 0; i < getEffects().size(); i++) {
            AudioEffect effect = effects.get(i);
            if (effect == null) continue;
            // Each non-null effect shows a title row followed by that effect's own entries.
            entries.add(new InsEntry(effect.getTittle(), 14));
            entries.addAll(effect.getInspectorEntries(context));
        }
        return entries;
    }

    //FILES

    @Override
    public void reloadFilesPaths(BuildDictionary dictionary) {
        // A file renamed by the build is swapped for its new name; a file the dictionary does not
        // know stays as it is.
        BuildDicFile f = dictionary.findFile(file);
        if (f != null) {
            dictionary.log("SoundPlayer: REPLACING " + file + " TO " + f.getNewName());
            file = f.getNewName();
        }
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency dependency = new FilesDependency();
        // An empty or null file adds no dependency.
        if (file != null && !file.isEmpty()) dependency.files.add(file);
        return dependency;
    }

    //COMPONENT

    /**
     * Gson would build the effects as plain AudioEffects, so each is read again by its saved type.
     */
    public static SoundPlayer deserialize(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray effectsJson = object.optJSONArray("effects");
            // The array is taken out so Gson reads only the plain fields. Each element is then
            // rebuilt through AudioEffect.deserialize, and null results are skipped.
            object.remove("effects");
            SoundPlayer player = Core.classExporter.getBuilder().fromJson(object.toString(), SoundPlayer.class);
            // A null result from Gson is reported as a ComponentDeserializeException.
            if (player == null) throw new ComponentDeserializeException("Empty component " + SERIALIZED_NAME);
            player.effects = new ArrayList<>();
            if (effectsJson != null) {
                for (int i = 0; i < effectsJson.length(); i++) {
                    AudioEffect effect = AudioEffect.deserialize(effectsJson.getJSONObject(i).toString());
                    if (effect != null) player.effects.add(effect);
                }
            }
            return player;
        } catch (JSONException e) {
            // JSON errors, including a malformed effect element, are wrapped in the component's
            // exception type.
            throw new ComponentDeserializeException(e);
        }
    }

    @Override
    public Type getType() {
        return Type.SoundPlayer;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component clone() {
        // Settings and enabled are copied; emitter, registration and set-up effects are not, so
        // the copy starts stopped and registers on its own first update.
        SoundPlayer player = new SoundPlayer(file, playOnStart, volume, diameter, loop, showGizmo, showDiameterGizmo);
        player.enabled = enabled;
        for (int i = 0; i < getEffects().size(); i++) {
            AudioEffect effect = effects.get(i);
            if (effect == null) continue;
            // Each effect is copied by a serialize and deserialize round trip, so the copy shares
            // no effect objects with this player.
            AudioEffect copy = AudioEffect.deserialize(Core.classExporter.getBuilder().toJson(effect));
            if (copy != null) player.effects.add(copy);
        }
        return player;
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        this.run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Created on first request and cached, as in the listener.
        if (run == null) run = new JAVARuntime.SoundPlayer(this);
        return run;
    }
}
