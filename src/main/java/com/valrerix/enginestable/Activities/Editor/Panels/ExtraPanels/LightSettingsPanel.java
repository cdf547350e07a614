/*
 * Turns a shared LigthSettings object into inspector rows that read and write its fields directly:
 * three colors, a high-definition rendering switch, a tonemap dropdown with its dependent float
 * parameters, and a specular shader dropdown. setInspector rebuilds the whole row list from
 * getInspectorEntries and hands it to the base panel. It runs first when the panel is attached,
 * then again through reloadInspector whenever a choice changes which rows should exist. Toggling
 * high-definition rendering on Android 12 or newer schedules an engine-side job that clears camera
 * and light buffers instead of rebuilding the rows.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels;

import JAVARuntime.Component;
import JAVARuntime.WorldController;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.List;

public class LightSettingsPanel extends EntriesClassPanel {
    private LigthSettings ligthSettings;

    /**
     * Both base-class callbacks are empty, so detaching or value changes trigger nothing extra
     * here; the rows are first built in onAttach, not in the constructor.
     */
    public LightSettingsPanel(LigthSettings ligthSettings) {
        super("Light Settings", null, new EntriesClassPanelCallbacks() {
            @Override
            public void onDetach(EntriesClassPanel entriesClassPanel) {

            }

            @Override
            public void onValueChange(EntriesClassPanel entriesClassPanel) {

            }
        });

        this.ligthSettings = ligthSettings;
    }

    /**
     * Rebuilds every row from scratch, so rows that depend on the tonemap, the high-definition
     * flag or the API level match the settings at the moment of the call.
     */
    private void setInspector() {
        Context ctx = Main.pageToMainListener.getContext();

        List<InsEntry> entries = new ArrayList<>();

        entries.addAll(getInspectorEntries(ctx));

        setEntries(entries);
    }

    /**
     * Row order is fixed: space, ambient and light colors, the high-definition switch, its
     * optional warning, the tonemap dropdown and its parameters, then the specular dropdown last.
     */
    public List<InsEntry> getInspectorEntries(Context ctx) {

        List<InsEntry> entries = new ArrayList<>();

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                // Copies only the packed int into the existing color object rather than swapping
                // the reference, so anything else holding that same color object sees the change
                // too.
                if (value != null)
                    ligthSettings.clearColor.intColor = value.color_value.intColor;
            }

            @Override
            public Variable get() {
                // Wraps the live color object, so the row reads the current value each time get is
                // called.
                return new Variable("temp", ligthSettings.clearColor);
            }
        }, "Space color", InsEntry.Type.Color, ctx));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null)
                    ligthSettings.ambientColor.intColor = value.color_value.intColor;
            }

            @Override
            public Variable get() {
                return new Variable("temp", ligthSettings.ambientColor);
            }
        }, "Ambient color", InsEntry.Type.Color, ctx));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null)
                    ligthSettings.lightColor.intColor = value.color_value.intColor;
            }

            @Override
            public Variable get() {
                return new Variable("temp", ligthSettings.lightColor);
            }
        }, "Light color", InsEntry.Type.Color, ctx));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    // Only a real change of state does work; setting the same value again skips
                    // both buffer clearing and reloading.
                    if (ligthSettings.highDefinitionRendering != value.booolean_value.booleanValue()) {

                        ligthSettings.highDefinitionRendering = value.booolean_value;

                        // The check against S (API 31, Android 12) picks the path: newer devices
                        // rebuild render buffers, older ones only rebuild the rows so the warning
                        // row can appear.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            Engine.runOnEngine(new JAVARuntime.Runnable() {
                                @Override
                                public void run() {
                                    // Runs through Engine.runOnEngine rather than directly in set.
                                    // Components are looked up by the name "Camera" and then
                                    // type-checked, so entries that are not a JAVARuntime.Camera,
                                    // or whose component is null, are skipped.
                                    List<Component> components = WorldController.listAllComponents("Camera");

                                    for (int i = 0; i < components.size(); i++) {
                                        Component component = components.get(i);
                                        if (component instanceof JAVARuntime.Camera) {
                                            JAVARuntime.Camera camera = (JAVARuntime.Camera) component;

                                            if (camera.component != null) {
                                                camera.component.clearBuffers();
                                            }
                                        }
                                    }

                                    // Same pass for lights, clearing each light's buffers so they
                                    // are recreated under the new rendering mode.
                                    List<Component> lights = WorldController.listAllComponents("Light");
                                    for (int i = 0; i < lights.size(); i++) {
                                        Component component = lights.get(i);
                                        if (component instanceof JAVARuntime.Light) {
                                            JAVARuntime.Light light = (JAVARuntime.Light) component;

                                            if (light.component != null)
                                                light.component.clearBuffers();
                                        }
                                    }

                                    //forçando uma atualização dos paineis que contem a camera do jogo ativa
                                    Panel3DView.clearCameraBuffersForAllPanels();
                                }
                            });
                        } else {
                            // No buffers are touched here; reloading lets the check below add or
                            // remove the warning row for the new value.
                            reloadInspector();
                        }
                    }
                }
            }

            @Override
            public Variable get() {
                // The boolean travels as its string form, for example "true", under an empty
                // variable name.
                return new Variable("", "" + ligthSettings.highDefinitionRendering);
            }
        }, "high definition rendering", InsEntry.Type.SLBoolean));

        // The warning is added only when the flag is on and the device is below Android 12.
        if (ligthSettings.highDefinitionRendering && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            entries.add(new InsEntry("High definition rendering is only supported on android 12 or higher", 12, R.color.colorAccent));

        final List<String> values = new ArrayList<>();
        // values holds the enum constants' names in declaration order, so dropdown position i and
        // Tonemaps[i] name the same tonemap.
        final LigthSettings.Tonemap[] Tonemaps = LigthSettings.Tonemap.values();
        for (int i = 0; i < Tonemaps.length; i++) {
            values.add(Tonemaps[i].toString());
        }

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    int index = value.int_value;
                    // The picked position indexes the captured array directly, e.g. the third item
                    // sets Tonemaps[2]; the reload then adds or drops the parameter rows for the
                    // new tonemap.
                    ligthSettings.tonemap = Tonemaps[index];
                    reloadInspector();
                }
            }

            @Override
            public Variable get() {
                // Returns null because the current choice is given to the dropdown as its label
                // when rows are built, which is why each change reloads the rows.
                return null;
            }
        }, ligthSettings.tonemap.toString(), values, InsEntry.Type.SLDropdown, "Tonemap"));

        // Exposure and gamma appear for every tonemap except Disabled.
        if (ligthSettings.tonemap != LigthSettings.Tonemap.Disabled) {
            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable value) {
                    if (value != null)
                        ligthSettings.exposure = value.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + ligthSettings.exposure);
                }
            }, "Exposure", InsEntry.Type.SLFloat));

            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable value) {
                    if (value != null)
                        ligthSettings.gamma = value.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + ligthSettings.gamma);
                }
            }, "Gamma", InsEntry.Type.SLFloat));

            // The five curve parameters below are shown only for ACES; under other tonemaps their
            // stored values stay untouched but hidden.
            if (ligthSettings.tonemap == LigthSettings.Tonemap.ACES) {
                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value) {
                        if (value != null)
                            ligthSettings.slope = value.float_value;
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", "" + ligthSettings.slope);
                    }
                }, "Slope", InsEntry.Type.SLFloat));

                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value) {
                        if (value != null)
                            ligthSettings.toe = value.float_value;
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", "" + ligthSettings.toe);
                    }
                }, "Toe", InsEntry.Type.SLFloat));

                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value) {
                        if (value != null)
                            ligthSettings.shoulder = value.float_value;
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", "" + ligthSettings.shoulder);
                    }
                }, "Shoulder", InsEntry.Type.SLFloat));

                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value) {
                        if (value != null)
                            ligthSettings.blackClip = value.float_value;
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", "" + ligthSettings.blackClip);
                    }
                }, "BlackClip", InsEntry.Type.SLFloat));

                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable value) {
                        if (value != null)
                            ligthSettings.whiteClip = value.float_value;
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", "" + ligthSettings.whiteClip);
                    }
                }, "WhiteClip", InsEntry.Type.SLFloat));
            }
        }

        // Stays empty if the current shader matches no constant, leaving the dropdown without a
        // label.
        String name = "";

        LigthSettings.SpecularShader sel = ligthSettings.specularShader;
        LigthSettings.SpecularShader[] types = LigthSettings.SpecularShader.values();

        // Relies on specularTittles being ordered like SpecularShader.values(): the constant's
        // position picks its title, e.g. a shader at index 1 shows specularTittles.get(1).
        for (int i = 0; i < types.length; i++) {
            if (types[i] == sel) {
                name = LigthSettings.specularTittles.get(i);
                break;
            }
        }

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable value) {
                if (value != null) {
                    int index = value.int_value;
                    // The position in the title list maps back to the enum constant by the same
                    // index, and the reload refreshes the label shown.
                    ligthSettings.specularShader = LigthSettings.SpecularShader.values()[index];
                    reloadInspector();
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, name, LigthSettings.specularTittles, InsEntry.Type.SLDropdown, "Specular"));

        return entries;
    }

    public void reloadInspector() {
        setInspector();
    }

    @Override
    public View onAttach() {
        // The base view is created first, then the rows are built and set on the panel.
        View view = super.onAttach();

        setInspector();

        return view;
    }

    @Override
    public EditorPanel copy() {
        // The copy shares the same settings object, so edits through either panel change the same
        // settings.
        return new LightSettingsPanel(ligthSettings);
    }
}
