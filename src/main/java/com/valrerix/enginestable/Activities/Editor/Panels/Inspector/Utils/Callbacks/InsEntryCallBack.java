/*
 * Getter and setter pair through which an inspector entry reads and writes its Variable.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

import com.valrerix.enginestable.Engines.Utils.Variable;

public interface InsEntryCallBack {
    Variable get();
    void set(Variable variable);
}
