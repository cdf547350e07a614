/*
 * Holds the views of a scope row that frames a horizontal content area between a start label and
 * an end label, built on top of ScopeHolder's inflation.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ScopeHolder;
import com.valrerix.enginestable.R;

public class SentenceHolder extends ScopeHolder {
    /**
     * Public so callers can fill the middle area and set the labels directly.
     */
    public LinearLayout horizontalContent;
    public TextView startText;
    public TextView endText;

    public SentenceHolder(LayoutInflater inflater, int res, Context context, ViewGroup parent) {
        super(inflater, res, context, parent);

        this.startText = (TextView) getRoot().findViewById(R.id.starttext);
        this.horizontalContent = (LinearLayout) getRoot().findViewById(R.id.horizontalContent);
        this.endText = (TextView) getRoot().findViewById(R.id.endtext);

        // Both labels are forced to upper case for display, whatever text is later set on them.
        startText.setAllCaps(true);
        endText.setAllCaps(true);
    }

}
