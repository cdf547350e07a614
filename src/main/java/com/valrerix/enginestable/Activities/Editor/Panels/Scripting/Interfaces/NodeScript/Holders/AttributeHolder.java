/*
 * Builds a scope holder from the nse_attribute layout and exposes its horizontalContent row for
 * callers to fill.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ScopeHolder;
import com.valrerix.enginestable.R;

public class AttributeHolder extends ScopeHolder {
    public LinearLayout horizontalContent;

    public AttributeHolder(LayoutInflater inflater, Context context, ViewGroup parent) {
        super(inflater, R.layout.nse_attribute, context, parent);

        // Runs after super, which supplies the root; the cast throws if that id is not a
        // LinearLayout.
        horizontalContent = (LinearLayout) getRoot().findViewById(R.id.horizontalContent);

    }
}
