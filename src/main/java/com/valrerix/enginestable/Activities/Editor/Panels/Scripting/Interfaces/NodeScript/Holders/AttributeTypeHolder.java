/*
 * Shows a type name as a clickable label: the constructor inflates nse_variable_static and appends
 * it to the given row, and bind sets the text and a click handler.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ViewHolder;
import com.valrerix.enginestable.R;

import org.ValreRix.NodeScriptV2.Result;

public class AttributeTypeHolder extends ViewHolder {
    private LinearLayout parent;
    private TextView name;

    public AttributeTypeHolder(LayoutInflater inflater, Context context, LinearLayout parent) {
        super(inflater.inflate(R.layout.nse_variable_static, null));
        this.parent = parent;
        parent.addView(getRoot());
        this.name = (TextView) getRoot().findViewById(R.id.name);
    }

    /**
     * A null or empty type name shows the fallback text instead; rebinding replaces the earlier
     * click handler.
     */
    public void bind(String typeName, LayoutInflater inflater, Context context, View.OnClickListener clickListener) {
        if (typeName == null || typeName.isEmpty()) {
            name.setText("MISSING TYPE!");
        } else {
            name.setText(typeName);
        }
        // The wrapper checks clickListener on each click, so a null listener makes a tap do
        // nothing rather than throw.
        getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }

            }
        });
    }

    public void unbind(Result entry, LayoutInflater inflater, Context context) {

    }
}
