/*
 * Builds a scope holder from a caller-chosen layout and adds no views or state of its own beyond
 * what ScopeHolder sets up.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ScopeHolder;

public class UndefinedHolder extends ScopeHolder {
    public UndefinedHolder(LayoutInflater inflater, int res, Context context, ViewGroup parent) {
        super(inflater, res, context, parent);
    }
}
