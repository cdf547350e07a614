/*
 * Inflates a given layout, appends it to parent on construction and exposes its entryContent row.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ViewHolder;
import com.valrerix.enginestable.R;

public class EntryHolder extends ViewHolder {
    public LinearLayout horizontalContent;

    public EntryHolder(LayoutInflater inflater, int layoutRes, Context context, ViewGroup parent) {
        // A null root returns the view unattached so the next line adds it; the root's layout_
        // attributes are then not applied.
        super(inflater.inflate(layoutRes, null));
        parent.addView(getRoot());
        horizontalContent = (LinearLayout) getRoot().findViewById(R.id.entryContent);
    }
}
