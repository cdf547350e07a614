/*
 * Displays a caller-supplied list of inspector entries in an editor panel, without any reflection
 * of its own. The list can be replaced or redrawn at any time. Before onAttach has stored the
 * container, those calls just keep the list and draw nothing, and onAttach then draws whatever
 * list is current. Component rows trigger a redraw and notify the callbacks, and detaching is
 * reported to them as well.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel;

import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorController;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.UpperCommunication;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.R;

import java.util.List;

public class EntriesClassPanel extends EditorPanel {
    private List<InsEntry> entries;
    private EntriesClassPanelCallbacks callbacks;
    private InspectorEditor inspectorEditor = new InspectorEditor(true);
    private LinearLayout parent;

    public EntriesClassPanel(String tittle, List<InsEntry> entries, EntriesClassPanelCallbacks callbacks) {
        super(null, tittle);
        this.entries = entries;
        this.callbacks = callbacks;
    }

    private void createViews() {
        showEntries(entries, parent);
    }

    private void showEntries(List<InsEntry> entryList, LinearLayout content) {
        // Tolerates calls made before onAttach, while parent is still null.
        if (content == null) return;

        content.removeAllViews();

        // A null list leaves the panel empty instead of failing.
        if (entryList == null) return;

        for (InsEntry entry : entryList) {
            if (entry.type == InsEntry.Type.Vector) {
                InspectorController.inflateVectorEntry(content, layoutInflater, entry, 0, context);
            } else {
                if (entry.type == InsEntry.Type.Component) {
                    InspectorController.inflateComponentEntry(content, layoutInflater, entry, 0, context, new UpperCommunication() {
                        @Override
                        public void refresh(int adapterPosition) {
                            // Redraws from the list and container captured when this row was
                            // inflated, not by re-reading the entries field.
                            showEntries(entryList, content);

                            if (callbacks != null) {
                                callbacks.onValueChange(EntriesClassPanel.this);
                            }
                        }
                    });
                } else {
                    InspectorController.inflateEntry(content, layoutInflater, entry, 0, true, context);
                }
            }
        }
    }

    public void refresh() {
        showEntries(entries, parent);
    }

    public void setEntries(List<InsEntry> entries) {
        // Stored even while unattached, so onAttach draws it later.
        this.entries = entries;

        showEntries(entries, parent);
    }

    public EntriesClassPanelCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(EntriesClassPanelCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onAttach() {
        View view = layoutInflater.inflate(R.layout.class_inspector_layout_panel, null);
        this.parent = view.findViewById(R.id.layout);
        createViews();
        return view;
    }

    @Override
    public void onDetach() {
        if (callbacks != null)
            callbacks.onDetach(EntriesClassPanel.this);
    }

    @Override
    public EditorPanel copy() {
        // The copy receives the same list reference and callbacks, so both panels display the same
        // InsEntry objects.
        return new EntriesClassPanel(tittle, entries, callbacks);
    }
}
