/*
 * Scope holder over a caller-chosen layout that exposes the TextView with id text for callers to
 * set.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ScopeHolder;
import com.valrerix.enginestable.R;

public class EnclosingHolder extends ScopeHolder {
    public TextView textView;
    public EnclosingHolder(LayoutInflater inflater, int layoutRes, Context context, ViewGroup parent) {
        super(inflater, layoutRes, context, parent);
        // Layouts passed here need a TextView with id text; otherwise textView is null.
        textView = (TextView) getRoot().findViewById(R.id.text);
    }
}
