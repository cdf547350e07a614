/*
 * V1 component holding a single setting, ignoreParentTransform, which it shows to the editor
 * inspector as one boolean row. Its update, teardown and path-reload hooks are empty. The only
 * working path is getInspectorEntries, whose callback reads and writes the field directly.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class ParentOptions implements Serializable, ComponentInterface {
    /**
     * Defaults to true; the inspector row returned by getInspectorEntries toggles it.
     */
    @Expose
    public boolean ignoreParentTransform = true;

    public transient GameObject gameObject;


    /**
     * Empty, like the next three hooks: the setting has no per-frame work, no resources to release
     * and no file paths to remap.
     */
    @Override
    public void update(Engine engine, Context context) {

    }

    @Override
    public void turnGarbage(Engine engine, Context context) {

    }

    @Override
    public void disableComponent(Engine engine, Context context) {

    }

    @Override
    public void reloadFilesPaths(BuildDictionary buildDictionary) {

    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> result = new LinkedList<>();
        // Without a context the list comes back empty rather than null.
        if (context == null) return result;
        result.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // A null Variable leaves the setting unchanged.
                if (variable != null) ignoreParentTransform = variable.booolean_value;
            }

            @Override
            public Variable get() {
                // The boolean travels as its string form, so true becomes "true".
                return new Variable("", ignoreParentTransform + "");
            }
        }, "Ignore parent transform", InsEntry.Type.SLBoolean));
        return result;
    }

    @Override
    public Object clone() {
        return null;
    }
}
