/*
 * Shows a boolean as a toggle button appended to a row on construction; bind sets the state and
 * routes changes and long presses to a BooleanInputInterface, and unbind drops the long-press
 * forwarding.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.BaseHolders.ViewHolder;
import com.valrerix.enginestable.R;

public class InputBooleanHolder extends ViewHolder {
    private LinearLayout parent;
    private ToggleButton toggleButton;

    public InputBooleanHolder(LayoutInflater inflater, Context context, LinearLayout parent) {
        super(inflater.inflate(R.layout.nse_input_boolean, null));
        this.parent = parent;
        parent.addView(getRoot());
        toggleButton = (ToggleButton) getRoot().findViewById(R.id.toggleButton);
    }

    public void bind(boolean value, LayoutInflater inflater, Context context, BooleanInputInterface inputInterface) {

        // Clearing the listener first stops setChecked from firing onChanged with the value being
        // bound, or firing a callback left by an earlier bind.
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(value);

        // Each user toggle reports the new state; this listener stays in place after unbind.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                inputInterface.onChanged(isChecked);
            }
        });
        toggleButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no interface the long press is left unconsumed.
                if (inputInterface != null) {
                    return inputInterface.onLongClick(v);
                }
                return false;
            }
        });
    }

    public void unbind() {
        // Swaps in a listener that never consumes the press, so the interface passed to bind no
        // longer gets long presses.
        toggleButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }
}
