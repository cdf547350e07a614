/*
 * Keeps the game's tags in one list and creates each tag with a fresh random GUID. Lookups by GUID
 * or name scan the list in insertion order and return the first match or null. Every add and every
 * successful removal by name or GUID asks the game settings to save. deleteTag asks for a save
 * even when the tag was absent. A null or empty key throws NullPointerException before any work is
 * done.
 */
package com.valrerix.enginestable.Engines.Engine.TagSystem;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TagSystem {

    /**
     * Public and mutable; editing this list directly skips the save requests the methods below
     * make.
     */
    @Expose
    public final List<Tag> tags = new ArrayList<>();

    public void addTag(String name) {
        if (name == null || name.isEmpty()) {
            // An empty name raises NullPointerException here too, not IllegalArgumentException.
            throw new NullPointerException("Name cant be empty or null");
        }

        // There is no duplicate-name check: adding "Enemy" twice gives two tags with different
        // GUIDs, and getTagByName returns the first.
        this.tags.add(new Tag(name));

        // Saving is requested only after the tag was actually added.
        Engine.getGameSettings().requestSave();
    }

    public void addTag(OHString name) {
        if (name == null || name.isEmpty()) {
            throw new NullPointerException("Name cant be empty or null");
        }

        this.tags.add(new Tag(name));

        Engine.getGameSettings().requestSave();
    }

    public Tag getTagByGUID(OHString guid) {
        if (guid == null || guid.isEmpty()) {
            throw new NullPointerException("GUID cant be empty or null");
        }

        final int size = tags.size();
        // Linear scan where the first tag with an equal GUID wins; null means none matched.
        for (int x = 0; x < size; x++) {
            Tag tag = tags.get(x);
            if (tag.getGuid().equals(guid)) return tag;
        }

        return null;
    }

    public Tag getTagByGUID(String guid) {
        if (guid == null || guid.isEmpty()) {
            throw new NullPointerException("GUID cant be empty or null");
        }

        // Wraps the text once so each comparison is OHString against OHString.
        final OHString options = new OHString(guid);
        final int size = tags.size();
        for (int x = 0; x < size; x++) {
            Tag tag = tags.get(x);
            if (tag.getGuid().equals(options)) return tag;
        }

        return null;
    }

    public Tag getTagByName(String name) {
        if (name == null || name.isEmpty()) {
            throw new NullPointerException("name cant be empty or null");
        }

        final int size = this.tags.size();
        for (int i = 0; i < size; i++) {
            Tag tag = tags.get(i);
            if (tag.getName().equals(name)) return tag;
        }


        return null;
    }

    public Tag getTagByName(OHString name) {
        if (name == null || name.isEmpty()) {
            throw new NullPointerException("name cant be empty or null");
        }

        final int size = this.tags.size();
        for (int i = 0; i < size; i++) {
            Tag tag = tags.get(i);
            if (tag.getName().equals(name)) return tag;
        }

        return null;
    }

    public void deleteTagByName(String name) {
        if (name == null || name.isEmpty()) {
            throw new NullPointerException("name cant be empty or null");
        }


        final int size = this.tags.size();
        for (int i = 0; i < size; i++) {
            if (this.tags.get(i).getName().equals(name)) {
                // Only the first match is removed: with two tags named "A", one remains.
                this.tags.remove(i);

                Engine.getGameSettings().requestSave();
                // Stopping is required because size was cached before the loop; after a removal,
                // going on could index past the shortened list.
                break;
            }
        }
    }

    public void deleteTagByName(OHString name) {
        if (name == null || name.isEmpty()) {
            throw new NullPointerException("name cant be empty or null");
        }


        final int size = this.tags.size();
        for (int i = 0; i < size; i++) {
            if (this.tags.get(i).getName().equals(name)) {
                this.tags.remove(i);

                Engine.getGameSettings().requestSave();
                break;
            }
        }
    }

    public void deleteTagByGUID(String guid) {
        if (guid == null || guid.isEmpty()) {
            throw new NullPointerException("GUID cant be empty or null");
        }

        final int size = this.tags.size();
        for (int i = 0; i < size; i++) {
            if (this.tags.get(i).getGuid().equals(guid)) {
                this.tags.remove(i);

                // As in the name-based deletes, only the first match goes, and a save is requested
                // only when something was removed.
                Engine.getGameSettings().requestSave();
                break;
            }
        }
    }

    public void deleteTagByGUID(OHString guid) {
        if (guid == null || guid.isEmpty()) {
            throw new NullPointerException("GUID cant be empty or null");
        }

        final int size = this.tags.size();
        for (int i = 0; i < size; i++) {
            if (this.tags.get(i).getGuid().equals(guid)) {
                this.tags.remove(i);

                Engine.getGameSettings().requestSave();
                break;
            }
        }
    }

    public void deleteTag(Tag tag) {
        Objects.requireNonNull(tag, "Can't delete a null tag");

        // Tag does not override equals, so this removes by identity; a different Tag with the same
        // name stays.
        this.tags.remove(tag);

        // Requested even if the tag was not in the list.
        Engine.getGameSettings().requestSave();
    }
}
