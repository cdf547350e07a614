/*
 * Holds one float setting, an engine thread time-out in seconds that starts at 5, and exposes it
 * as a float field in the editor inspector; both the inspector callback and the setter pass new
 * values through Mathf.clampMin.
 */
package com.valrerix.enginestable.Engines.Engine.Settings;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class JavaSettings implements Serializable {
    @Expose private float javaThreadTimeOutSeconds = 5f;



    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> insEntries = new LinkedList<>();

        // Without a context no entries are built.
        if (context == null) {
            return insEntries;
        }

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override public void set(Variable variable) {
                if (variable != null) {
                    javaThreadTimeOutSeconds = Mathf.clampMin(1.0F, variable.float_value);
                }
            }

            @Override public Variable get() {
                // The value is shown as text by string concatenation, so the default 5f appears as
                // "5.0".
                return new Variable("", (javaThreadTimeOutSeconds + ""));
            }

        }, "Engine thread time out seconds", InsEntry.Type.SLFloat));

        return insEntries;
    }

    public float getJavaThreadTimeOutSeconds() {
        return javaThreadTimeOutSeconds;
    }

    public void setJavaThreadTimeOutSeconds(float javaThreadTimeOutSeconds) {
        // Unlike the inspector path, this uses the one-argument clampMin, without the explicit 1.0
        // bound.
        this.javaThreadTimeOutSeconds = Mathf.clampMin(javaThreadTimeOutSeconds);
    }
}
