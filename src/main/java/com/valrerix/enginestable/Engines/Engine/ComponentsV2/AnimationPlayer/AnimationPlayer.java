/*
 * Registers itself in ComponentDictionary from a static block. On start and on every update it
 * resolves the selected AnimationEntry into an Animation, starts it once when the game is running,
 * and advances its frameTime from the scaled delta time. Files named in entriesList are loaded
 * lazily through Core.classExporter and cached with currentFile until the selection or path
 * changes. The inspector entries edit the start flags and the list, and the animation editor is
 * handed the animation chosen for editing. For builds, the file paths are renamed through the
 * BuildDictionary and reported as dependencies.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer;

import android.content.Context;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.Animation.AnimationEntry;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Utils.DependencyRequest;
import com.valrerix.enginestable.Engines.Utils.FilesDependency;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Plays keyframe animations (.anim files) on its object and the object's children. entriesList
 * names the animation files; the selected one is loaded on demand and, while playing, advanced by
 * ANIMATION_FPS frames per second times its speed, looping or stopping at either end.
 */
public class AnimationPlayer extends Component {

    /**
     * Used both as the dictionary menu label and as the serialized component name.
     */
    public static final String SERIALIZED_NAME = "AnimationPlayer";
    public static final Class SERIALIZED_CLASS_TYPE = AnimationPlayer.class;
    /**
     * Animation frames per second of scaled game time. At speed 1, one second moves frameTime by
     * 30 frames.
     */
    public static final float ANIMATION_FPS = 30f;

    static {
        // Runs once when the class is loaded, adding the component to the dictionary by class and
        // serialized name.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    /**
     * Saved list of animation files. It is read through getEntriesList, which replaces a null list
     * with an empty one.
     */
    @Expose
    private List<AnimationEntry> entriesList = new ArrayList<>();
    /**
     * Index into entriesList. getCurrentAnimation resets it to 0 when it is out of range.
     */
    @Expose
    public int selectedAnimation = 0;
    @Expose
    public boolean playOnStart = true;
    @Expose
    public boolean loopOnStart = true;

    /**
     * Cache of the loaded animation and the path it came from. Comparing currentFile with the
     * entry's file detects a changed path.
     */
    private transient Animation currentAnimation;
    private transient String currentFile;
    /**
     * Set by the first running, non-editor update that has an animation, so playOnStart acts only
     * once per instance. Stopping or changing the selection does not reset it.
     */
    private transient boolean startPlayed = false;

    public AnimationPlayer() {
        super(SERIALIZED_NAME);
    }

    public AnimationPlayer(List<AnimationEntry> entriesList) {
        this();
        if (entriesList != null) this.entriesList = entriesList;
    }

    public List<AnimationEntry> getEntriesList() {
        if (entriesList == null) entriesList = new ArrayList<>();
        return entriesList;
    }

    //LIFECYCLE

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        // start runs the same step as update, so play on start can begin on the start call itself.
        everyUpdate(isEditor);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        everyUpdate(isEditor);
    }

    private void everyUpdate(boolean isEditor) {
        Animation animation = getCurrentAnimation();
        if (animation == null) return;

        // Auto-start never happens in the editor or while the game is stopped. startPlayed stays
        // false then, so auto-start fires on the first update that runs the game.
        if (!startPlayed && !isEditor && GameController.isRunning()) {
            startPlayed = true;
            if (playOnStart) {
                if (loopOnStart) {
                    // Only the looping start rewinds frameTime to 0. A non-looping start calls
                    // play() on the animation as it is.
                    animation.frameTime = 0;
                    animation.playInLoop();
                } else {
                    animation.play();
                }
            }
        }

        if (animation.isPlaying()) {
            advance(animation, Time.getScaledDeltaTime());
        }
    }

    /**
     * Moves the animation by deltaSeconds and applies the pose of the frame reached. Past the end
     * (or the start, playing backwards) a looping animation wraps around; any other stops on its
     * last frame.
     */
    public void advance(Animation animation, float deltaSeconds) {
        int length = animation.getLength();
        // Frames moved equal seconds × 30 × speed. For example, 0.05 s at speed 2 moves 3 frames,
        // and a negative speed moves backwards.
        animation.frameTime += deltaSeconds * ANIMATION_FPS * animation.speed;

        // An empty animation is pinned to frame 0, which also keeps the modulo below from dividing
        // by zero.
        if (length <= 0) {
            animation.frameTime = 0;
        } else if (animation.frameTime > length) {
            if (animation.isLoop()) {
                // Wraps forwards: with length 60, a frameTime of 62.5 becomes 2.5.
                animation.frameTime = animation.frameTime % length;
            } else {
                // Clamped to the last frame and stopped. The pose of that frame is still applied
                // below.
                animation.frameTime = length;
                animation.playing = false;
            }
        } else if (animation.frameTime < 0) {
            if (animation.isLoop()) {
                // Java's % keeps the sign of the dividend, so -2.5 % 60 is -2.5 and adding the
                // length gives 57.5. Exactly -60 lands on 60.
                animation.frameTime = length + (animation.frameTime % length);
            } else {
                animation.frameTime = 0;
                animation.playing = false;
            }
        }

        // The frame index is the truncated frameTime, so 57.5 applies frame 57 to this component's
        // gameObject.
        animation.setFrame(gameObject, (int) animation.frameTime);
    }

    //ANIMATIONS

    /**
     * The selected entry's animation, read from its file the first time and again when the file
     * changes; null when there is no entry or the file can't be read.
     */
    public Animation getCurrentAnimation() {
        List<AnimationEntry> list = getEntriesList();
        if (list.isEmpty()) {
            currentAnimation = null;
            currentFile = null;
            return null;
        }
        // An out-of-range index is rewritten to 0, so removing entries cannot leave it pointing
        // past the end.
        if (selectedAnimation < 0 || selectedAnimation >= list.size()) selectedAnimation = 0;
        AnimationEntry entry = list.get(selectedAnimation);
        // An entry without a path yields null but leaves the cache from an earlier file in place.
        if (entry == null || entry.file == null || entry.file.isEmpty()) return null;

        // A failed load leaves currentAnimation null, so the file is read again on each call until
        // it loads.
        if (currentAnimation == null || !entry.file.equals(currentFile)) {
            currentFile = entry.file;
            currentAnimation = loadAnimation(entry.file);
        }
        return currentAnimation;
    }

    public static Animation loadAnimation(String file) {
        try {
            String json = Core.classExporter.loadJson(file, Main.getContext());
            // Missing or empty JSON counts as no animation. Any exception while reading or parsing
            // also returns null after printing the stack trace.
            if (json == null || json.isEmpty()) return null;
            Animation animation = Core.classExporter.getBuilder().fromJson(json, Animation.class);
            if (animation == null) return null;
            animation.file = file;
            // The frame list is created when absent, then sorted, and its properties are
            // generated, so the returned animation never has a null frame list.
            if (animation.frames == null) animation.frames = new LinkedList<>();
            animation.sortFrames();
            animation.generateProperties();
            return animation;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Selects the entry whose file name (or path) matches; returns whether one did.
     */
    public boolean selectAnimation(String name) {
        List<AnimationEntry> list = getEntriesList();
        for (int i = 0; i < list.size(); i++) {
            AnimationEntry e = list.get(i);
            if (e == null || e.file == null) continue;
            // Accepts the stored path itself, a path ending in "/" + name, or one ending in "/" +
            // name + ".anim". The first match in list order wins, so "walk" matches
            // "Anims/walk.anim".
            if (e.file.equals(name) || e.file.endsWith("/" + name) || e.file.endsWith("/" + name + ".anim")) {
                selectedAnimation = i;
                return true;
            }
        }
        return false;
    }

    public void play() {
        // play, playInLoop and stop act on the selected animation only, loading it first if
        // needed. With no loadable animation they do nothing.
        Animation a = getCurrentAnimation();
        if (a != null) a.play();
    }

    public void playInLoop() {
        Animation a = getCurrentAnimation();
        if (a != null) a.playInLoop();
    }

    public void stop() {
        Animation a = getCurrentAnimation();
        if (a != null) a.stop();
    }

    //INSPECTOR

    /**
     * The animation list as the animation editor shows it: one file field per entry with a button
     * that selects it for editing, and a button adding an entry.
     */
    public List<InsEntry> getAEAL(final Context context) {
        List<InsEntry> entries = new LinkedList<>();
        if (context == null) return entries;

        final List<AnimationEntry> list = getEntriesList();
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    // The index check guards against the list having shrunk since these entries
                    // were built.
                    if (variable != null && index < list.size()) {
                        list.get(index).file = variable.str_value;
                        // Clearing the cache forces a reload even when the same path is entered
                        // again.
                        if (index == selectedAnimation) currentAnimation = null;
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", index < list.size() ? list.get(index).file : "");
                }
            }, (index == selectedAnimation ? "> " : "") + "Animation " + index, InsEntry.Type.InputFile, ".anim"));

            entries.add(new InsEntry(new ButtonViewCallBack() {
                @Override
                public void set(View view) {
                    // Rebuilds the inspector so the "> " marker moves to this entry. The loaded
                    // animation is then passed to the animation editor only when that listener
                    // exists.
                    selectedAnimation = index;
                    reloadInspector();
                    Animation animation = getCurrentAnimation();
                    if (animation != null && Core.eventListeners != null && Core.eventListeners.core2AE != null) {
                        Core.eventListeners.core2AE.changeAnimation(gameObject, animation, AnimationPlayer.this);
                    }
                }
            }, "Edit animation " + index, InsEntry.Type.Button));
        }

        entries.add(new InsEntry(new ButtonViewCallBack() {
            @Override
            public void set(View view) {
                // A new entry starts with an empty path, which getCurrentAnimation treats as no
                // animation until a file is chosen.
                list.add(new AnimationEntry(""));
                reloadInspector();
            }
        }, "Add animation", InsEntry.Type.Button));
        return entries;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        if (context == null) return entries;
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) playOnStart = variable.booolean_value;
            }

            @Override
            public Variable get() {
                // The flag is passed to the Variable as its text, "true" or "false".
                return new Variable("", playOnStart + "");
            }
        }, "Play on start", InsEntry.Type.SLBoolean));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) loopOnStart = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", loopOnStart + "");
            }
        }, "Loop on start", InsEntry.Type.SLBoolean));
        entries.addAll(getAEAL(context));
        return entries;
    }

    //FILES

    @Override
    public void reloadFilesPaths(BuildDictionary dic) {
        for (AnimationEntry entry : getEntriesList()) {
            if (entry == null || entry.file == null) continue;
            // During a build, each path found in the dictionary is replaced by its new name. Paths
            // not found are left as they are.
            BuildDicFile f = dic.findFile(entry.file);
            if (f != null) {
                dic.log("AnimationPlayer: REPLACING " + entry.file + " TO " + f.getNewName());
                entry.file = f.getNewName();
            }
        }
    }

    @Override
    public FilesDependency getDependencyFiles(DependencyRequest request) {
        FilesDependency dependency = new FilesDependency();
        for (AnimationEntry entry : getEntriesList()) {
            // Null and empty paths are left out of the dependency list.
            if (entry != null && entry.file != null && !entry.file.isEmpty()) dependency.files.add(entry.file);
        }
        return dependency;
    }

    //COMPONENT

    @Override
    public Component.Type getType() {
        return Component.Type.AnimationPlayer;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public int getIconResource() {
        return R.drawable.walk;
    }

    @Override
    public int getInspectorColor(Context context) {
        return R.color.inspector_material;
    }

    @Override
    public Component clone() {
        List<AnimationEntry> copy = new ArrayList<>();
        // Entries are cloned one by one, so the copy can edit its own list. The cached animation
        // and startPlayed are not carried over, so the clone loads and auto-starts on its own.
        for (AnimationEntry e : getEntriesList()) copy.add(e.clone());
        AnimationPlayer player = new AnimationPlayer(copy);
        player.selectedAnimation = selectedAnimation;
        player.playOnStart = playOnStart;
        player.loopOnStart = loopOnStart;
        player.enabled = enabled;
        return player;
    }
}
