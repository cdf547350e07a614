/*
 * Shows an operator as a label, initially Op, appended to a row on construction; the bind
 * overloads set the label from an Entry or a string and may add a click listener.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ViewHolder;
import com.valrerix.enginestable.R;

import org.ValreRix.NodeScriptV2.Entry;
import org.ValreRix.NodeScriptV2.Result;

public class OperatorHolder extends ViewHolder {
    private LinearLayout parent;
    private TextView name;

    public OperatorHolder(LayoutInflater inflater, Context context, LinearLayout parent) {
        super(inflater.inflate(R.layout.nse_operator, null));
        this.parent = parent;
        parent.addView(getRoot());
        this.name = (TextView) getRoot().findViewById(R.id.name);
        name.setText("Op");
    }

    public void bind(Entry entry, LayoutInflater inflater, Context context, View.OnClickListener clickListener) {
        // Uses the entry's spaceless text, so entry must be non-null.
        name.setText(entry.toStringWithoutSpaces());

        // A null listener leaves any listener from an earlier bind in place.
        if(clickListener != null){
            getRoot().setOnClickListener(clickListener);
        }

    }

    /**
     * Sets the text only; click handling is untouched.
     */
    public void bind(String op) {
        name.setText(op);
    }

    /**
     * Same as the Entry overload, but with the label text given directly.
     */
    public void bind(String op, LayoutInflater inflater, Context context, View.OnClickListener clickListener) {
        name.setText(op);
        if(clickListener != null){
            getRoot().setOnClickListener(clickListener);
        }
    }

    public void unbind(Result entry, LayoutInflater inflater, Context context) {

    }
}
