/*
 * Editor panel that shows the HPOP component of the selected game object as four inspector
 * sections: brush, pivot, rotation and scale. updateUIVisible watches the inspector selection and
 * calls createViews only when the shown HPOP changes. createViews destroys the old
 * InspectorContainers, builds new ones from the get*Entries methods and hands them to one
 * InspectorAdapter on the RecyclerView. Every entry callback reads the selectedHPOP field at the
 * moment it runs, so values follow the current HPOP. The Apply and Regenerate buttons edit every
 * HPO of that component and then call invalidateSave on it.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.HPOPEditor;

import JAVARuntime.Quaternion;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.BrushListener;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorAdapter;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorContainer;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InspectorInterface;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class HPOPEditor extends EditorPanel {

    private RecyclerView listView;
    /**
     * Created once per attachment; onDetach clears it so the next onAttach binds a new adapter to
     * the newly inflated RecyclerView.
     */
    private InspectorAdapter adapter;
    /**
     * Null until the first createViews; after that the same list object is cleared and refilled
     * rather than replaced.
     */
    private List<InspectorContainer> containers = null;
    private Class cls;
    private Object instance;

    public HPOPEditor() {
        super(null, "HPOP Editor");
    }

    @Override
    public void updateUIVisible() {
        // Rebuild the sections only when the held HPOP changes, including to none, or when
        // the selection is cleared while one was shown. Rebuilding every UI update would destroy
        // the containers each time.
        if(Core.editor.inspectorConfig.selectedGameObject != null){

            // The component is looked up again only when none is held or the held HPOP belongs to
            // another object. Example: moving from one object to another where the lookup yields
            // null both times causes no rebuild.
            if(selectedHPOP == null || selectedHPOP.gameObject != Core.editor.inspectorConfig.selectedGameObject){
                HPOP previousHPOP = selectedHPOP;
                selectedHPOP = (HPOP) Core.editor.inspectorConfig.selectedGameObject.findComponent(Component.Type.HPOP);

                if(selectedHPOP != previousHPOP){
                    createViews();
                }
            }
        }else{
            if(selectedHPOP != null){
                selectedHPOP = null;
                createViews();
            }
        }
    }

    private void createViews(){
        // Each old container gets destroy() before the list is cleared; the list object itself is
        // kept.
        if(containers != null){
            for(InspectorContainer c : containers){
                c.destroy();
            }
            containers.clear();
        }else{
            containers = new LinkedList<>();
        }

        // Without a context no sections or adapter are built here, but setList below still runs.
        if (context != null && context.getResources() != null) {

            // With no HPOP the list stays empty and the panel shows no sections. Otherwise
            // sections appear in the order added: Brush, Pivot, Rotation, Scale.
            if(selectedHPOP != null){
                InsComponent brush = new InsComponent("Brush", true);
                brush.topbarColor = R.color.inspector_hpop;
                brush.entries = getBrushEntries(this.context);
                containers.add(new InspectorContainer(InspectorContainer.Type.Component, brush));

                InsComponent pivot = new InsComponent("Pivot", true);
                pivot.topbarColor = R.color.inspector_hpop;
                pivot.entries = getPivotEntries(this.context);
                containers.add(new InspectorContainer(InspectorContainer.Type.Component, pivot));

                InsComponent rot = new InsComponent("Rotation", true);
                rot.topbarColor = R.color.inspector_hpop;
                rot.entries = getRotEntries(this.context);
                containers.add(new InspectorContainer(InspectorContainer.Type.Component, rot));

                InsComponent scale = new InsComponent("Scale", true);
                scale.topbarColor = R.color.inspector_hpop;
                scale.entries = getScaleEntries(this.context);
                containers.add(new InspectorContainer(InspectorContainer.Type.Component, scale));
            }

            if (adapter == null) {
                // refresh only re-sends the current containers, while reload rebuilds them from
                // the HPOP through createViews.
                adapter = new InspectorAdapter(containers, this.context, new InspectorInterface() {
                    @Override
                    public void refresh(int i) {
                        HPOPEditor.this.setList();
                    }

                    @Override
                    public void reload(int i) {
                        HPOPEditor.this.createViews();
                    }
                });
                listView.setLayoutManager(new LinearLayoutManager(this.context) {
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

        setList();
    }

    /**
     * Pushes the current containers to the adapter. If no adapter exists yet, it creates one whose
     * refresh and reload both just call setList and never createViews.
     */
    private void setList() {
        if (adapter == null) {
            adapter = new InspectorAdapter(containers, this.context, new InspectorInterface() {
                @Override
                public void refresh(int i) {
                    setList();
                }

                @Override
                public void reload(int i) {
                    setList();
                }
            });

            //Disables predictive item animations
            listView.setLayoutManager(new LinearLayoutManager(this.context) {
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

    @Override
    public View onAttach() {
        // The layout's root view is itself the RecyclerView; listView must be set before
        // createViews, which installs the adapter on it.
        View v = layoutInflater.inflate(R.layout.class_inspector_panel, null);

        listView = (RecyclerView) v;

        createViews();

        return listView;
    }

    @Override
    public void onDetach() {
        // selectedHPOP is kept, so reattaching rebuilds the sections for the same HPOP through
        // onAttach.
        adapter = null;
    }

    @Override
    public EditorPanel copy() {
        return new HPOPEditor();
    }

    /**
     * Set by updateUIVisible. Every entry callback dereferences it when invoked, and the toggle
     * getters fall back to false if that throws.
     */
    public HPOP selectedHPOP;


    public List<InsEntry> getBrushEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();

        // The brush picker reads and writes the HPOP's selectedBrushID directly.
        list.add(EntryUtils.createBrushEntry(context, new BrushListener() {
            @Override
            public void onSelected(int id) {
                selectedHPOP.selectedBrushID = id;
            }

            @Override
            public int getSelected() {
                return selectedHPOP.selectedBrushID;
            }
        }));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                // A null Variable leaves the size unchanged; get returns the float as text in an
                // unnamed Variable.
                if(v != null) selectedHPOP.editorBrushSize = v.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", selectedHPOP.editorBrushSize + "");
            }
        }, "Size", InsEntry.Type.SLFloat));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if(v != null) selectedHPOP.editorObjectSize = v.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", selectedHPOP.editorObjectSize + "");
            }
        }, "Object size", InsEntry.Type.SLFloat));
         return list;
    }

    public List<InsEntry> getPivotEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();

        // pivot holds the edited, not yet applied position. It starts as a copy of the applied
        // pivot, so editing it leaves the applied one alone.
        if(selectedHPOP.pivot == null) {
            selectedHPOP.pivot = selectedHPOP.getAppliedPivot().clone();
        }

        // Edits go to the pending pivot only; nothing in the scene moves until Apply runs.
        list.add(EntryUtils.createVector3("Pivot", selectedHPOP.pivot, new Vector3()));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                try {
                    // Only when the edited pivot differs is every HPO shifted by the difference.
                    // Example: applied (0,0,0) and edited (1,2,0) give a delta of (1,2,0) that is
                    // added to each HPO position, and the applied pivot becomes (1,2,0).
                    if (!selectedHPOP.pivot.equally(selectedHPOP.getAppliedPivot())) {
                        float vecX = selectedHPOP.pivot.x - selectedHPOP.getAppliedPivot().x;
                        float vecY = selectedHPOP.pivot.y - selectedHPOP.getAppliedPivot().y;
                        float vecZ = selectedHPOP.pivot.z - selectedHPOP.getAppliedPivot().z;
                        // Must come after the delta is computed; once this set runs, the
                        // difference would read as zero.
                        selectedHPOP.getAppliedPivot().set(selectedHPOP.pivot);
                        for (HPO hpo : selectedHPOP.getHpos()) {
                            hpo.getPosition().addLocal(vecX, vecY, vecZ);
                            hpo.invalidateCache();
                        }
                        // Save state is invalidated only when something actually moved.
                        selectedHPOP.invalidateSave();
                    }
                }catch (Exception e){
                }
            }

            @Override
            public Variable get() {
                // Button entries carry no value, so get returns null.
                return null;
            }
        }, "Apply", InsEntry.Type.Button));

        return list;
    }

    public List<InsEntry> getRotEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();

        // One vector-style row that holds three boolean sub-entries, one per axis.
        InsEntry entry = new InsEntry("Randomize rotations", InsEntry.Type.Vector, new InsEntry[3]);
        entry.vectorEntries[0] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    try {
                        selectedHPOP.randomizeRotX = v.booolean_value;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", selectedHPOP.randomizeRotX ? "true" : "false");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fallback used when reading the flag throws, for example while no HPOP is held.
                return new Variable("", "false");
            }
        }, "x", InsEntry.Type.SLBoolean);

        entry.vectorEntries[1] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    try {
                        selectedHPOP.randomizeRotY = v.booolean_value;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", selectedHPOP.randomizeRotY ? "true" : "false");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return new Variable("", "false");
            }
        }, "y", InsEntry.Type.SLBoolean);

        entry.vectorEntries[2] = new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    try {
                        selectedHPOP.randomizeRotZ = v.booolean_value;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", selectedHPOP.randomizeRotZ ? "true" : "false");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return new Variable("", "false");
            }
        }, "z", InsEntry.Type.SLBoolean);

        list.add(entry);

        // Regenerate replaces the rotation of every HPO with a fresh random one built from Euler
        // angles.
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                try {
                    for (HPO hpo : selectedHPOP.getHpos()) {
                        // An axis whose flag is off gets 0 rather than keeping its old angle, so
                        // an unchecked axis has its rotation cleared on regeneration.
                        float x = selectedHPOP.randomizeRotX ? RandomF.intRange(0, 360) : 0;
                        float y = selectedHPOP.randomizeRotY ? RandomF.intRange(0, 360) : 0;
                        float z = selectedHPOP.randomizeRotZ ? RandomF.intRange(0, 360) : 0;

                        Quaternion q = Quaternion.createFromEuler(x, y, z);
                        hpo.setRotation(q.quaternion);
                        hpo.invalidateCache();
                    }
                    // Each HPO cache is invalidated inside the loop; the bake and save are
                    // invalidated once, after all HPOs are updated.
                    selectedHPOP.invalideBake();
                    selectedHPOP.invalidateSave();
                }catch (Exception e){}
            }

            @Override
            public Variable get() {
                return null;
            }
        }, "Regenerate", InsEntry.Type.Button));

        return list;
    }

    public List<InsEntry> getScaleEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();

        // When set, Regenerate gives each HPO one uniform scale instead of three independent ones.
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    try {
                        selectedHPOP.keepScaleSquare = v.booolean_value;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", selectedHPOP.keepScaleSquare ? "true" : "false");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return new Variable("", "false");
            }
        }, "Keep scale square", InsEntry.Type.SLBoolean));
        list.add(EntryUtils.createVector3Component("Minimal scale", selectedHPOP.getMinScale(), new Vector3(1)));
        list.add(EntryUtils.createVector3Component("Maximum scale", selectedHPOP.getMaxScale(), new Vector3(1)));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                try {
                    // Both getters are called before the loop, which then reads the minScale and
                    // maxScale fields directly.
                    selectedHPOP.getMinScale();
                    selectedHPOP.getMaxScale();

                    for (HPO hpo : selectedHPOP.getHpos()) {
                        // Each axis is drawn independently between its own min and max.
                        float x = RandomF.floatRange(selectedHPOP.minScale.x, selectedHPOP.maxScale.x);
                        float y = RandomF.floatRange(selectedHPOP.minScale.y, selectedHPOP.maxScale.y);
                        float z = RandomF.floatRange(selectedHPOP.minScale.z, selectedHPOP.maxScale.z);

                        if (selectedHPOP.keepScaleSquare) {
                            // Square mode replaces the three draws with their mean on every axis.
                            // Example: draws of 1, 2 and 3 give a uniform scale of 2.
                            float mean = (x + y + z) / 3;
                            hpo.setScale(new Vector3(mean));
                        } else {
                            hpo.setScale(new Vector3(x, y, z));
                        }

                        hpo.invalidateCache();
                    }
                    selectedHPOP.invalideBake();
                    selectedHPOP.invalidateSave();
                }catch (Exception e){}
            }

            @Override
            public Variable get() {
                return null;
            }
        }, "Regenerate", InsEntry.Type.Button));

        return list;
    }
}
