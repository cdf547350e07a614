/*
 * Edits an animation's keyframes from a horizontal timeline panel with one row per frame. A static
 * listener list links the rest of the editor to every attached panel. Broadcast calls such as
 * loading, exit, and object moved, rotated or scaled reach every panel, while query calls are
 * answered by the first live panel only. When an object inside the AnimationPlayer's hierarchy is
 * moved, rotated or scaled, the panel writes that transform into the keyframe at the selected
 * frame, and creates the keyframe on the first edit. The selected row follows animation.frameTime
 * during playback, and tapping a row poses the object at that frame. Rows start as frames 0 to 99
 * and grow by 10 as the user scrolls near the end.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Animation.Animation;
import com.valrerix.enginestable.Engines.Engine.Animation.FrameEntry;
import com.valrerix.enginestable.Engines.Engine.Animation.Keyframe;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.AnimationPlayer.AnimationPlayer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils.SBoneTransform;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnimationTimeLine extends EditorPanel {
    private RecyclerView recyclerView;
    private ATLAdapter adapter;
    /**
     * Frame index of the selected row. It is set to -1 in onAttach, which tells createKeyframes to
     * start at frame 0. updateUIVisible and the row tap callback keep it in step with
     * animation.frameTime.
     */
    private int selectedFrame;
    /**
     * Prompt shown while no animation is loaded. loadAnimation hides it and exit shows it again.
     */
    private TextView selectAnimationM;
    /**
     * One row per frame index, in order, so fullList.get(n) is frame n. createKeyframes only
     * appends, which is why every caller clears the list first.
     */
    private List<ATLKeyFrame> fullList;
    private Animation animation;
    /**
     * Keyframe that move, rotate and scale edits write into. Null means no keyframe is current at
     * the selected frame, and getCurrentKeyFrame will insert one on the next edit.
     */
    private Keyframe keyframe;
    private GameObject animationObject;
    private AnimationPlayer animationPlayer;
    /**
     * Shared by every AnimationTimeLine instance. Each panel adds its own listener in onAttach and
     * removes it in onDetach, and all the static methods below route through this list.
     */
    private static final List<ATLListener> listeners = Collections.synchronizedList(new LinkedList<>());
    /**
     * Every animation loaded into the timeline to be edited, by file; Save writes each back.
     */
    public static final Map<String, Animation> editedAnimations = new ConcurrentHashMap<>();
    /**
     * Seconds between timeline refreshes in updateUIVisible. refreshTimeOut counts down from this
     * value and is reset to it after each refresh.
     */
    private final float refreshTimeLineDelay = 0.035f;
    private float refreshTimeOut = refreshTimeLineDelay;
    private final ATLListener listener = new ATLListener() {
        @Override
        public void loadAnimation(final Animation animation, final AnimationPlayer animationPlayer, final GameObject gameObject) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (animation != null) {
                        AnimationTimeLine.this.animation = animation;
                        AnimationTimeLine.this.animationPlayer = animationPlayer;
                        AnimationTimeLine.this.animationObject = gameObject;
                        // The next move keys this animation at the selected frame.
                        AnimationTimeLine.this.keyframe = null;
                        // The rows are rebuilt from scratch for the new animation, because
                        // createKeyframes appends to whatever fullList already holds.
                        if (fullList != null)
                            fullList.clear();

                        createKeyframes();
                        if (selectAnimationM != null)
                            selectAnimationM.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void exit() {
            // Unlike loadAnimation, this runs on the caller's thread. It clears the rows and shows
            // the prompt, but the animation, player and keyframe fields stay set.
            if (fullList != null)
                fullList.clear();
            if (selectAnimationM != null)
                selectAnimationM.setVisibility(View.VISIBLE);
        }

        @Override
        public Keyframe createKeyFrame(final int frame) {
            return insertKeyFrame(frame);
        }

        //Inserir na linha do tempo selecionada
        @Override
        public Keyframe createKeyFrame() {
            return insertKeyFrame(selectedFrame);
        }

        @Override
        public void onObjectRotate(GameObject gameObject) {
            // The rotate, move and scale callbacks all follow one path. Without an animation the
            // edit is ignored. An object outside the player's hierarchy triggers a toast.
            // Otherwise the callback fetches or creates the current keyframe, takes the object's
            // entry in it, and stores one transform component.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (animation != null) {
                        if (isValidObject(gameObject)) {
                            // getCurrentKeyFrame inserts a keyframe at selectedFrame when none is
                            // current. The entry is looked up by the object's DUPLICABLE_GUID, and
                            // a null entry means nothing is stored.
                            final FrameEntry entry = getFrameEntryFromObjectInKeyFrame(getCurrentKeyFrame(), gameObject);
                            if (entry != null) {
                                storeRotation(entry, gameObject.transform.getRotation());
                            }
                        } else {
                            Toast.makeText(activity, "Invalid object, please select a object in the same hierarchy than the AnimationPlayer object.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        @Override
        public void onObjectMove(GameObject gameObject) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (animation != null) {
                        if (isValidObject(gameObject)) {
                            final FrameEntry entry = getFrameEntryFromObjectInKeyFrame(getCurrentKeyFrame(), gameObject);
                            if (entry != null) {
                                storePosition(entry, gameObject.transform.getPosition());
                            }
                        } else {
                            Toast.makeText(activity, "Invalid object, please select a object in the same hierarchy than the AnimationPlayer object.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        @Override
        public void onObjectScale(GameObject gameObject) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (animation != null) {
                        if (isValidObject(gameObject)) {
                            final FrameEntry entry = getFrameEntryFromObjectInKeyFrame(getCurrentKeyFrame(), gameObject);
                            if (entry != null) {
                                storeScale(entry, gameObject.transform.getScale());
                            }
                        } else {
                            Toast.makeText(activity, "Invalid object, please select a object in the same hierarchy than the AnimationPlayer object.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        @Override
        public Animation getCurrentAnimation() {
            return animation;
        }

        @Override
        public GameObject getCurrentObject() {
            return animationObject;
        }

        @Override
        public AnimationPlayer getCurrentPlayer() {
            return animationPlayer;
        }

        @Override
        public Keyframe getCurrentKeyframe() {
            return keyframe;
        }
    };

    public AnimationTimeLine() {
        super(null,"AnimationTimeLine");
    }

    @Override
    public void updateUIVisible() {
        if (adapter != null && animation != null) {
            // The countdown throttles the refresh. With the 0.035 s delay, the row highlight is
            // recomputed at most about 28 times a second.
            refreshTimeOut -= Time.getUnscaledDeltaTime();
            if (refreshTimeOut <= 0) {
                try {
                    // Truncation picks the frame whose span holds the playhead; for example, a
                    // frameTime of 12.7 selects row 12. Work happens only when the frame changes,
                    // so the keyframe lookup and adapter call do not repeat on every refresh.
                    final int frame = (int) animation.frameTime;
                    if (frame != selectedFrame) {
                        selectedFrame = frame;
                        // searchKeyframe returns null for a frame without a key, which makes the
                        // next object edit create one there.
                        keyframe = searchKeyframe(frame);
                        adapter.setSelected(frame);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                refreshTimeOut = refreshTimeLineDelay;
            }
        }
    }
    ImageView reverse_fore, stop_fore, play_fore;
    /**
     * Each of the three setters recolors only when the mode changes. lastControlButton starts as
     * Undefined, so the first call always paints all three icons.
     */
    private void setControlButtonsToReverse() {
        if (lastControlButton != LastControlButton.Reverse) {
            ImageUtils.setColorFilter(reverse_fore, context, selectedControlButtonColor);
            ImageUtils.setColorFilter(stop_fore, context, unselectedControlButtonColor);
            ImageUtils.setColorFilter(play_fore, context, unselectedControlButtonColor);
            lastControlButton = LastControlButton.Reverse;
        }
    }

    private void setControlButtonsToStop() {
        if (lastControlButton != LastControlButton.Stop) {
            ImageUtils.setColorFilter(reverse_fore, context, unselectedControlButtonColor);
            ImageUtils.setColorFilter(stop_fore, context, selectedControlButtonColor);
            ImageUtils.setColorFilter(play_fore, context, unselectedControlButtonColor);
            lastControlButton = LastControlButton.Stop;
        }
    }

    private void setControlButtonsToPlay() {
        if (lastControlButton != LastControlButton.Play) {
            ImageUtils.setColorFilter(reverse_fore, context, unselectedControlButtonColor);
            ImageUtils.setColorFilter(stop_fore, context, unselectedControlButtonColor);
            ImageUtils.setColorFilter(play_fore, context, selectedControlButtonColor);
            lastControlButton = LastControlButton.Play;
        }
    }

    private enum LastControlButton {
        Undefined,
        Reverse,
        Stop,
        Play,
    }

    /**
     * These are color resource ids passed to ImageUtils.setColorFilter for the active and inactive
     * control icons.
     */
    private int selectedControlButtonColor = R.color.editor3d_v2_primary;
    private int unselectedControlButtonColor = R.color.editor3d_v2_splitarea;
    private LastControlButton lastControlButton = LastControlButton.Undefined;

    @Override
    public void visibleOncePerSecond() {
        if (this.animation != null) {
            if (animation.playing) {
                // A speed of zero or below is shown as reverse.
                if (animation.speed > 0) {
                    setControlButtonsToPlay();
                } else {
                    setControlButtonsToReverse();
                }
            } else {
                setControlButtonsToStop();
            }
        }
    }

    @Override
    public EditorPanel copy() {
        // Returns a new, empty panel; no animation, rows or adapter carry over.
        return new AnimationTimeLine();
    }

    @Override
    public void engineUpdate(EngineUpdateData engineTimeMilis) {

    }

    @Override
    public void minimizedUpdate() {

    }

    @Override
    public View onAttach() {
        View view = layoutInflater.inflate(R.layout.animation_time_line_panel, null);
        recyclerView = view.findViewById(R.id.recycler);
        // No frame is selected yet. createKeyframes turns this -1 into 0 on the first load.
        selectedFrame = -1;

        selectAnimationM = view.findViewById(R.id.textView23);

        ImageView refresh = view.findViewById(R.id.refresh);
        if (refresh != null) {
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rebuilds the rows from the animation's current frames, which picks up
                    // keyframes added since the last build.
                    if (animation != null) {
                        if (fullList != null)
                            fullList.clear();
                        createKeyframes();
                    }
                }
            });
        }

        // Each control button is a FrameLayout whose first child is the icon that gets tinted to
        // show the active mode.
        FrameLayout reverse = view.findViewById(R.id.atl_reverse);
        {
            ViewGroup vg = ((ViewGroup) reverse);
            reverse_fore = ((ImageView) vg.getChildAt(0));
        }

        FrameLayout stop = view.findViewById(R.id.atl_stop);
        {
            ViewGroup vg = ((ViewGroup) stop);
            stop_fore = ((ImageView) vg.getChildAt(0));
        }
        FrameLayout play = view.findViewById(R.id.atl_play);
        {
            ViewGroup vg = ((ViewGroup) play);
            play_fore = ((ImageView) vg.getChildAt(0));
        }
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animation != null) {
                    // Loops backwards at speed -1. frameTime is set after playInLoop and setSpeed,
                    // so playback starts from the highlighted row.
                    animation.playInLoop();
                    animation.setSpeed(-1);
                    if (animation != null)
                        animation.frameTime = (float) selectedFrame;
                    setControlButtonsToReverse();
                    // When a core2AE listener is registered, it is told to enter the animation
                    // editor with this object, animation and player. The stop and play buttons
                    // make the same call.
                    if (Core.eventListeners.core2AE != null)
                        Core.eventListeners.core2AE.enterAnimationEditor(animationObject, animation, animationPlayer);
                }
            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animation != null) {
                    // Stops playback and resets the speed to 1, so a later play runs forward. The
                    // playhead stays on the selected row.
                    animation.stop();
                    animation.setSpeed(1);
                    if (animation != null)
                        animation.frameTime = (float) selectedFrame;
                    setControlButtonsToStop();
                    if (Core.eventListeners.core2AE != null)
                        Core.eventListeners.core2AE.enterAnimationEditor(animationObject, animation, animationPlayer);
                }
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animation != null) {
                    // Loops forward at speed 1, starting from the selected row.
                    animation.playInLoop();
                    animation.setSpeed(1);
                    if (animation != null)
                        animation.frameTime = (float) selectedFrame;
                    setControlButtonsToPlay();
                    if (Core.eventListeners.core2AE != null)
                        Core.eventListeners.core2AE.enterAnimationEditor(animationObject, animation, animationPlayer);
                }
            }
        });

        // Registered only after the views and buttons exist, so static calls reach this panel once
        // it can show results.
        listeners.add(listener);

        return view;
    }

    @Override
    public void onBindView() {

    }

    @Override
    public void onUnbindView() {

    }

    @Override
    public void onDetach() {
        if (adapter != null) {
            // The adapter is destroyed and cleared, so the next setList builds a fresh one. The
            // listener is removed, so static calls stop reaching this panel.
            adapter.destroy();
            adapter = null;
        }
        listeners.remove(listener);
    }

    private boolean isValidObject(final GameObject gameObject) {
        // The object is valid when it is the AnimationPlayer's own object or any descendant of it.
        // This requires animationPlayer to be set, which loadAnimation does together with
        // animation.
        return isParentValid(gameObject, animationPlayer.gameObject);
    }

    private boolean isParentValid(final GameObject gameObject, final GameObject parent) {
        // Compares references while walking up the parent chain. The recursion depth equals the
        // object's depth in the hierarchy, and reaching a root without a match returns false.
        if (gameObject == parent) {
            return true;
        }
        if (gameObject.parent != null) {
            return isParentValid(gameObject.parent, parent);
        }
        return false;
    }

    private Keyframe getCurrentKeyFrame() {
        // Creates the keyframe lazily, so the first edit at a frame with no key inserts one. Later
        // edits at that frame reuse it.
        if (keyframe == null) {
            keyframe = insertKeyFrame(selectedFrame);
        }
        return keyframe;
    }

    private FrameEntry getFrameEntryFromObjectInKeyFrame(final Keyframe keyframe, final GameObject gameObject) {
        // Returns the object's entry in this keyframe, looked up by its DUPLICABLE_GUID. Callers
        // store nothing when the result is null.
        return keyframe.insertFrameEntryByGUID(gameObject.getGuid().getDUPLICABLE_GUID());
    }

    private void storeRotation(final FrameEntry frameEntry, final Quaternion rotation) {
        if (frameEntry.transform == null) {
            frameEntry.transform = new SBoneTransform(null, null, null);
        }
        // The first time rotation is animated for this object, the property flag is set and every
        // frame entry of the object gets the current rotation. For example, with entries at frames
        // 0 and 10, a first rotation at frame 20 writes the same value into 0 and 10 as well.
        if (animation.getProperty(frameEntry.objectUID).rotation == false) {
            //Transform rotation
            animation.getProperty(frameEntry.objectUID).rotation = true;
            final List<FrameEntry> listOfEntries = animation.getAllFrameEntryFromGUID(frameEntry.objectUID, true);
            for (FrameEntry entry : listOfEntries) {
                if (entry.transform == null) {
                    entry.transform = new SBoneTransform(null, null, null);
                }
                if (entry.transform.rotation == null) {
                    entry.transform.rotation = rotation.normalize();
                } else {
                    // set reuses the quaternion object already held by the entry instead of
                    // replacing it.
                    entry.transform.rotation.set(rotation.normalize());
                }
            }
        }
        // Then this entry is written. If the seeding loop already covered it, the same value is
        // simply written again.
        if (frameEntry.transform.rotation == null) {
            frameEntry.transform.rotation = rotation.normalize();
        } else {
            frameEntry.transform.rotation.set(rotation.normalize());
        }
    }

    private void storePosition(final FrameEntry frameEntry, final Vector3 position) {
        if (frameEntry.transform == null) {
            frameEntry.transform = new SBoneTransform(null, null, null);
        }
        // Same first-use seeding as storeRotation, applied to position. Each entry gets a vector
        // if it lacks one, and then set overwrites it with the current position.
        if (animation.getProperty(frameEntry.objectUID).position == false) {
            //Transform position
            animation.getProperty(frameEntry.objectUID).position = true;
            final List<FrameEntry> listOfEntries = animation.getAllFrameEntryFromGUID(frameEntry.objectUID, true);
            for (FrameEntry entry : listOfEntries) {
                if (entry.transform == null) {
                    entry.transform = new SBoneTransform(null, null, null);
                }
                if (entry.transform.position == null) {
                    entry.transform.position = new Vector3();
                }
                entry.transform.position.set(position);
            }
        }
        if (frameEntry.transform.position == null) {
            frameEntry.transform.position = new Vector3();
        }
        frameEntry.transform.position.set(position);
    }

    private void storeScale(final FrameEntry frameEntry, final Vector3 scale) {
        if (frameEntry.transform == null) {
            frameEntry.transform = new SBoneTransform(null, null, null);
        }
        // Same seeding, applied to scale. A seeded entry starts from the no-arg Vector3 and the
        // entry below starts from Vector3(1), but in both cases set overwrites the vector at once.
        if (animation.getProperty(frameEntry.objectUID).scale == false) {
            //Transform scale
            animation.getProperty(frameEntry.objectUID).scale = true;
            final List<FrameEntry> listOfEntries = animation.getAllFrameEntryFromGUID(frameEntry.objectUID, true);
            for (FrameEntry entry : listOfEntries) {
                if (entry.transform == null) {
                    entry.transform = new SBoneTransform(null, null, null);
                }
                if (entry.transform.scale == null) {
                    entry.transform.scale = new Vector3();
                }
                entry.transform.scale.set(scale);
            }
        }
        if (frameEntry.transform.scale == null) {
            frameEntry.transform.scale = new Vector3(1);
        }
        frameEntry.transform.scale.set(scale);
    }

    /**
     * Broadcasts to every registered panel, over a copy of the list, so a panel that detaches
     * meanwhile does not break the delivery. The null scan runs after delivery.
     */
    public static void loadAnimation(Animation animation, AnimationPlayer player, GameObject object) {
        // Records the animation by file in editedAnimations before any panel sees it. An animation
        // without a file is still delivered, just not recorded.
        if (animation != null && animation.file != null) editedAnimations.put(animation.file, animation);
        boolean clean = false;
        // Looping over a snapshot array means a listener that is added or removed during delivery
        // does not disturb the loop.
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                atlL.loadAnimation(animation, player, object);
            } else {
                clean = true;
            }
        }
        // Remove null listeners, restarting the scan after each removal
        while (clean) {
            clean = false;
            // The scan restarts because remove(i) shifts every later element down one index.
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
    }

    /**
     * Tells every panel that editing has ended, with the same snapshot and null cleanup as
     * loadAnimation.
     */
    public static void exit() {
        boolean clean = false;
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                atlL.exit();
            } else {
                clean = true;
            }
        }
        while (clean) {
            clean = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
    }

    /**
     * Only the first non-null listener, in registration order, answers, so only that panel inserts
     * the keyframe. Because that path returns at once, the null cleanup below runs only when every
     * entry is null. With no panel attached, the result is null.
     */
    public static Keyframe createKeyFrame(int frame) {
        boolean clean = false;
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                return atlL.createKeyFrame(frame);
            } else {
                clean = true;
            }
        }
        while (clean) {
            clean = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Same first-panel rule, but the keyframe goes at that panel's selected frame.
     */
    public static Keyframe createKeyFrame() {
        boolean clean = false;
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                return atlL.createKeyFrame();
            } else {
                clean = true;
            }
        }
        while (clean) {
            clean = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Delivered to every panel; each one checks its own animation and its player's hierarchy.
     */
    public static void onObjectRotate(final GameObject gameObject) {
        boolean clean = false;
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                atlL.onObjectRotate(gameObject);
            } else {
                clean = true;
            }
        }
        while (clean) {
            clean = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
    }

    public static void onObjectMove(final GameObject gameObject) {
        boolean clean = false;
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                atlL.onObjectMove(gameObject);
            } else {
                clean = true;
            }
        }
        while (clean) {
            clean = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
    }

    public static void onObjectScale(final GameObject gameObject) {
        boolean clean = false;
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                atlL.onObjectScale(gameObject);
            } else {
                clean = true;
            }
        }
        while (clean) {
            clean = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
    }

    /**
     * This getter and the three below use createKeyFrame(int)'s first-panel rule. They return null
     * when the list holds no non-null listener.
     */
    public static Animation getAnimation() {
        boolean clean = false;
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                return atlL.getCurrentAnimation();
            } else {
                clean = true;
            }
        }
        while (clean) {
            clean = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
        return null;
    }

    public static Keyframe getKeyframe() {
        boolean clean = false;
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                return atlL.getCurrentKeyframe();
            } else {
                clean = true;
            }
        }
        while (clean) {
            clean = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
        return null;
    }

    public static GameObject getAnimationObject() {
        boolean clean = false;
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                return atlL.getCurrentObject();
            } else {
                clean = true;
            }
        }
        while (clean) {
            clean = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
        return null;
    }

    public static AnimationPlayer getAnimationPlayer() {
        boolean clean = false;
        for (ATLListener atlL : listeners.toArray(new ATLListener[0])) {
            if (atlL != null) {
                return atlL.getCurrentPlayer();
            } else {
                clean = true;
            }
        }
        while (clean) {
            clean = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) == null) {
                    listeners.remove(i);
                    clean = true;
                    break;
                }
            }
        }
        return null;
    }

    private Keyframe insertKeyFrame(final int frame) {
        // Without a loaded animation nothing is inserted and the result is null. When an animation
        // exists, fullList must already exist, which createKeyframes ensures on load.
        if (animation != null) {
            final Keyframe kf = animation.insertKeyFrame(frame);
            // The row is updated only if it has been built. Frames past the end are picked up by
            // searchKeyframe when loadMore builds their rows.
            if (fullList.size() > frame) {
                fullList.get(frame).keyframe = kf;
                //Notifica o adapter que tem um keyframe ali agora
                if (getActivity() != null) {
                    // Posted with runOnUiThread, so the adapter is always touched on the UI
                    // thread, whichever thread called in.
                    getActivity().runOnUiThread(() -> {
                        if (adapter != null) {
                            adapter.notifyItemChanged(frame);
                        }
                    });
                }
            }
            // The new keyframe becomes current, so following edits write into it.
            keyframe = kf;
            return kf;
        }
        return null;
    }

    /**
     * Appends rows for frames 0 to 99, each holding the animation's key at that frame or null.
     * Requires a loaded animation, because it reads animation.playing after the loop.
     */
    public void createKeyframes() {
        if (fullList == null) {
            fullList = new LinkedList<>();
        }
        for(int i = 0; i<100; i++){
            Keyframe key = searchKeyframe(i);
            fullList.add(new ATLKeyFrame(i, key, animation));
            // Only the first pass after onAttach, while selectedFrame is -1, enters this branch.
            // At i == 0 it adopts frame 0's key as current and sets selectedFrame to 0, so later
            // iterations and later rebuilds skip it.
            if (selectedFrame == -1) {
                if(i == 0){
                    if(key != null){
                        keyframe = key;
                    }
                }
                selectedFrame = 0;
            }
        }
        // The controls are tinted to match the animation's current mode, so an animation loaded
        // while playing shows Play or Reverse at once.
        if (animation.playing) {
            if (animation.speed > 0) {
                setControlButtonsToPlay();
            } else {
                setControlButtonsToReverse();
            }
        } else {
            setControlButtonsToStop();
        }
        setList();
    }

    /**
     * Scans animation.frames in order for a key whose frameTime equals the index, skipping null
     * slots. The first match wins, and the result is null when none matches. The method is called
     * once per row, so building 100 rows scans the list 100 times.
     */
    private Keyframe searchKeyframe(int frame) {
        for (Keyframe kf : animation.frames) {
            if (kf == null)
                continue;
            if (kf.frameTime == frame)
                return kf;
        }
        return null;
    }

    /**
     * Appends the next 10 frame rows after the last one; with 100 rows present, it adds frames 100
     * to 109. Only the scroll listener created in setList calls this, so the adapter exists by
     * then.
     */
    public void loadMore() {
        if (fullList == null) {
            fullList = new LinkedList<>();
        }
        final int start = fullList.size();

        for(int i = 0; i < 10; i++){
            int frame = start + i;
            Keyframe kf = searchKeyframe(frame);
            fullList.add(new ATLKeyFrame(frame, kf, animation));
        }
        // The list is handed over first, and then exactly the new rows are announced as inserted.
        adapter.setObjects(fullList, false);
        try {
            adapter.notifyItemRangeInserted(start, fullList.size() - start);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setList() {
        // The first call wires the RecyclerView and its gestures. Later calls only hand the
        // rebuilt list to the existing adapter.
        if (adapter == null) {
            final LinearLayoutManager rvlm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(rvlm);
            adapter = new ATLAdapter(context, fullList, new Callbacks() {
                @Override
                public void onSelectFrame(final int index) {
                    // Tapping a row poses the animated object at that frame and moves the playhead
                    // there. Setting frameTime to the row keeps updateUIVisible from seeing a
                    // change and reselecting. The row's keyframe, possibly null, becomes current.
                    selectedFrame = index;
                    if (animation != null && animationObject != null) {
                        animation.setFrame(animationObject, index);
                        animation.frameTime = (float) selectedFrame;
                        if (fullList.size() > index) {
                            keyframe = fullList.get(index).keyframe;
                        }
                    }
                }
            }, Mathf.dpToPx(16, context), 30);

            recyclerView.setAdapter(adapter);

            // A one-element array, so the scale and touch callbacks can both read and replace the
            // width a pinch starts from.
            final int[] orginalSize = {adapter.size};
            final ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(final ScaleGestureDetector detector) {
                            // For a factor of 1.237, truncation gives 1.23. A 40 px base width
                            // then becomes 49 px, which Mathf.clamp checks against the 16dp and
                            // 64dp bounds.
                            float factor = detector.getScaleFactor();
                            // Truncate to two decimal places
                            factor = (int) (factor * 1 * 100) / 100f;

                            if (adapter != null) {
                                final int newWidth = (int) (orginalSize[0] * factor);
                                int finalSize = Mathf.clamp(Mathf.dpToPx(16, context), newWidth, Mathf.dpToPx(64, context));
                                adapter.setSize(finalSize);
                            }
                            return super.onScale(detector);
                        }
                    });
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every event goes to the scale detector, and ACTION_UP keeps the resulting
                    // width as the base for the next pinch. Returning false leaves scrolling and
                    // taps to the RecyclerView.
                    mScaleGestureDetector.onTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        orginalSize[0] = adapter.size;
                    }
                    return false;
                }
            });

            // With no item animator, notifyItemChanged redraws a row without a change animation.
            recyclerView.setItemAnimator(null);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Ten more frames are loaded once the last visible row is within 10 of the
                    // end. For example, 100 rows with row 90 last visible gives 100 <= 100, so
                    // frames 100 to 109 are added.
                    if (rvlm.getItemCount() <= rvlm.findLastVisibleItemPosition() + 10) {
                        loadMore();
                    }
                }
            });
        } else {
            // The existing adapter receives the list that createKeyframes rebuilt after a clear.
            adapter.setObjects(fullList);
        }
    }
}
