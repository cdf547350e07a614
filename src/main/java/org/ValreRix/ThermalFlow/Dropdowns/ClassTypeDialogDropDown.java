/*
 * Lets the user pick a class from the categories that AddBlockDropDown loads, showing one
 * collapsible group per category that holds any JavaClassElement, and reports the chosen Class to
 * a Listener. inflateEditorPanel does all its work on the UI thread: it refuses with a toast while
 * AddBlockDropDown.isLoading is set, otherwise loads the classes into a new AddBlockDropDown and
 * opens the popup. The open panel is kept in a field that buttons, destroy and the onDetach
 * callback use.
 */
package org.ValreRix.ThermalFlow.Dropdowns;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

import org.ValreRix.ThermalFlow.EditorListener;

public class ClassTypeDialogDropDown {

    private EntriesClassPanel panel = null;

    public void inflateEditorPanel(final String text, final EditorListener editorListener, final Listener listener) {
        final Activity activity = editorListener.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the shared loading flag is set no popup opens and panel keeps its previous
                // value.
                if (AddBlockDropDown.isLoading.get()) {
                    Toast.makeText(activity, "Please wait for the workspace to finish loading", Toast.LENGTH_SHORT).show();
                    return;
                }
                AddBlockDropDown dropDown = new AddBlockDropDown();
                // loadAllClasses is called synchronously on the UI thread with a null second
                // argument; displayCategories is read only after it returns.
                dropDown.loadAllClasses(editorListener, null);

                panel = PopupUtils.inflateFloatingPanel(getEditorEntries(activity, listener, dropDown.displayCategories), text, PopupUtils.AnchorSide.Below, new EntriesClassPanelCallbacks() {
                    @Override
                    public void onDetach(EntriesClassPanel entriesClassPanel) {
                        panel = null;

                    }

                    @Override
                    public void onValueChange(EntriesClassPanel entriesClassPanel) {

                    }
                }, 0.35F, 0.099999994F, 0.3F, 0.8F);
            }
        });

    }

    /**
     * Two passes per category: the first checks for any JavaClassElement so categories without
     * classes produce no empty group; the second adds a button per class, ignoring other element
     * kinds. A category with classes A and B gives one group with two buttons labelled by simple
     * name.
     */
    private List<InsEntry> getEditorEntries(final Context context, final Listener listener, List<AddBlockDropDown.ClassCategory> displayCategories) {
        List<InsEntry> entries = new LinkedList<>();

        for (int i = 0; i < displayCategories.size(); i++) {
            final AddBlockDropDown.ClassCategory category = displayCategories.get(i);

            boolean hasClass = false;
            for (int j = 0; j < category.elementCount(); j++) {
                AddBlockDropDown.CategoryElement element = category.elementAt(j);
                if (element instanceof AddBlockDropDown.JavaClassElement) {
                    hasClass = true;
                    break;
                }
            }

            if (!hasClass) {
                continue;
            }

            InsComponent insComponent = new InsComponent(category.name.toString(), true, category.editor);
            final InsEntry insEntry = new InsEntry(insComponent);
            insEntry.insComponent.topbarColor = R.color.interface_panel;

            for (int j = 0; j < category.elementCount(); j++) {
                final AddBlockDropDown.CategoryElement element = category.elementAt(j);
                if (element instanceof AddBlockDropDown.JavaClassElement) {
                    final AddBlockDropDown.JavaClassElement javaClassElement = (AddBlockDropDown.JavaClassElement) element;

                    insEntry.insComponent.entries.add(new InsEntry(new ButtonViewCallBack() {
                        @Override
                        public void set(View view) {
                            ///notify callback
                            panel.requestDetach();
                            // The Class object itself is reported, not its name.
                            listener.onSelected(javaClassElement.cls);
                        }
                    }, javaClassElement.cls.getSimpleName(), InsEntry.Type.ButtonMatchParent));
                }
            }
            entries.add(insEntry);

        }
        return entries;
    }

    /**
     * Posts to the UI thread so it can be called from other threads; does nothing if no popup is
     * open, and clears the field itself rather than waiting for onDetach.
     */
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
     * onSelected receives the Class behind the tapped button.
     */
    public static interface Listener {
        public void onSelected(Class type);

        public void onCancel();
    }
}
