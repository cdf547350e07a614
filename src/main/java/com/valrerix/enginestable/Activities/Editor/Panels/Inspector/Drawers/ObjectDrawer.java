/*
 * Fills the inspector panel for one game object. It places a header row above a RecyclerView: a
 * name field, an enabled toggle and an add-component button. The list holds three fixed containers
 * (transform, physics, options), then one container for each non-null component. show() and
 * setObject() both lead to work(), which clears the panel when ObjectUtils.notGarbage rejects the
 * object, or otherwise rebuilds the header and the list. A component change listener on the object
 * runs work() again on the UI thread when components are added or removed. refresh and reload
 * redraw or rebuild single rows by adapter position.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Drawers;

import android.app.Activity;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorAdapter;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorContainer;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorInterface;
import com.valrerix.enginestable.Activities.Editor.Panels.Objects.Objects;
import com.valrerix.enginestable.Activities.Editor.Utils.ComponentMenu.AutomaticComponentMenu;
import com.valrerix.enginestable.Activities.Editor.Utils.Utils;
import com.valrerix.enginestable.Core.Components.Editor.InspectorConfig;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.TagReference;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentChangeListener;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.OnTheFlyCatcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ObjectDrawer extends Drawer {
    /**
     * This drawer's listener on its current object; clear() and setObject() remove it and reset it
     * to null before every rebuild.
     */
    private ComponentChangeListener componentChangeListener;
    /**
     * Number of fixed containers ahead of the component rows, so the first component row sits at
     * adapter position 3.
     */
    public static final int extraContainersCount = 3;

    /**
     * Created by the first workComponent call and kept afterwards; later rebuilds only swap its
     * items through setItems.
     */
    public InspectorAdapter adapter;
    /**
     * Object whose data the header and containers read and write; replaced only through setObject.
     */
    private GameObject currentObject;


    /**
     * Only stores the object; nothing is built until show() or setObject() runs work().
     */
    public ObjectDrawer(GameObject currentObject, View scrollView, LinearLayout scrollContent, LinearLayout topContent, RecyclerView recyclerView, Activity context, LayoutInflater layoutInflater) {
        super(scrollView, scrollContent, topContent, recyclerView, context, layoutInflater);
        this.currentObject = currentObject;
    }

    @Override
    public void show() {
        super.show();

        // Builds only while the inspector config has the game-object type selected; for any other
        // type the panel stays as super.show() left it.
        if (Core.editor.inspectorConfig.getSelectedType() == InspectorConfig.Type.GameObjct) {
            work();
        }
    }


    public void setObject(GameObject object) {
        // workTop adds a fresh header view on every build, so the old one is removed first or
        // headers would stack up.
        if (topContent != null)
            topContent.removeAllViews();
        // Runs before currentObject is reassigned so the listener is taken off the old object, not
        // the new one.
        clearListeners();
        this.currentObject = object;

        work();
    }

    /**
     * Entry point for every rebuild: from show, setObject, the component listener and tag changes.
     */
    private void work() {
        if (ObjectUtils.notGarbage(currentObject)) {
            // Passes false so the adapter is not notified here; workComponent fills the list again
            // right after.
            clear(false);
            try {
                workTop();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // Passes true so the adapter is notified and the old rows vanish from screen.
            clear(true);
        }
    }

    private void workTop() {
        // Hides the scroll view and scroll content, and shows the header area and the component
        // list in their place.
        scrollView.setVisibility(View.GONE);
        scrollContent.setVisibility(View.GONE);
        topContent.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);

        // Inflated with a null parent, then added to topContent by hand below.
        View view = layoutInflater.inflate(R.layout.editorv2_inspector_gameobject, null);
        topContent.addView(view);

        View name = view.findViewById(R.id.gameobject_name);
        CheckBox box = (CheckBox) view.findViewById(R.id.toggle);
        View addComponent = view.findViewById(R.id.addComponent);


        Utils.setInputEditText(currentObject.transform.getNameString(), name);
        Utils.setInputEditType(Utils.InputEditTextType.SingleLineText, name);

        final TextInputEditText textInputEditText = Utils.getTiet(name);
        // Commits the name when the keyboard's Done action fires and refreshes the object's entry
        // in the Objects panel. Returning false leaves the default Done handling in place.
        textInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ObjectDrawer.this.currentObject.transform.name.set(v.getText().toString());
                        Objects.refreshObject(ObjectDrawer.this.currentObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing focus also fires the focus listener below, which writes the same
                    // text and refreshes the object a second time.
                    textInputEditText.clearFocus();
                }

                return false;
            }
        });

        // Commits the name when the field loses focus, so leaving without pressing Done still
        // saves the edit. Any exception here is swallowed without a trace.
        Utils.getTiet(name).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        Editable editable = Utils.getTiet(name).getText();

                        if (editable != null) {
                            ObjectDrawer.this.currentObject.transform.name.set(editable.toString());
                            Objects.refreshObject(ObjectDrawer.this.currentObject);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

        // The listener is set before setChecked below. If the object's state differs from the
        // box's inflated state, setChecked triggers it and setEnabled receives the value the
        // object already has.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ObjectDrawer.this.currentObject.setEnabled(isChecked);
            }
        });
        box.setChecked(currentObject.isEnabled());

        // Acts on the editor's selected game object rather than on currentObject, and shows a
        // toast when that selection fails ObjectUtils.notGarbage.
        addComponent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ObjectUtils.notGarbage(Core.editor.inspectorConfig.selectedGameObject)) {
                    AutomaticComponentMenu.show(v, PopupUtils.AnchorSide.Left, Core.editor.inspectorConfig.selectedGameObject);
                } else {
                    Toast.makeText(context, "Please select a object", Toast.LENGTH_SHORT).show();
                }
            }
        });

        workMid();
    }

    /**
     * Always leaves the field null, so the next workComponent call creates a new listener tied to
     * that build's container list.
     */
    private void clearListeners() {
        if (componentChangeListener != null && currentObject != null) {
            currentObject.removeComponentChangeListener(componentChangeListener);
        }
        componentChangeListener = null;
    }

    private void workMid() {
        // Empties the adapter without notifying; workComponent hands it the new list in the same
        // pass.
        clearMid(false);


        workComponent();
    }

    /**
     * The order is fixed: transform, physics, options, then components. reload() depends on this
     * order to map positions 0, 1 and 2 to the fixed containers and every later position to a
     * component.
     */
    private void workComponent() {
        final List<InspectorContainer> containers = new LinkedList<>();
        containers.add(createTransformContainer());
        containers.add(createPhysicsContainer());
        containers.add(createOptionsContainer());


        // Null components are skipped, so a component's adapter position is its count among
        // non-null components plus extraContainersCount.
        for (int i = 0; i < currentObject.componentCount(); i++) {
            Component comp = currentObject.componentAt(i);

            if (comp != null) {
                final InspectorContainer container = createInspectorContainer(comp);

                containers.add(container);
            }
        }

        // A new listener is made only after clearListeners has nulled the field. Each listener
        // captures the containers list of the build that made it.
        if (componentChangeListener == null) {
            componentChangeListener = new ComponentChangeListener() {
                @Override
                public void onAdded(Component added) {
                    // Callbacks may arrive off the UI thread, so the rebuild is posted to the
                    // activity's UI thread.
                    if (added != null && context != null)
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                work();
                            }
                        });
                }

                @Override
                public void onRemoved(Component removed) {
                    // Rebuilds only when the removed component's container belongs to this build's
                    // list, which createInspectorContainer ensures by storing it on the component.
                    if (removed != null && removed.inspectorContainer != null && containers.contains(removed.inspectorContainer))
                        if (context != null)
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    work();
                                }
                            });
                }
            };
        }
        // work() calls clearListeners on every pass before reaching this line, so the object
        // carries this drawer's listener once per build.
        currentObject.addComponentChangeListener(componentChangeListener);


        if (adapter == null) {
            adapter = new InspectorAdapter(containers, context, new InspectorInterface() {
                @Override
                public void refresh(int Position) {
                    ObjectDrawer.this.refresh(Position);
                }

                @Override
                public void reload(int Position) {
                    ObjectDrawer.this.reload(Position);
                }
            });
            // Predictive item animations are turned off for this list.
            listView.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public boolean supportsPredictiveItemAnimations() {
                    return false;
                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(containers);
        }

    }

    private InspectorContainer createTransformContainer() {
        InsComponent insComponent = new InsComponent("Transform", true, currentObject.transform.getEditor());
        insComponent.entries = currentObject.transform.getInspectorEntries(context);
        insComponent.iconResource = R.drawable.cube_v2;

        // Fixed containers pass a null component; only component rows pass their component here.
        return new InspectorContainer(currentObject, InspectorContainer.Type.Component, insComponent, null);
    }


    private InspectorContainer createPhysicsContainer() {
        InsComponent insComponent = new InsComponent("Physics", true, currentObject.getObjectPhysics().getEditor());
        insComponent.entries = currentObject.getObjectPhysics().getInspectorEntries(context);
        insComponent.iconResource = R.drawable.gravity;

        return new InspectorContainer(currentObject, InspectorContainer.Type.Component, insComponent, null);
    }

    /**
     * Builds four entries: the don't-destroy-on-load flag, the meta ID text, the tag selector, and
     * a size-12 note warning that a meta ID change loses animation keyframes.
     */
    private InspectorContainer createOptionsContainer() {
        InsComponent insComponent = new InsComponent("Options", true, currentObject.optionsEditor);

        insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable d) {
                if (d != null)
                    currentObject.dontDestroyOnLoad = d.booolean_value;
            }

            @Override
            public Variable get() {
                // The boolean is passed as text, so the entry receives "true" or "false".
                return new Variable("", currentObject.dontDestroyOnLoad + "");
            }
        }, "Don't destroy on load", InsEntry.Type.SLBoolean));


        insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable d) {
                if (d != null) {
                    // A null Variable is ignored, so the meta ID is left unchanged.
                    currentObject.getGuid().setDUPLICABLE_GUID(d.str_value);
                }
            }

            @Override
            public Variable get() {
                return new Variable("", currentObject.getGuid().getDUPLICABLE_GUID().toString());
            }
        }, "Meta ID", InsEntry.Type.SLStringWrap));

        // Any tag change reruns work(), rebuilding the header and every container.
        insComponent.entries.add(currentObject.getTagInspector("TAG", context, new TagReference.Listener() {
            @Override
            public void refresh() {
                work();
            }
        }));

        insComponent.entries.add(new InsEntry(new MLString("Changing meta ID will lose all animation keyframes of this object",
                "Mudar o meta ID vai resultar na perda de todos os keyframes de animações que se referem a esse objeto").toString(), 12));

        insComponent.iconResource = R.drawable.generic_settings;

        return new InspectorContainer(currentObject, InspectorContainer.Type.Component, insComponent, null);
    }

    /**
     * The container's header toggle reads and writes component.enabled directly. The built
     * container is stored on the component so onRemoved can match it later.
     */
    private InspectorContainer createInspectorContainer(Component component) {
        InsComponent insComponent = new InsComponent(component.getTittle(), component.enabled, new InsEntryCallBack() {
            @Override
            public void set(Variable d) {
                if (d != null)
                    component.enabled = d.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", component.enabled);
            }
        }, component.getEditor());

        insComponent.iconResource = component.getIconResource();
        insComponent.topbarColorDirect = component.getInspectorColorDirect(context);
        insComponent.topbarColor = component.getInspectorColor(context);


        // Both Exception and Error are caught. A component whose entries fail to build shows one
        // placeholder row, and the failure is reported through OnTheFlyCatcher.
        try {

            insComponent.isDeprecated = component.isDeprecated();

            if (component.isDeprecated()) {
                // For a deprecated component, a size-12 notice with the deprecation message is
                // placed first, followed by its usual entries.
                insComponent.entries = new ArrayList<>();
                insComponent.entries.add(new InsEntry("Deprecated: " + component.getDeprecatedMessage(), 12, R.color.colorAccent));
                insComponent.entries.addAll(component.getInspectorEntries(context));
            } else {
                insComponent.entries = component.getInspectorEntries(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            OnTheFlyCatcher.catchAndUpload(e, "Inspector component error", context);

            insComponent.entries = new ArrayList<>();
            insComponent.entries.add(new InsEntry("Ops! something went wrong!", 12, R.color.colorAccent));
        } catch (Error e) {
            e.printStackTrace();
            OnTheFlyCatcher.catchAndUpload(e, "Inspector component error", context);

            insComponent.entries = new ArrayList<>();
            insComponent.entries.add(new InsEntry("Ops! something went wrong!", 12, R.color.colorAccent));
        }

        // Guards against getInspectorEntries returning null, so the adapter always receives a
        // list.
        if (insComponent.entries == null) insComponent.entries = new ArrayList<>();

        component.inspectorContainer = new InspectorContainer(currentObject, InspectorContainer.Type.Component, insComponent, component);

        return component.inspectorContainer;

    }

    @Override
    public void refresh(int Position) {
        if (adapter != null) {
            try {
                if (adapter != null) {
                    adapter.notifyItemChanged(Position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refreshAll() {
        if (adapter != null) {
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void reload(int Position) {
        if (adapter != null) {
            if (adapter.getItems().size() > Position) {
                InspectorContainer inspectorContainer = null;

                if (Position == 0) {
                    try {
                        inspectorContainer = createTransformContainer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Position == 1) {
                    try {
                        inspectorContainer = createPhysicsContainer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Position == 2) {
                    try {
                        inspectorContainer = createOptionsContainer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The guard compares against componentCount, which includes null slots;
                        // componentAtPosition returns null if fewer non-null components remain.
                        if (currentObject.componentCount() > Position - extraContainersCount) {
                            Component component = componentAtPosition(Position);

                            if (component != null) {
                                inspectorContainer = createInspectorContainer(component);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // If nothing was built, because of a caught exception or no matching component,
                // the existing row is left in place.
                if (inspectorContainer != null) {
                    try {
                        adapter.getItems().set(Position, inspectorContainer);
                        adapter.notifyItemChanged(Position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Counts only non-null components, the same way workComponent does. Example: with components
     * [A, null, B] and Position 4, remaining starts at 1. A fails the check and drops remaining to
     * 0, the null is skipped without decrementing, and B matches and is returned.
     */
    private Component componentAtPosition(int Position) {
        int remaining = Position - extraContainersCount;
        for (int i = 0; i < currentObject.componentCount(); i++) {
            Component comp = currentObject.componentAt(i);
            if (comp != null && remaining-- == 0) return comp;
        }
        return null;
    }

    /**
     * Maps the component's index from indexOfComponent to a position by adding
     * extraContainersCount; index 2, for example, becomes position 5. A component that is not
     * found, or a position past the list's end, leaves the list unchanged.
     */
    public void reload(Component component) {
        if (adapter != null) {
            int componentIndex = currentObject.indexOfComponent(component);

            if (componentIndex >= 0) {
                InspectorContainer inspectorContainer = createInspectorContainer(component);

                if (inspectorContainer != null) {
                    try {

                        if (adapter.getItems().size() > (componentIndex + extraContainersCount)) {
                            adapter.getItems().set(componentIndex + extraContainersCount, inspectorContainer);
                            adapter.notifyItemChanged(componentIndex + extraContainersCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Empties the adapter's items; notifyDataSetChanged runs only when updateAdapter is true, and
     * any Exception or Error from it is only printed.
     */
    private void clearMid(boolean updateAdapter) {
        if (adapter != null) {
            adapter.clear();
            if (updateAdapter) {
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void clear(boolean update) {
        super.clear(update);

        clearListeners();
        clearMid(update);
    }

    public enum Tab {
        Transform, Components, Physics, Options
    }
}
