/*
 * Builds an editor panel for editing the skybox fields of one LigthSettings object through
 * inspector entries. Each time the panel is attached, setInspector asks getSkyboxEntries for a
 * fresh list of InsEntry rows and passes it to setEntries. Each row wraps a callback: its get
 * reads a field of the shared LigthSettings and its set writes the edited value back into that
 * same object. Which rows are built depends on the current skyboxType, so choosing a new type in
 * the dropdown rebuilds the whole list through reloadInspector. The constructor stores a reference
 * to the settings object, and copy() builds a new panel over that same object, so edits always
 * land on the caller's settings.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Settings.GraphicsSettings;
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.List;

public class SkyboxSettingsPanel extends EntriesClassPanel {
    /**
     * The settings object that every entry callback reads and writes; panels made by copy() point
     * at the same object.
     */
    private LigthSettings ligthSettings;

    public SkyboxSettingsPanel(LigthSettings ligthSettings) {
        // Both base-class callbacks are left empty, because the panel writes each change straight
        // into ligthSettings from the entry callbacks.
        super("Skybox Settings", null, new EntriesClassPanelCallbacks() {
            @Override
            public void onValueChange(EntriesClassPanel entriesClassPanel) {
            }

            @Override
            public void onDetach(EntriesClassPanel entriesClassPanel) {
            }
        });
        // Assigned only after super returns, so the entries cannot be built during construction;
        // they are first built in onAttach.
        this.ligthSettings = ligthSettings;
    }

    /**
     * Each call builds a new list and replaces the panel's previous entries with it, so the rows
     * always reflect the current skyboxType.
     */
    private void setInspector() {
        // The context is handed to the texture and color entries, which take it as a constructor
        // argument.
        Context context = Main.pageToMainListener.getContext();

        List<InsEntry> insEntries = new ArrayList<>();

        insEntries.addAll(getSkyboxEntries(context));

        setEntries(insEntries);
    }

    /**
     * The type dropdown always comes first in the returned list, followed by the rows for the
     * current type: texture, color and rotation for Cubic or Panorama, or the atmosphere rows for
     * Atmospheric.
     */
    public List<InsEntry> getSkyboxEntries(Context context) {
        List<InsEntry> insEntries = new ArrayList<>();
        // The order of this list sets the dropdown positions, and each string must match a
        // SkyboxType constant name for valueOf to succeed. With the Advanced renderer the
        // positions are 0 Cubic, 1 Panorama and 2 Atmospheric; otherwise they are 0 Panorama and 1
        // Atmospheric.
        List<String> types = new ArrayList<>();
        // Cubic skyboxes are only offered with the advanced renderer
        if (Engine.getGameSettings().getGraphicsSettings().renderer == GraphicsSettings.Renderer.Advanced)
            types.add("Cubic");
        types.add("Panorama");
        types.add("Atmospheric");

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // A null value carries no selection, so the current type is kept.
                if (variable == null) return;

                // The index is resolved against the types list that this call captured. For
                // example, without the Advanced renderer, position 1 gives "Atmospheric", and that
                // becomes SkyboxType.Atmospheric.
                int pos = variable.int_value;
                ligthSettings.skyboxType = LigthSettings.SkyboxType.valueOf(types.get(pos));

                // The rows below the dropdown depend on the type, so the full list is rebuilt
                // after every change.
                reloadInspector();
            }

            @Override
            public Variable get() {
                // The dropdown does not read its value through get; its initial selection comes
                // from the skyboxType name passed as a constructor argument below.
                return null;
            }
        }, ligthSettings.skyboxType.toString(), types, InsEntry.Type.SLDropdown, "Shader"));

        // Cubic and Panorama share the same texture, color and rotation rows. Any type other than
        // these and Atmospheric gets only the dropdown.
        if (ligthSettings.skyboxType == LigthSettings.SkyboxType.Cubic || ligthSettings.skyboxType == LigthSettings.SkyboxType.Panorama) {

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;

                    // The texture is stored as the string carried by the edited Variable.
                    ligthSettings.skyboxTexture = variable.str_value;
                }

                @Override
                public Variable get() {
                    // String concatenation turns the field into the string form that the Variable
                    // is built from.
                    return new Variable("temp", ligthSettings.skyboxTexture + "");
                }
            }, "Skybox", InsEntry.Type.Texture, context));

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;

                    // The int value is copied into the existing skyboxColor object rather than
                    // swapping the reference, so any other holder of that color object sees the
                    // change.
                    ligthSettings.skyboxColor.intColor = variable.color_value.intColor;
                }

                @Override
                public Variable get() {
                    // Hands the live color object to the entry, not a copy of it.
                    return new Variable("temp", ligthSettings.skyboxColor);
                }
            }, "Color", InsEntry.Type.Color, context));

            // A vector entry with three child slots, filled below in the order X, Y and Z. Every
            // slot is assigned before the entry is added to the list.
            InsEntry insEntry = new InsEntry("Rotation", InsEntry.Type.Vector, new InsEntry[3]);
            insEntry.vectorEntries[0] = new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;
                    // Any exception raised while reading the float is swallowed, and the rotation
                    // field keeps its old value.
                    try {
                        ligthSettings.skyboxRotationX = variable.float_value;
                    } catch (Exception e) {
                    }
                }

                @Override
                public Variable get() {
                    try {
                        // The float is passed as a string. If anything throws while building it,
                        // the catch returns "0" instead.
                        return new Variable("", "" + ligthSettings.skyboxRotationX);
                    } catch (Exception e) {
                        return new Variable("", "0");
                    }
                }
            }, "X", InsEntry.Type.SLFloatWrap, 20.0F);
            // Same pattern as X, writing skyboxRotationY.
            insEntry.vectorEntries[1] = new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;
                    try {
                        ligthSettings.skyboxRotationY = variable.float_value;
                    } catch (Exception e) {
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", "" + ligthSettings.skyboxRotationY);
                    } catch (Exception e) {
                        return new Variable("", "0");
                    }
                }
            }, "Y", InsEntry.Type.SLFloatWrap, 20.0F);
            // Same pattern as X, writing skyboxRotationZ.
            insEntry.vectorEntries[2] = new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;
                    try {
                        ligthSettings.skyboxRotationZ = variable.float_value;
                    } catch (Exception e) {
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", "" + ligthSettings.skyboxRotationZ);
                    } catch (Exception e) {
                        return new Variable("", "0");
                    }
                }
            }, "Z", InsEntry.Type.SLFloatWrap, 20.0F);
            insEntries.add(insEntry);

        } else if(ligthSettings.skyboxType == LigthSettings.SkyboxType.Atmospheric){
            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;
                    // As with the rotation rows, a failed read leaves skyboxResolution unchanged.
                    try {
                        ligthSettings.skyboxResolution = variable.float_value;
                    } catch (Exception e) {
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", "" + ligthSettings.skyboxResolution);
                    } catch (Exception e) {
                        return new Variable("", "0");
                    }
                }
            }, "Resolution", InsEntry.Type.SLFloat));

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;

                    // As with skyboxColor, only the int value is copied into the existing rayLeigh
                    // object.
                    ligthSettings.rayLeigh.intColor = variable.color_value.intColor;
                }

                @Override
                public Variable get() {
                    return new Variable("temp", ligthSettings.rayLeigh);
                }
            }, "Ray color", InsEntry.Type.Color, context));

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;

                    // The boolean is read from booolean_value, while get returns it as the string
                    // "true" or "false" built by concatenation.
                    ligthSettings.enableSkyLight = variable.booolean_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + ligthSettings.enableSkyLight);
                }
            }, "Enable skylight", InsEntry.Type.SLBoolean));

            // The float rows from here to the end of the list share one pattern: set ignores null
            // and any exception, and get falls back to "0" when building the string fails.
            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;
                    try {
                        ligthSettings.skyLightIntensity = variable.float_value;
                    } catch (Exception e) {
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", "" + ligthSettings.skyLightIntensity);
                    } catch (Exception e) {
                        return new Variable("", "0");
                    }
                }
            }, "Sky light intensity", InsEntry.Type.SLFloat));

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;

                    // Enables or disables cumulus clouds independently of the cirrus flag below.
                    ligthSettings.enableCumulusClouds = variable.booolean_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + ligthSettings.enableCumulusClouds);
                }
            }, "Enable cumulus clouds", InsEntry.Type.SLBoolean));

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;

                    ligthSettings.enableCirrusClouds = variable.booolean_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + ligthSettings.enableCirrusClouds);
                }
            }, "Enable cirrus clouds", InsEntry.Type.SLBoolean));

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;
                    try {
                        ligthSettings.wetness = variable.float_value;
                    } catch (Exception e) {
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", "" + ligthSettings.wetness);
                    } catch (Exception e) {
                        return new Variable("", "0");
                    }
                }
            }, "Wetness", InsEntry.Type.SLFloat));

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;
                    try {
                        ligthSettings.atmosphereDensity = variable.float_value;
                    } catch (Exception e) {
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", "" + ligthSettings.atmosphereDensity);
                    } catch (Exception e) {
                        return new Variable("", "0");
                    }
                }
            }, "Atmosphere density", InsEntry.Type.SLFloat));

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;
                    try {
                        ligthSettings.atmosphereDensityFalloff = variable.float_value;
                    } catch (Exception e) {
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", "" + ligthSettings.atmosphereDensityFalloff);
                    } catch (Exception e) {
                        return new Variable("", "0");
                    }
                }
            }, "Atmosphere density falloff", InsEntry.Type.SLFloat));

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;
                    try {
                        ligthSettings.atmosphereExtent = variable.float_value;
                    } catch (Exception e) {
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", "" + ligthSettings.atmosphereExtent);
                    } catch (Exception e) {
                        return new Variable("", "0");
                    }
                }
            }, "Atmosphere extent", InsEntry.Type.SLFloat));

            insEntries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable == null) return;
                    try {
                        // Writes the simulation speed with the same float pattern as the other
                        // atmosphere rows.
                        ligthSettings.skyboxSimulationSpeed = variable.float_value;
                    } catch (Exception e) {
                    }
                }

                @Override
                public Variable get() {
                    try {
                        return new Variable("", "" + ligthSettings.skyboxSimulationSpeed);
                    } catch (Exception e) {
                        return new Variable("", "0");
                    }
                }
            }, "Simulation speed", InsEntry.Type.SLFloat));
        }

        // The caller, setInspector, copies these entries into a new list before calling
        // setEntries.
        return insEntries;
    }

    /**
     * Public entry point that the type dropdown calls after changing skyboxType. It rebuilds every
     * row.
     */
    public void reloadInspector() {
        setInspector();
    }

    @Override
    public View onAttach() {
        // The base view is created first, and the entries are built afterwards, so each attach
        // shows rows built from the current settings.
        View v = super.onAttach();

        setInspector();

        return v;
    }

    @Override
    public EditorPanel copy() {
        // The new panel shares this panel's ligthSettings object, so edits made in either panel
        // change the same settings.
        return new SkyboxSettingsPanel(ligthSettings);
    }
}
