/*
 * Scope holder over the nse_method layout that exposes its name label, as tittle, for callers to
 * set.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ScopeHolder;
import com.valrerix.enginestable.R;

public class MethodHolder extends ScopeHolder {
    public TextView tittle;


    public MethodHolder(LayoutInflater inflater, Context context, ViewGroup parent) {
        super(inflater, R.layout.nse_method, context, parent);
        // The label is found by R.id.name after super has built the root.
        tittle = (TextView) getRoot().findViewById(R.id.name);
    }
}
