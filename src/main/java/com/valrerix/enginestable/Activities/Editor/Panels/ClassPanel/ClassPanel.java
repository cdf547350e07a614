/*
 * Shows an editable inspector for one object in an editor panel. Reflection over the given class
 * and instance produces a list of entries, and each entry is inflated into a vertical layout
 * according to its type. Any value change notifies the callbacks. A structural refresh, coming
 * either from the reflection listener or from a component row, rebuilds every entry from scratch
 * and then notifies. Views exist only after onAttach has inflated the layout and stored its
 * container.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel;

import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorController;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.UpperCommunication;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspector;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.Listener;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.R;

import java.lang.reflect.Field;
import java.util.List;

public class ClassPanel extends EditorPanel {
    private Class cls;
    private Object obj;
    private ClassPanelCallbacks callbacks;
    private InspectorEditor inspectorEditor = new InspectorEditor(true);
    private LinearLayout parent;

    public ClassPanel(String tittle, Class cls, Object obj, ClassPanelCallbacks callbacks) {
        super(null, tittle);
        this.cls = cls;
        this.obj = obj;
        this.callbacks = callbacks;
    }

    private void createViews() {
        // Asks ClassInspector for a fresh entry list on each call; the listener's refreshInspector
        // re-enters this method, so a refresh discards and rebuilds all rows.
        List<InsEntry> entryList = ClassInspector.getInspector(cls, obj, context, new Listener() {
            @Override
            public void onValueChanged(Field field, Object newValue, Class classTypeFieldValue) {
                if (callbacks != null)
                    callbacks.onValueChange(ClassPanel.this);
            }

            @Override
            public void refreshInspector() {
                createViews();
                if (callbacks != null)
                    callbacks.onValueChange(ClassPanel.this);
            }
        });

        showEntries(entryList, parent);
    }

    private void showEntries(List<InsEntry> entryList, LinearLayout content) {
        // Clearing first stops repeated rebuilds from stacking duplicate rows; content must be
        // non-null, so this only works after onAttach.
        content.removeAllViews();

        for (InsEntry entry : entryList) {
            // Vector and Component entries have dedicated inflaters; every other type goes through
            // the generic inflateEntry.
            if (entry.type == InsEntry.Type.Vector) {
                InspectorController.inflateVectorEntry(content, layoutInflater, entry, 0, context);
            } else {
                if (entry.type == InsEntry.Type.Component) {
                    // A component row asks for a full rebuild, which regenerates the entries from
                    // the object rather than reusing this list; the adapter position argument is
                    // not used.
                    InspectorController.inflateComponentEntry(content, layoutInflater, entry, 0, context, new UpperCommunication() {
                        @Override
                        public void refresh(int adapterPosition) {
                            createViews();

                            if (callbacks != null) {
                                callbacks.onValueChange(ClassPanel.this);
                            }
                        }
                    });
                } else {
                    InspectorController.inflateEntry(content, layoutInflater, entry, 0, true, context);
                }
            }
        }
    }

    public ClassPanelCallbacks getClassPanelCallbacks() {
        return callbacks;
    }

    public void setClassPanelCallbacks(ClassPanelCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onAttach() {
        View view = layoutInflater.inflate(R.layout.class_inspector_layout_panel, null);
        // parent has to be assigned before createViews, because showEntries dereferences it.
        this.parent = view.findViewById(R.id.layout);
        createViews();
        return view;
    }

    @Override
    public void onDetach() {
        if (callbacks != null)
            callbacks.onDetach(ClassPanel.this);
    }

    @Override
    public EditorPanel copy() {
        // Creates an unattached panel over the same class, object and callbacks; its views are
        // built only when the copy itself is attached.
        return new ClassPanel(tittle, cls, obj, callbacks);
    }
}
