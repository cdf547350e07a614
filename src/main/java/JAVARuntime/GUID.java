/*
 * Wraps an engine GUID so scripts can read its unique id and read or write its duplicable id; both
 * getters return the toString of the underlying values.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

public class GUID {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GUID guid;

    @IgnoreAutoComplete
    public GUID(com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GUID guid) {
        this.guid = guid;
    }

    public GUID() {
        // Creates a fresh engine GUID, so this wrapper shares no state with any other.
        this.guid = new com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GUID();
    }

    @HideGetSet
    @MethodArgs(args = "guid")
    public void setDuplicableGUID(String DuplicableGUID) {
        guid.setDUPLICABLE_GUID(DuplicableGUID);
    }

    @HideGetSet
    public String getDuplicableGUID() {
        return guid.getDUPLICABLE_GUID().toString();
    }

    public String getUniqueGUID() {
        return guid.getUniqueGUID().toString();
    }
}
