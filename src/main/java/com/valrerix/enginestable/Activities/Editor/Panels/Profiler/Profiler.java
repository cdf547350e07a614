/*
 * Editor panel that inflates profiler_panel and binds its four text views. It calls updateValues
 * on attach and again each time visibleOncePerSecond fires, and copy returns a fresh instance.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Profiler;

import android.view.View;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.R;

public class Profiler extends EditorPanel {

    /**
     * Assigned in onAttach, so they stay null until the view has been inflated.
     */
    private TextView stat, perf, frame, memory;

    public Profiler() {
        super(null, "Profiler");
    }

    @Override
    public void visibleOncePerSecond() {
        updateValues();
    }

    @Override
    public View onAttach() {
        View view = layoutInflater.inflate(R.layout.profiler_panel, null);


        stat = (TextView) view.findViewById(R.id.stat);
        perf = (TextView) view.findViewById(R.id.perf);
        frame = (TextView) view.findViewById(R.id.frame);
        memory = (TextView) view.findViewById(R.id.memory);

        updateValues();

        return view;
    }

    @Override
    public EditorPanel copy() {
        return new Profiler();
    }

    private void updateValues() {
    }
}
