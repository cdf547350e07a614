package com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.io.Serializable;

/**
 * The three identities of a GameObject:
 * DUPLICABLE_GUID, the "meta ID", is kept by copies and prefab instances (animation keyframes refer
 * to it); the unique GUID (SGUID) is saved with the world and never copied; the instance GUID only
 * lives in memory and is new for every instance.
 */
public class GUID implements Serializable {
    @Expose
    public OHString DUPLICABLE_GUID;
    @Expose
    private OHString uniqueGUID;
    private final OHString instanceGUID = new OHString(StringUtils.randomUUID());

    public GUID() {
        DUPLICABLE_GUID = new OHString(StringUtils.randomUUID());
    }

    public GUID(OHString duplicableGUID) {
        DUPLICABLE_GUID = duplicableGUID;
    }

    public OHString getDUPLICABLE_GUID() {
        if (DUPLICABLE_GUID == null) DUPLICABLE_GUID = new OHString(StringUtils.randomUUID());
        return DUPLICABLE_GUID;
    }

    public void setDUPLICABLE_GUID(String guid) {
        DUPLICABLE_GUID = new OHString(guid);
    }

    public void setDUPLICABLE_GUID(OHString guid) {
        DUPLICABLE_GUID = guid;
    }

    /**
     * Made on first request, so objects loaded from old saves get one the first time they are
     * searched.
     */
    public OHString getUniqueGUID() {
        if (uniqueGUID == null || uniqueGUID.isEmpty()) uniqueGUID = new OHString(StringUtils.randomUUID());
        return uniqueGUID;
    }

    public OHString getInstanceGUID() {
        return instanceGUID;
    }

    public boolean compareDuplicableGUID(OHString guid) {
        return guid != null && DUPLICABLE_GUID != null && DUPLICABLE_GUID.equals(guid);
    }

    public boolean compareUniqueGUID(OHString guid) {
        return guid != null && uniqueGUID != null && uniqueGUID.equals(guid);
    }

    public boolean compareInstanceGUID(OHString guid) {
        return guid != null && instanceGUID.equals(guid);
    }

    /**
     * The copy keeps the meta ID and gets new unique and instance GUIDs.
     */
    @Override
    public GUID clone() {
        return new GUID(OHString.clone(getDUPLICABLE_GUID()));
    }

    public JAVARuntime.GUID toJAVARuntime() {
        return new JAVARuntime.GUID(this);
    }
}
