/*
 * Shows the reflected fields of one object as a single component card inside a RecyclerView, so
 * the adapter's list holds exactly one item at position 0. The first build creates the adapter and
 * layout manager, and later builds swap in a fresh one-item list. The adapter's refresh callback
 * only rebinds that item. Its reload callback rebuilds the item's entries through reflection and
 * replaces it in place. Value changes and detaching are passed on to the callbacks.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorAdapter;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorContainer;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorInterface;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspector;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.Listener;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.R;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class RecyclerClassPanel extends EditorPanel {
    private RecyclerView listView;
    private Class cls;
    private Object obj;
    private RecyclerClassPanelCallbacks callbacks;
    private InspectorEditor inspectorEditor = new InspectorEditor(true);
    private InspectorAdapter adapter;

    public RecyclerClassPanel(String tittle, Class cls, Object obj, RecyclerClassPanelCallbacks callbacks) {
        super(null, tittle);
        this.cls = cls;
        this.obj = obj;
        this.callbacks = callbacks;
    }

    private void createViews() {
        // A new one-item list is built on every call; the reflection listener can re-enter here,
        // in which case the existing adapter gets it through setItems.
        List<InspectorContainer> containerList = new LinkedList<>();
        containerList.add(createContainer());

        if (adapter == null) {
            adapter = new InspectorAdapter(containerList, context, new InspectorInterface() {
                @Override
                public void refresh(int index) {
                    // The index is ignored because the single card always sits at position 0.
                    RecyclerClassPanel.this.refresh();
                }

                @Override
                public void reload(int index) {
                    RecyclerClassPanel.this.reload();
                }
            });

            listView.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            });

            listView.setAdapter(adapter);
        } else {
            adapter.setItems(containerList);
        }
    }

    private InspectorContainer createContainer() {
        // The card takes the panel title, and its entries come from reflecting over cls and obj.
        InsComponent component = new InsComponent(tittle, true, inspectorEditor);
        component.entries.addAll(ClassInspector.getInspector(cls, obj, context, new Listener() {
            @Override
            public void onValueChanged(Field field, Object newValue, Class classTypeFieldValue) {
                if (callbacks != null) {
                    callbacks.onValueChange(RecyclerClassPanel.this);
                }
            }

            @Override
            public void refreshInspector() {
                createViews();
                if(callbacks != null)
                    callbacks.onValueChange(RecyclerClassPanel.this);
            }
        }));
        component.iconResource = R.drawable.cube_v2;
        return new InspectorContainer(null, InspectorContainer.Type.Component, component, null);
    }

    private void refresh() {
        if (adapter != null) {
            // Exceptions thrown while notifying are printed and swallowed rather than passed back
            // to the adapter callback.
            try {
                adapter.notifyItemChanged(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reload() {
        if (adapter != null) {
            // Builds the new container through reflection first, then replaces position 0 in the
            // adapter's own list and rebinds it; this relies on that list supporting set.
            InspectorContainer containers = createContainer();

            try {
                adapter.getItems().set(0, containers);
                adapter.notifyItemChanged(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public RecyclerClassPanelCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(RecyclerClassPanelCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onAttach() {
        View view = layoutInflater.inflate(R.layout.class_inspector_panel, null);
        // The layout's root view must itself be a RecyclerView, since it is cast directly.
        this.listView = (RecyclerView) view;
        createViews();
        return view;
    }

    @Override
    public void onDetach() {
        if (callbacks != null) callbacks.onDetach(this);
    }

    @Override
    public EditorPanel copy() {
        // The copy starts with no adapter, so attaching it builds its own RecyclerView setup from
        // scratch.
        return new RecyclerClassPanel(tittle, cls, obj, callbacks);
    }
}
