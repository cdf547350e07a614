/*
 * Scope holder that uses the nse_create_gizmo layout by default, or any layout id the caller
 * passes, adding no views or fields of its own.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ScopeHolder;
import com.valrerix.enginestable.R;

public class CreateGizmoHolder extends ScopeHolder {
    public CreateGizmoHolder(LayoutInflater inflater, Context context, ViewGroup parent) {
        super(inflater, R.layout.nse_create_gizmo, context, parent);
    }

    /**
     * Lets callers reuse this holder with a different layout resource.
     */
    public CreateGizmoHolder(LayoutInflater inflater, Context context, int layoutID, ViewGroup parent) {
        super(inflater, layoutID, context, parent);
    }

}
