/*
 * An editor panel whose view is inflated from the non_connection_panel layout with no parent. Its
 * UI update does nothing, and copy builds a new instance instead of sharing this one's state.
 */
package com.valrerix.enginestable.Activities.Editor.Extensions.NonConnectionPanel;

import android.view.View;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.R;

public class NonConnectionPanel extends EditorPanel {

    private TextView frame, stat, memory, perf;

    public NonConnectionPanel() {
        super(null, "Ops!");
    }


    @Override
    public View onAttach() {
        View root = layoutInflater.inflate(R.layout.non_connection_panel, null);


        return root;
    }

    @Override
    public void updateUI() {

    }

    @Override
    public EditorPanel copy() {
        return new NonConnectionPanel();
    }
}
