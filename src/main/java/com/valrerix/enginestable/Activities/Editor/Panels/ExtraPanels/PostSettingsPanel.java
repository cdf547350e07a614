/*
 * Builds an editor inspector panel that edits the screen-space ambient occlusion (SSAO) and
 * screen-space reflection (SSR) fields of one LigthSettings object. setInspector assembles two
 * collapsible groups, SSAO first and then SSR, and hands the flat list to setEntries. Each row is
 * an InsEntry whose callback pair reads a field into a Variable for display and writes the edited
 * Variable back into the same LigthSettings. The rows are built from the settings' current values,
 * so the whole list is rebuilt on attach and again whenever the SSR sampling toggle changes.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no row state of its own: every row reads and writes the shared LigthSettings, so
 * rebuilding the list loses no edits.
 */
public class PostSettingsPanel extends EntriesClassPanel {
    /**
     * Shared with whoever created the panel; edits made through the rows land directly on this
     * instance.
     */
    private LigthSettings ligthSettings;

    /**
     * Rows are not built here but on attach, so constructing the panel needs no Context.
     */
    public PostSettingsPanel(LigthSettings ligthSettings) {
        // Both panel callbacks are empty, so the base class is told about value changes and detach
        // but nothing reacts to them here.
        super("Pos Settings", null, new EntriesClassPanelCallbacks() {
            @Override
            public void onValueChange(EntriesClassPanel panel) {

            }

            @Override
            public void onDetach(EntriesClassPanel panel) {

            }
        });
        this.ligthSettings = ligthSettings;
    }

    /**
     * Reads the Context from the static Main.pageToMainListener, so that listener must be set
     * before the panel is attached or reloaded.
     */
    private void setInspector(){
        Context context = Main.pageToMainListener.getContext();
        List<InsEntry> entries = new ArrayList<>();

        // Order decides display order: the SSAO group is listed before the SSR group.
        entries.addAll(getSSAOSettings(context));
        entries.addAll(getSSRSettings(context));

        // Replaces the whole entry list each time, which is how reloadInspector makes added or
        // removed rows appear.
        setEntries(entries);
    }

    /**
     * Returns a one-element list holding the SSAO group header, whose component carries six float
     * rows: Strength, Area, Base, Falloff, Radius and Blur.
     */
    public List<InsEntry> getSSAOSettings(Context context){
        List<InsEntry> entries = new ArrayList<>();

        // The editor object is created once and stored on the settings, so later rebuilds reuse
        // the same instance instead of making a new one.
        if (ligthSettings.ssaoEditor == null) ligthSettings.ssaoEditor = new InspectorEditor();

        // The header itself is the enable switch: its callback maps the group's toggle to
        // enableSSAO.
        InsEntry ssaoEntry = new InsEntry(new InsComponent("SSAO", ligthSettings.enableSSAO, new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                // A null Variable is ignored, leaving the flag unchanged.
                if (var != null) ligthSettings.enableSSAO = var.booolean_value;
            }

            @Override
            public Variable get() {
                // Unlike the float rows, the flag is passed to Variable as a boolean rather than
                // as text.
                return new Variable("", ligthSettings.enableSSAO);
            }
        }, ligthSettings.ssaoEditor));

        // Stores a color resource id, not a resolved color value.
        ssaoEntry.insComponent.topbarColor = R.color.interface_panel;

        // Every float row below follows one pattern: set copies float_value into its field, and
        // get reports the field as text, so a strength of 0.5f is shown as "0.5".
        ssaoEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                // A null Variable or an exception while reading it leaves the stored value as it
                // was.
                if (var != null) {
                    try {
                        ligthSettings.ssaoStrength = var.float_value;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", ligthSettings.ssaoStrength + "");
                } catch (Exception e) {
                }
                // Reached only if building the Variable above throws; the row then shows "0".
                return new Variable("", "0");
            }
        }, "Strength", InsEntry.Type.SLFloat));

        ssaoEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    try {
                        ligthSettings.ssaoArea = var.float_value;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", ligthSettings.ssaoArea + "");
                } catch (Exception e) {
                }
                return new Variable("", "0");
            }
        }, "Area", InsEntry.Type.SLFloat));

        ssaoEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    try {
                        ligthSettings.ssaoBase = var.float_value;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", ligthSettings.ssaoBase + "");
                } catch (Exception e) {
                }
                return new Variable("", "0");
            }
        }, "Base", InsEntry.Type.SLFloat));

        ssaoEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    try {
                        ligthSettings.ssaoFalloff = var.float_value;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", ligthSettings.ssaoFalloff + "");
                } catch (Exception e) {
                }
                return new Variable("", "0");
            }
        }, "Falloff", InsEntry.Type.SLFloat));

        ssaoEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    try {
                        ligthSettings.ssaoRadius = var.float_value;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", ligthSettings.ssaoRadius + "");
                } catch (Exception e) {
                }
                return new Variable("", "0");
            }
        }, "Radius", InsEntry.Type.SLFloat));


        // Last SSAO row; rows appear in the order they are added here.
        ssaoEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    try {
                        ligthSettings.ssaoBlur = var.float_value;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", ligthSettings.ssaoBlur + "");
                } catch (Exception e) {
                }
                return new Variable("", "0");
            }
        }, "Blur", InsEntry.Type.SLFloat));

        // The group is the only element of the returned list; its rows live inside the component,
        // not in this list.
        entries.add(ssaoEntry);
        return entries;
    }

    /**
     * Returns a one-element list holding the SSR group. The group has seven rows, or nine when
     * ssrIsSamplingEnabled is true at build time.
     */
    public List<InsEntry> getSSRSettings(Context context){
        List<InsEntry> entries = new ArrayList<>();

        // Lazily created and kept on the settings, matching the SSAO editor above.
        if (ligthSettings.ssrEditor == null) ligthSettings.ssrEditor = new InspectorEditor();

        // As with SSAO, the header's toggle drives enableSSR.
        InsEntry ssrEntry = new InsEntry(new InsComponent("SSR", ligthSettings.enableSSR, new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    ligthSettings.enableSSR = var.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", ligthSettings.enableSSR);
            }
        }, ligthSettings.ssrEditor));

        ssrEntry.insComponent.topbarColor = R.color.interface_panel;

        // Float rows here use float_value; the two count rows below use int_value with the SLInt
        // type instead.
        ssrEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    try {
                        ligthSettings.ssrRayStep = var.float_value;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", ligthSettings.ssrRayStep + "");
                } catch (Exception e) {
                }
                return new Variable("", "0");
            }
        }, "Ray step", InsEntry.Type.SLFloat));

        ssrEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    try {
                        // The iteration count is read from int_value, not float_value.
                        ligthSettings.ssrIterationCount = var.int_value;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", ligthSettings.ssrIterationCount + "");
                } catch (Exception e) {
                }
                return new Variable("", "0");
            }
        }, "Iteration count", InsEntry.Type.SLInt));

        ssrEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    try {
                        ligthSettings.ssrDistanceBias = var.float_value;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public Variable get() {
                try {
                    return new Variable("", ligthSettings.ssrDistanceBias + "");
                } catch (Exception e) {
                }
                return new Variable("", "0");
            }
        }, "Distance bias", InsEntry.Type.SLFloat));

        // The boolean rows report their flag as the text "true" or "false" via string
        // concatenation, while set reads booolean_value.
        ssrEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    ligthSettings.ssrIsBinarySearchEnabled = var.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", ligthSettings.ssrIsBinarySearchEnabled + "");
            }
        }, "Binary search", InsEntry.Type.SLBoolean));

        ssrEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    ligthSettings.ssrIsAdaptiveStepEnabled = var.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", ligthSettings.ssrIsAdaptiveStepEnabled + "");
            }
        }, "Adaptive step", InsEntry.Type.SLBoolean));

        ssrEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    ligthSettings.ssrIsExponentialStepEnabled = var.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", ligthSettings.ssrIsExponentialStepEnabled + "");
            }
        }, "Exponential step", InsEntry.Type.SLBoolean));

        // Toggling this row also changes which rows exist, so its setter rebuilds the inspector
        // after storing the flag.
        ssrEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    ligthSettings.ssrIsSamplingEnabled = var.booolean_value;
                    // Rebuilding reruns the check below, so switching sampling on adds Sample
                    // count and Sampling coefficient, and switching it off removes them; the
                    // stored values stay in the settings either way.
                    reloadInspector();
                }
            }

            @Override
            public Variable get() {
                return new Variable("", ligthSettings.ssrIsSamplingEnabled + "");
            }
        }, "Sampling", InsEntry.Type.SLBoolean));

        // Evaluated only while the list is built; changing the flag does nothing visible until the
        // inspector is rebuilt.
        if(ligthSettings.ssrIsSamplingEnabled) {
            // Sample count is an integer row backed by ssrSampleCount.
            ssrEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null) {
                        try {
                            ligthSettings.ssrSampleCount = var.int_value;
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", ligthSettings.ssrSampleCount + "");
                    } catch (Exception e) {
                    }
                    return new Variable("", "0");
                }
            }, "Sample count", InsEntry.Type.SLInt));

            // Sampling coefficient is a float row backed by ssrSamplingCoefficient.
            ssrEntry.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable var) {
                    if (var != null) {
                        try {
                            ligthSettings.ssrSamplingCoefficient = var.float_value;
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", ligthSettings.ssrSamplingCoefficient + "");
                    } catch (Exception e) {
                    }
                    return new Variable("", "0");
                }
            }, "Sampling coefficient", InsEntry.Type.SLFloat));
        }

        // Added after all its rows are in place, including the optional sampling rows.
        entries.add(ssrEntry);
        return entries;
    }

    /**
     * Public entry point for a full rebuild; the Sampling row calls it, and it builds exactly what
     * attaching builds.
     */
    public void reloadInspector(){
        setInspector();
    }

    /**
     * The base view is created first, then the rows are filled in, so entries are set on an
     * already attached panel.
     */
    @Override
    public View onAttach() {
        View view = super.onAttach();

        // Runs on every attach, so reattaching shows values changed elsewhere since the last
        // build.
        setInspector();

        return view;
    }

    /**
     * The copy receives the same LigthSettings reference, so both panels edit the same settings
     * object.
     */
    @Override
    public EditorPanel copy() {
        return new PostSettingsPanel(ligthSettings);
    }
}
