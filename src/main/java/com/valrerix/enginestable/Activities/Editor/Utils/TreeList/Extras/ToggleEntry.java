/*
 * Draws a square checkbox into a row's extras layout, reads its starting state from a
 * ToggleListener and reports each user change back to it.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList.Extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.valrerix.enginestable.R;

public class ToggleEntry extends ExtraEntry {

    private ToggleListener toggleListener;

    public ToggleEntry(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void draw(LayoutInflater layoutInflater, Context context, LinearLayout linearLayout, int itemSize) {
        View v = layoutInflater.inflate(R.layout.editorv2_inspector_toggle, null);
        linearLayout.addView(v);

        // Layout params are only present after addView, because inflate was given no parent; the
        // cast assumes the container is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;

        CheckBox toggle = v.findViewById(R.id.toggle);
        // The state is set before the listener is attached, so restoring it does not fire
        // onChange.
        toggle.setChecked(toggleListener.isChecked());
        toggle.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                toggleListener.onChange(b);
            }
        });

        // Reapplying the changed params makes the itemSize by itemSize square take effect.
        v.setLayoutParams(params);
    }
}
