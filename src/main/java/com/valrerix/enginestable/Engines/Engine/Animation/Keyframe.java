/*
 * Holds one animation keyframe: a frame time and a list of per-object entries keyed by object UID.
 * Lookups scan the list in order and skip null slots. insertFrameEntryByGUID reuses a matching
 * entry or appends a new one, so entries added only through it stay unique per UID.
 * invalidateCache strips null slots before passing the call on to each entry.
 */
package com.valrerix.enginestable.Engines.Engine.Animation;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ListRemover;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Keyframe implements Serializable {

    @Expose
    public List<FrameEntry> entryList;

    @Expose
    public int frameTime;

    public Keyframe(int frameTime){
        this.entryList = new ArrayList<>();
        this.frameTime = frameTime;
    }

    /**
     * Stores the given list itself rather than a copy, so later inserts and null removal also
     * change the caller's list.
     */
    public Keyframe(List<FrameEntry> entryList, int frameTime) {
        this.entryList = entryList;
        this.frameTime = frameTime;
    }

    /**
     * Linear scan that returns the first non-null entry whose objectUID equals GUID, or null when
     * there is none; cost grows with the list size.
     */
    public FrameEntry getFrameEntryByGUID(OHString GUID){
        for(int c=0;c<entryList.size();c++){
            FrameEntry entry = entryList.get(c);
            if(entry != null){
                if(entry.objectUID.equals(GUID)){
                    return entry;
                }
            }

        }
        return null;
    }

    public FrameEntry insertFrameEntryByGUID(OHString GUID){
        // Lookup comes first so a second insert for the same UID returns the existing entry
        // instead of adding a duplicate.
        FrameEntry entry = getFrameEntryByGUID(GUID);
        if(entry != null){
            return entry;
        }else{
            entry = new FrameEntry(GUID);
            entryList.add(entry);
            return entry;
        }
    }

    public void logDump(){
        System.out.println("KEYFRAME (" + frameTime + ")");
        for(FrameEntry entry : entryList){
            System.out.println(String.valueOf(entry));
        }
    }

    public void invalidateCache() {
        // Nulls must be removed first, because the loop below calls invalidateCache on every
        // element without a null check.
        ListRemover.removeNulls(entryList);
        for (int i = 0; i < entryList.size(); i++) {
            entryList.get(i).invalidateCache();
        }
    }
}
