/*
 * Shows a floating panel that lists the public fields of a given class, so the user can pick one
 * field by its name. The panel opens at screen pixel coordinates, which are turned into fractions
 * of the screen size. The rows are grouped in order: the superclass's public fields under a
 * "Super" component, then the class's own public fields, then a "Select none" button. A Select
 * button first detaches the panel and then reports the field name to the Listener, while "Select
 * none" reports null. Fields marked with IgnoreAutoComplete are left out of both groups.
 */
package org.ValreRix.ThermalFlow.Dropdowns;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

import org.ValreRix.ThermalFlow.EditorListener;

public class GetClassVariableDropDown {

    /**
     * Holds the panel that is shown, or null once it is detached or destroyed. Every Select button
     * calls requestDetach on it.
     */
    private EntriesClassPanel panel = null;

    public void inflateEditorPanel(int clientX, int clientY, final String tittle, final Class classType, final EditorListener editorListener, final Listener listener) {

        editorListener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Turns pixels into a fraction of the screen: clientX 540 on a screen 1080 pixels
                // wide gives 0.5.
                float x = (float) clientX / (float) Screen.getWidth();
                float y = (float) clientY / (float) Screen.getHeight();

                panel = PopupUtils.inflateFloatingPanel(getEditorEntries(classType, editorListener, editorListener.getContext(), listener), tittle, PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                    @Override
                    public void onDetach(EntriesClassPanel entriesClassPanel) {
                        panel = null;
                    }

                    @Override
                    public void onValueChange(EntriesClassPanel entriesClassPanel) {

                    }
                }, x, y, 0.2f, 0.8f);
            }
        });
    }

    private List<InsEntry> getEditorEntries(Class classType, EditorListener editorListener, final Context context, final Listener listener) {

        final List<InsEntry> list = new LinkedList<>();

        //SHOW SUPER-CLASS MATCH
        {
            // The "Super" group is skipped when there is no superclass, as for interfaces and
            // primitives, and also when the superclass is Object.
            Class superClass = classType.getSuperclass();
            if (superClass != null && superClass != Object.class) {
                OHString superTittle = new OHString("Super");
                final InsEntry superClassEntry = new InsEntry(new InsComponent(superTittle.toString(), true, new InspectorEditor(true)));
                superClassEntry.insComponent.topbarColor = R.color.interface_panel;

                //PROCESS SUPER-CLASS PUBLIC VISIBLE VALUES
                {
                    // getFields returns only public fields, including those the superclass
                    // inherits from its own ancestors and interfaces. The group can therefore list
                    // fields from further up the hierarchy, and the isPublic check below always
                    // passes.
                    Field[] fields = superClass.getFields();

                    for (int a = 0; a < fields.length; a++) {

                        final Field field = fields[a];

                        //FIELDS SHOULD ALWAYS CONTAIN A PUBLIC MODIFIER, IF IT DONT, SKIP AND IGNORE FIELD
                        if (!Modifier.isPublic(field.getModifiers())) {
                            continue;
                        }

                        //IGNORE VALUES FLAGGED AS IGNORE AUTOCOMPLETE
                        if (field.getAnnotation(IgnoreAutoComplete.class) != null) {
                            continue;
                        }

                        final InsEntry entry = new InsEntry(new InsComponent(field.getName(), true, new InspectorEditor(false)));
                        {
                            entry.insComponent.topbarColor = R.color.interface_panel;
                            entry.insComponent.entries.add(new InsEntry("Type: " + field.getType().getSimpleName(), 12));

                            entry.insComponent.entries.add(new InsEntry(new ButtonViewCallBack() {
                                @Override
                                public void set(View view) {
                                    panel.requestDetach();
                                    listener.onSelected(field.getName());
                                }

                            }, "Select", InsEntry.Type.Button));
                        }
                        superClassEntry.insComponent.entries.add(entry);
                    }
                }

                list.add(superClassEntry);
            }
        }

        //PROCESS CURRENT CLASS PUBLIC VISIBLE VALUES
        {
            // getDeclaredFields returns fields of every access level, but only those declared in
            // this class. The isPublic filter keeps just the public ones, and inherited fields
            // appear only in the "Super" group.
            Field[] fields = classType.getDeclaredFields();

            for (int a = 0; a < fields.length; a++) {

                final Field field = fields[a];

                //IGNORE VALUES FLAGGED AS IGNORE AUTOCOMPLETE
                if (field.getAnnotation(IgnoreAutoComplete.class) != null) {
                    continue;
                }

                //FIELDS SHOULD ALWAYS CONTAIN A PUBLIC MODIFIER, IF IT DONT, SKIP AND IGNORE FIELD
                if (!Modifier.isPublic(field.getModifiers())) {
                    continue;
                }

                final InsEntry entry = new InsEntry(new InsComponent(field.getName(), true, new InspectorEditor(false)));
                {
                    entry.insComponent.topbarColor = R.color.interface_panel;
                    entry.insComponent.entries.add(new InsEntry("Type: " + field.getType().getSimpleName(), 12));

                    entry.insComponent.entries.add(new InsEntry(new ButtonViewCallBack() {
                        @Override
                        public void set(View view) {
                            // The panel is detached before the listener runs, so a listener that
                            // opens another panel does not stack it on this one.
                            panel.requestDetach();
                            listener.onSelected(field.getName());
                        }

                    }, "Select", InsEntry.Type.Button));
                }
                list.add(entry);
            }
        }

        // Lets the user clear a selection: the listener receives null in place of a field name.
        list.add(new InsEntry(new ButtonViewCallBack() {
            @Override
            public void set(View view) {
                panel.requestDetach();
                listener.onSelected(null);
            }

        }, "Select none", InsEntry.Type.Button));

        return list;
    }

    public void destroy(EditorListener editorListener) {
        editorListener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    panel.requestDetach();
                    panel = null;
                }
            }
        });
    }

    /**
     * varName is a field name taken from the listed fields, or null for "Select none".
     */
    public interface Listener {
        void onSelected(String varName);
    }
}
