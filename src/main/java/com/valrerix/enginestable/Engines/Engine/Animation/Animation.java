/*
 * Holds a keyframe animation: a list of Keyframes sorted by time, each carrying FrameEntry records
 * keyed by object UID with optional position, rotation and scale, plus an AnimationProperty list
 * saying which of those channels each object uses. setFrame finds the two keyframes around a time,
 * calculateProgression turns that into a fraction, and interpolateValues writes the blended values
 * into the transforms of objects resolved under a root GameObject. The editing methods insert
 * keyframes (resorting the list), derive the channel flags from the frames, and strip channels
 * again. The inspector rows built here have delete buttons that call those strip methods and then
 * ask a listener to reload.
 */
package com.valrerix.enginestable.Engines.Engine.Animation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.AnimationEditor.AnimationInflationListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.CustomViewCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Quaternion.QuaternionUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vector.VectorUtils;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ListRemover;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;

public class Animation implements Serializable {
    /**
     * Path of the animation's source; transient, so Java serialization skips it, and getName
     * derives the display name from its last path segment.
     */
    public transient String file;

    /**
     * Expected in ascending frameTime order: setFrame picks brackets by scanning forward and
     * getLength reads the last element, and insertKeyFrame keeps the order through sortFrames.
     */
    @Expose
    public List<Keyframe> frames = new LinkedList<>();

    /**
     * May be null, for example after loading, so members reach it through getProperties, which
     * rebuilds it from the frames on first use.
     */
    @Expose
    public List<AnimationProperty> properties;

    /**
     * Playback state set by play, playInLoop, stop and stopLoop; nothing in this class advances
     * frameTime or reads speed.
     */
    public float frameTime = 0;
    public boolean playing = false;
    public float speed = 1;
    public boolean loop = false;

    /**
     * Cached time of the last keyframe; getLength(true) refreshes it, and it keeps its previous
     * value (0 at first) while frames is empty.
     */
    private transient int length;

    /**
     * Built lazily by toJAVARuntime and then reused, so every caller gets the same wrapper
     * instance.
     */
    JAVARuntime.Animation run;

    /**
     * Walks the keyframes in order until it reaches the first one at or after frameTime, keeping
     * the last one before it as the start of the bracket. Example with keyframes at 0, 10 and 20
     * and frameTime 15: 0 and 10 become from in turn, then 20 matches and
     * calculateProgression(from 10, to 20, 15) yields 0.5. If the very first keyframe already
     * matches, it alone is applied. If frameTime lies past the last keyframe, the loop ends and
     * nothing is applied.
     */
    public void setFrame(GameObject root, int frameTime) {
        if (root != null && root.transform != null && frames != null) {
            Keyframe from = null;

            for (int i = 0; i < frames.size(); i++) {
                Keyframe f = frames.get(i);

                // Null keyframes are skipped without replacing from, so the bracket spans across
                // them.
                if (f == null)
                    continue;

                if (f.frameTime >= frameTime) {
                    if (from != null) {
                        calculateProgression(root, from, f, frameTime);
                    } else {
                        calculateProgression(root, f, null, frameTime);
                    }

                    // Only the first matching keyframe is used; later ones are never examined.
                    return;
                }

                from = f;
            }
        }
    }

    ////////////////////////////////////////////////////////////
    //////////////////////REMOVE FROM KEYFRAME
    ////////////////////////////////////////////////////////////
    public void removeObjectProperty(OHString owner) {
        // Removes the object's AnimationProperty and then every FrameEntry for that object in each
        // keyframe. getProperties is used for the size check so a null list is rebuilt before the
        // scan; the index recorded is that of the last matching property.
        int propertyIndex = -1;

        for (int i = 0; i < getProperties().size(); i++) {
            AnimationProperty aProperty = properties.get(i);
            if (aProperty.objectUID.equals(owner)) {
                propertyIndex = i;
            }
        }

        if (propertyIndex > -1) {
            getProperties().remove(propertyIndex);
        }

        for (int i = 0; i < frames.size(); i++) {
            Keyframe frame = frames.get(i);

            if (frame != null) {
                // Indices are collected first and removed afterwards, so the scan over entryList
                // is not disturbed by removals.
                List<Integer> toRemove = new ArrayList<>();

                for (int x = 0; x < frame.entryList.size(); x++) {
                    FrameEntry entry = frame.entryList.get(x);

                    if (entry != null && entry.objectUID.equals(owner)) {
                        toRemove.add(x);
                    }
                }

                if (toRemove.size() > 0) {
                    // Removing from the highest index down keeps the lower indices still waiting
                    // in toRemove valid. Example: matches at 1 and 3 are removed as 3 and then 1,
                    // whereas removing 1 first would shift the old 3 to 2.
                    for (int x = toRemove.size() - 1; x >= 0; x--) {
                        Integer integer = toRemove.get(x);

                        // intValue() selects List.remove(int index); passing the Integer itself
                        // would call remove(Object) and search for an element equal to that
                        // number.
                        frame.entryList.remove(integer.intValue());
                    }
                }
            }
        }
    }

    /**
     * Clears the owner's position flag and nulls position in each of its frame entries, so both
     * interpolation paths skip that channel for the object from then on.
     */
    public void removePositionProperty(OHString owner) {
        for (int i = 0; i < getProperties().size(); i++) {
            AnimationProperty aProperty = properties.get(i);
            if (aProperty.objectUID.equals(owner)) {
                aProperty.position = false;
            }
        }

        for (int i = 0; i < frames.size(); i++) {
            Keyframe frame = frames.get(i);

            if (frame != null) {
                for (int x = 0; x < frame.entryList.size(); x++) {
                    FrameEntry entry = frame.entryList.get(x);

                    if (entry != null && entry.objectUID.equals(owner)) {
                        entry.transform.position = null;
                    }
                }
            }
        }
    }

    /**
     * Same as removePositionProperty, applied to the rotation flag and the entries' rotation
     * values.
     */
    public void removeRotationProperty(OHString owner) {
        for (int i = 0; i < getProperties().size(); i++) {
            AnimationProperty aProperty = properties.get(i);
            if (aProperty.objectUID.equals(owner)) {
                aProperty.rotation = false;
            }
        }

        for (int i = 0; i < frames.size(); i++) {
            Keyframe frame = frames.get(i);

            if (frame != null) {
                for (int x = 0; x < frame.entryList.size(); x++) {
                    FrameEntry entry = frame.entryList.get(x);

                    if (entry != null && entry.objectUID.equals(owner)) {
                        entry.transform.rotation = null;
                    }
                }
            }
        }
    }

    /**
     * Same as removePositionProperty, applied to the scale flag and the entries' scale values.
     */
    public void removeScaleProperty(OHString owner) {
        for (int i = 0; i < getProperties().size(); i++) {
            AnimationProperty aProperty = properties.get(i);
            if (aProperty.objectUID.equals(owner)) {
                aProperty.scale = false;
            }
        }

        for (int i = 0; i < frames.size(); i++) {
            Keyframe frame = frames.get(i);

            if (frame != null) {
                for (int x = 0; x < frame.entryList.size(); x++) {
                    FrameEntry entry = frame.entryList.get(x);

                    if (entry != null && entry.objectUID.equals(owner)) {
                        entry.transform.scale = null;
                    }
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////
    //////////////////////ANIMAÇÃO
    ////////////////////////////////////////////////////////////

    public void calculateProgression(GameObject root, Keyframe from, Keyframe to, int frameTime) {
        // With only one keyframe available, that keyframe is applied alone: a lone from uses
        // percentage 0 and a lone to uses percentage 1.
        if (from == null || to == null) {
            if (from != null) {
                interpolateValues(root, from, null, 0);
            } else if (to != null) {
                interpolateValues(root, null, to, 1);
            }

            return;
        }

        // The frameTime parameter shadows the field. When called from setFrame, from.frameTime <
        // frameTime <= to.frameTime, so the divisor is positive and the fraction lies in (0, 1].
        // Example: from 10, to 20, time 15 gives 5 / 10 = 0.5.
        float firstDeltaTime = frameTime - from.frameTime;
        int frameTimeDeltaTime = to.frameTime - from.frameTime;

        float progression = firstDeltaTime / frameTimeDeltaTime;

        interpolateValues(root, from, to, progression);
    }

    /**
     * Dispatches on which keyframes are present. With both, each entry in from is paired with the
     * entry for the same object in to and blended. With one, each of its entries goes through
     * setFrom. Entries that are null, or whose object cannot be resolved under root, are skipped.
     */
    public void interpolateValues(GameObject root, Keyframe from, Keyframe to, float percentage) {
        FrameEntry firstEntry;

        if (from != null && to != null) {
            for (int i = 0; i < from.entryList.size(); i++) {
                firstEntry = from.entryList.get(i);

                if (firstEntry == null)
                    continue;

                GameObject object = firstEntry.getObject(root);

                if (object == null)
                    continue;

                FrameEntry lastFrameEntry;

                // Reuses the entry paired on an earlier call when it and this entry hold the same
                // tempObject reference. Otherwise it looks the entry up by UID in the target
                // keyframe and caches the result on firstEntry for next time.
                if (firstEntry.lastToFrame != null && firstEntry.tempObject == firstEntry.lastToFrame.tempObject) {
                    lastFrameEntry = firstEntry.lastToFrame;
                } else {
                    lastFrameEntry = to.getFrameEntryByGUID(firstEntry.objectUID);
                    firstEntry.lastToFrame = lastFrameEntry;
                }

                if (lastFrameEntry != null) {
                    interpolateBetween(percentage, firstEntry, object, lastFrameEntry);
                } else {
                    // The object has no entry in the target keyframe, so only its values from the
                    // start keyframe are applied.
                    setFrom(percentage, firstEntry, object);
                }
            }
        } else if (from != null) {
            for (int i = 0; i < from.entryList.size(); i++) {
                firstEntry = from.entryList.get(i);

                if (firstEntry == null)
                    continue;

                GameObject object = firstEntry.getObject(root);

                if (object == null)
                    continue;

                setFrom(percentage, firstEntry, object);
            }
        } else if (to != null) {
            for (int i = 0; i < to.entryList.size(); i++) {
                firstEntry = to.entryList.get(i);

                if (firstEntry == null)
                    continue;

                GameObject object = firstEntry.getObject(root);

                if (object == null)
                    continue;

                setFrom(percentage, firstEntry, object);
            }
        }
    }

    /**
     * A channel is interpolated only when both entries have it; a channel missing on either side
     * leaves the object's current value for it untouched. Each call writes into the vector or
     * quaternion the object's transform getter returns.
     */
    private void interpolateBetween(float percentage, FrameEntry firstEntry, GameObject object, FrameEntry lastFrameEntry) {
        if (firstEntry.transform != null && lastFrameEntry.transform != null) {
            if (firstEntry.transform.position != null && lastFrameEntry.transform.position != null) {
                VectorUtils.interpolate(
                        firstEntry.transform.position,
                        lastFrameEntry.transform.position,
                        percentage,
                        object.transform.getPosition(),
                        object.transform.getPosition()
                );
            }

            if (firstEntry.transform.rotation != null && lastFrameEntry.transform.rotation != null) {
                QuaternionUtils.interpolate(
                        firstEntry.transform.rotation,
                        lastFrameEntry.transform.rotation,
                        percentage,
                        object.transform.getRotation(),
                        object.transform.getRotation()
                );
            }

            if (firstEntry.transform.scale != null && lastFrameEntry.transform.scale != null) {
                VectorUtils.interpolate(
                        firstEntry.transform.scale,
                        lastFrameEntry.transform.scale,
                        percentage,
                        object.transform.getScale(),
                        object.transform.getScale()
                );
            }
        }
    }

    /**
     * Passes each channel present in the single entry to the same interpolators with a null target
     * and the given percentage, which is 0 or 1 from calculateProgression, or the bracket fraction
     * when the target keyframe lacks this object.
     */
    private void setFrom(float percentage, FrameEntry firstEntry, GameObject object) {
        if (firstEntry.transform != null) {
            if (firstEntry.transform.position != null) {
                VectorUtils.interpolate(
                        firstEntry.transform.position,
                        null,
                        percentage,
                        object.transform.getPosition(),
                        object.transform.getPosition()
                );
            }

            if (firstEntry.transform.rotation != null) {
                QuaternionUtils.interpolate(
                        firstEntry.transform.rotation,
                        null,
                        percentage,
                        object.transform.getRotation(),
                        object.transform.getRotation()
                );
            }

            if (firstEntry.transform.scale != null) {
                VectorUtils.interpolate(
                        firstEntry.transform.scale,
                        null,
                        percentage,
                        object.transform.getScale(),
                        object.transform.getScale()
                );
            }
        }
    }

    ////////////////////////////////////////////////////////////
    ////////////////////// GETS
    ///////////////////
    public int getLength() {
        // Always recomputes the length from the last keyframe before returning it.
        return getLength(true);
    }

    /**
     * With forceUpdate false, or with no keyframes, it returns the cached value unchanged. The
     * last element is also the latest in time only while frames is sorted.
     */
    public int getLength(boolean forceUpdate) {
        if (forceUpdate) {
            if (frames != null && frames.size() > 0) {
                length = frames.get(frames.size() - 1).frameTime;
            }
        }

        return length;
    }

    public List<AnimationProperty> getProperties() {
        if (properties == null) {
            // The empty list is assigned before generateProperties runs, because
            // generateProperties calls getProperty, which calls getProperties again; a null field
            // at that point would recurse.
            properties = new LinkedList<>();
            generateProperties();
        }

        return properties;
    }

    /**
     * Turns on a channel flag for an object as soon as any of its entries carries that channel.
     * Once a flag is on, later entries for the same object that lack the channel get a default
     * Vector3 or Quaternion. Entries met before the flag was turned on stay null until the next
     * pass. Example: position at keyframe 10 but not at keyframe 0 leaves keyframe 0 null on the
     * first pass and fills it on the second.
     */
    public void generateProperties() {
        for (int i = 0; i < frames.size(); i++) {
            Keyframe frame = frames.get(i);

            if (frame != null) {
                for (int x = 0; x < frame.entryList.size(); x++) {
                    FrameEntry frameEntry = frame.entryList.get(x);

                    if (frameEntry != null) {
                        // getProperty adds a new all-false property if the object has none yet, so
                        // every UID present in the frames ends up listed.
                        AnimationProperty property = getProperty(frameEntry.objectUID);

                        if (!property.position) {
                            if (frameEntry.transform != null && frameEntry.transform.position != null) {
                                property.position = true;
                            }
                        } else {
                            if (frameEntry.transform != null && frameEntry.transform.position == null) {
                                frameEntry.transform.position = new Vector3();
                            }
                        }

                        if (!property.rotation) {
                            if (frameEntry.transform != null && frameEntry.transform.rotation != null) {
                                property.rotation = true;
                            }
                        } else {
                            if (frameEntry.transform != null && frameEntry.transform.rotation == null) {
                                frameEntry.transform.rotation = new Quaternion();
                            }
                        }

                        if (!property.scale) {
                            if (frameEntry.transform != null && frameEntry.transform.scale != null) {
                                property.scale = true;
                            }
                        } else {
                            if (frameEntry.transform != null && frameEntry.transform.scale == null) {
                                frameEntry.transform.scale = new Vector3();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search by equals on the UID. If nothing matches, it appends and returns a new
     * property with every flag false. The properties field is used directly after the loop because
     * the getProperties call in the loop condition has already ensured it is not null.
     */
    public AnimationProperty getProperty(OHString objectUID) {
        AnimationProperty property;

        for (int i = 0; i < getProperties().size(); i++) {
            property = properties.get(i);

            if (property.objectUID.equals(objectUID)) {
                return property;
            }
        }

        property = new AnimationProperty(objectUID);

        properties.add(property);

        return property;
    }

    /**
     * Collects in keyframe order every entry whose UID matches, possibly several from one
     * keyframe. With create set, a keyframe without a match gets a new entry from
     * insertFrameEntryByGUID, and that entry is added to the result, so each non-null keyframe
     * then contributes at least one.
     */
    public List<FrameEntry> getAllFrameEntryFromGUID(OHString guid, boolean create) {
        List<FrameEntry> result = new LinkedList<>();

        for (int i = 0; i < frames.size(); i++) {
            Keyframe frame = frames.get(i);

            if (frame != null) {
                boolean valid = false;

                for (int x = 0; x < frame.entryList.size(); x++) {
                    FrameEntry frameEntry = frame.entryList.get(x);

                    if (frameEntry != null && frameEntry.objectUID.equals(guid)) {
                        result.add(frameEntry);
                        valid = true;
                    }
                }

                if (!valid && create) {
                    FrameEntry entry = frame.insertFrameEntryByGUID(guid);

                    result.add(entry);
                }
            }
        }

        return result;
    }

    /**
     * Returns the existing keyframe when one already sits at exactly this time, so the list never
     * gains two keyframes at the same time this way. Otherwise it appends a new keyframe and
     * resorts.
     */
    public Keyframe insertKeyFrame(int frame) {
        for (int i = 0; i < frames.size(); i++) {
            Keyframe kd = frames.get(i);

            if (kd.frameTime == frame) {
                return kd;
            }
        }

        Keyframe kf = new Keyframe(frame);

        frames.add(kf);

        sortFrames();

        return kf;
    }

    ////////////////////////////////////////////////////////////
    //////////////////////UTILS
    ////////////////////////////////////////////////////////////
    public void sortFrames() {
        // Nulls are removed first so the comparator never receives one; the int frameTime values
        // are widened for Float.compare.
        ListRemover.removeNulls(frames);

        // The listed exceptions are printed and swallowed, so a failed sort leaves the list in its
        // current order and the loop below still runs.
        try {
            Collections.sort(frames, (s1, s2) -> Float.compare(s1.frameTime, s2.frameTime));
        } catch (NullPointerException | ConcurrentModificationException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Each remaining keyframe has invalidateCache called after the reorder.
        for (int i = 0; i < frames.size(); i++) {
            frames.get(i).invalidateCache();
        }
    }

    ////////////////////////////////////////////////////////////
    //////////////////////INSPECTOR
    ////////////////////////////////////////////////////////////
    public List<InsEntry> getPropertiesEntries(Context c, GameObject root, AnimationInflationListener animationInflationListener) {
        // Returns an empty list when either the context or the root is null. Otherwise it adds a
        // note row, then for each property whose object is found under root adds a header row at
        // indent 0 and one indented row for each active channel. Each row's delete button shows a
        // toast, strips the matching data and asks the listener to reload.
        List<InsEntry> entries = new LinkedList<>();

        if (c == null || root == null)
            return entries;

        entries.add(new InsEntry(c.getResources().getString(R.string.activity_ae_tlpnote), 12));

        // Regenerating first makes the flags match the current frames and fills missing channel
        // values before the rows are built.
        generateProperties();

        int position = 0;

        for (int idx = 0; idx < getProperties().size(); idx++) {
            position = idx;

            AnimationProperty property = properties.get(position);

            final GameObject guidObj;
            guidObj = ObjectUtils.findAnyDGUID(root, property.objectUID);

            // Properties whose object is not found under root get no rows but stay in the list.
            if (guidObj == null || guidObj.transform == null) {
                continue;
            }

            entries.add(new InsEntry(new CustomViewCallbacks() {
                @Override
                public void onCreate(View view, Context context, InsEntry entry) {
                    LinearLayout spaceL = view.findViewById(R.id.leftspace);

                    setLeftSpace(spaceL, context, 0);

                    TextView nameView = view.findViewById(R.id.name);

                    if (nameView != null) {
                        nameView.setText(guidObj.transform.getNameString());
                    }

                    ImageView remove = view.findViewById(R.id.remove);

                    if (remove != null) {
                        remove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                                removeObjectProperty(property.objectUID);
                                animationInflationListener.reload();
                            }
                        });
                    } else {
                        System.out.println("AAnimation editor bin is null ");
                    }
                }
            }, R.layout.inspector_ae_atlproperties, null));

            if (property.position) {
                entries.add(new InsEntry(new CustomViewCallbacks() {
                    @Override
                    public void onCreate(View view, Context context, InsEntry entry) {
                        LinearLayout spaceL = view.findViewById(R.id.leftspace);

                        setLeftSpace(spaceL, context, 1);

                        ImageView imageView = view.findViewById(R.id.icon);
                        ImageUtils.setFromResources(imageView, R.drawable.axis_position, context);

                        TextView nameView = view.findViewById(R.id.name);

                        if (nameView != null) {
                            nameView.setText("position");
                        }

                        ImageView remove = view.findViewById(R.id.remove);

                        if (remove != null) {
                            remove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                                    removePositionProperty(property.objectUID);
                                    animationInflationListener.reload();
                                }
                            });
                        }
                    }
                }, R.layout.inspector_ae_atlproperties, null));
            }

            if (property.rotation) {
                entries.add(new InsEntry(new CustomViewCallbacks() {
                    @Override
                    public void onCreate(View view, Context context, InsEntry entry) {
                        LinearLayout spaceL = view.findViewById(R.id.leftspace);

                        setLeftSpace(spaceL, context, 1);

                        ImageView imageView = view.findViewById(R.id.icon);
                        ImageUtils.setFromResources(imageView, R.drawable.axis_rotation, context);

                        TextView nameView = view.findViewById(R.id.name);

                        if (nameView != null) {
                            nameView.setText("rotation");
                        }

                        ImageView remove = view.findViewById(R.id.remove);

                        if (remove != null) {
                            remove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                                    removeRotationProperty(property.objectUID);
                                    animationInflationListener.reload();
                                }
                            });
                        }
                    }
                }, R.layout.inspector_ae_atlproperties, null));
            }

            if (property.scale) {
                entries.add(new InsEntry(new CustomViewCallbacks() {
                    @Override
                    public void onCreate(View view, Context context, InsEntry entry) {
                        LinearLayout spaceL = view.findViewById(R.id.leftspace);

                        setLeftSpace(spaceL, context, 1);

                        ImageView imageView = view.findViewById(R.id.icon);
                        ImageUtils.setFromResources(imageView, R.drawable.axis_scale, context);

                        TextView nameView = view.findViewById(R.id.name);

                        if (nameView != null) {
                            nameView.setText("scale");
                        }

                        ImageView remove = view.findViewById(R.id.remove);

                        if (remove != null) {
                            remove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                                    removeScaleProperty(property.objectUID);
                                    animationInflationListener.reload();
                                }
                            });
                        }
                    }
                }, R.layout.inspector_ae_atlproperties, null));
            }
        }

        return entries;
    }

    /**
     * The cast requires the leftspace view's layout params to be LinearLayout.LayoutParams. Width
     * is 24 dp converted to pixels times the level: 0 at level 0 and one 24 dp step at level 1.
     */
    private void setLeftSpace(LinearLayout spaceL, Context context, int level) {
        if (spaceL != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spaceL.getLayoutParams();

            layoutParams.width = Mathf.dpToPx(24, context) * level;
        }
    }

    /**
     * Returns the part after the last slash, so "anims/walk" gives "walk"; a path with no slash is
     * returned unchanged.
     */
    public String getName() {
        String fullName = file;

        if (fullName.contains("/")) {
            fullName = file.substring(file.lastIndexOf("/") + 1);
        }

        return fullName;
    }

    ////////////////////////////////////////////////////////////
    //////////////////////GETTERS SETTERS
    ///////////////////
    public String getFile() {
        return file;
    }

    ////////////////////////////////////////////////////////////
    //////////////////////DEBUG
    ///////////////////
    public void dump() {
        // Calls logDump on each keyframe in list order.
        for (int i = 0; i < frames.size(); i++) {
            Keyframe f = frames.get(i);

            f.logDump();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //PLAYER
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public void play() {
        // Restarts from time 0 and turns looping off, unlike playInLoop, which keeps the current
        // frameTime.
        frameTime = 0f;
        playing = true;
        loop = false;
    }

    public void playInLoop() {
        playing = true;
        loop = true;
    }

    /**
     * Resets all playback state, including the position, back to time 0.
     */
    public void stop() {
        playing = false;
        loop = false;
        frameTime = 0f;
    }

    /**
     * Leaves playing as it is, so a looping animation keeps playing but no longer loops.
     */
    public void stopLoop() {
        loop = false;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLoop() {
        return loop;
    }

    /**
     * Serializes this animation with the shared Gson builder held by Core.classExporter.
     */
    public String toJson() {
        return Core.classExporter.getBuilder().toJson(this);
    }

    /**
     * Creates the runtime wrapper on first call and returns that same instance afterwards.
     */
    public JAVARuntime.Animation toJAVARuntime() {
        if (run == null) {
            run = new JAVARuntime.Animation(this);
        }

        return run;
    }
}
