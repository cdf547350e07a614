/*
 * Builds inspector rows for a shared PhysicsSettings object: a gravity vector, a low-FPS mode
 * selector, and a "Minimal FPS" integer row whose target depends on the chosen mode. Changing the
 * mode calls reloadInspector, which rebuilds all rows through setInspector so the switch below
 * re-runs and swaps the integer row. The rows are first built in onAttach.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanel;
import com.valrerix.enginestable.Activities.Editor.Panels.ClassPanel.EntriesClassPanelCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.Settings.PhysicsSettings;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.List;

public class PhysicsSettingsPanel extends EntriesClassPanel {
    private PhysicsSettings settings;

    public PhysicsSettingsPanel(PhysicsSettings settings) {
        super("Physics Settings", null, new EntriesClassPanelCallbacks() {
            @Override
            public void onDetach(EntriesClassPanel entriesClassPanel) {

            }

            @Override
            public void onValueChange(EntriesClassPanel entriesClassPanel) {

            }
        });

        this.settings = settings;
    }

    /**
     * Replaces the whole row list each time, so the rows reflect the mode stored at the moment of
     * the call.
     */
    private void setInspector() {

        Context ctx = Main.pageToMainListener.getContext();

        List<InsEntry> entries = new ArrayList<>();

        entries.addAll(getInspectorEntries(ctx));

        setEntries(entries);
    }

    public List<InsEntry> getInspectorEntries(Context ctx) {
        List<InsEntry> entries = new ArrayList<>();

        // Gravity is passed as the settings' vector together with (0, -9.81, 0), standard Earth
        // gravity pointing down the negative Y axis.
        entries.add(EntryUtils.createVector3("Gravity", settings.getGravity(), new Vector3(0, -9.81f, 0)));
        entries.add(EntryUtils.createEnum("Low FPS Mode", PhysicsSettings.LowFPSMode.class, settings.getLowFPSMode(), new EntryUtils.EnumListener() {
            @Override
            public void set(Object value) {
                settings.setLowFPSMode((PhysicsSettings.LowFPSMode) value);
            }

            @Override
            public void refresh() {
                // Called by the enum row after a selection so the mode-specific row below is
                // rebuilt.
                reloadInspector();
            }
        }));
        // Only ForceReSimulation and SlowDown add a row; any other mode adds nothing after the
        // selector.
        switch (settings.getLowFPSMode()) {
            case ForceReSimulation: {
                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable var) {
                        // Both modes label their row "Minimal FPS" but use different setter and
                        // getter pairs, so each row edits its own mode's setting.
                        if (var != null)
                            settings.setForceReSimulationMode_MinimalFPS(var.int_value);
                    }

                    @Override
                    public Variable get() {
                        // The int goes to the row as text, e.g. 30 becomes "30".
                        return new Variable("", settings.getForceReSimulationMode_MinimalFPS() + "");
                    }
                }, "Minimal FPS", InsEntry.Type.SLInt));
                break;
            }
            case SlowDown: {
                entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable var) {
                        if (var != null)
                            settings.setSlowMode_MinimalFPS(var.int_value);
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", settings.getSlowMode_MinimalFPS() + "");
                    }
                }, "Minimal FPS", InsEntry.Type.SLInt));
                break;
            }
        }

        return entries;
    }

    public void reloadInspector() {
        setInspector();
    }

    @Override
    public View onAttach() {
        View view = super.onAttach();

        // Rows are built only after the base view has been created.
        setInspector();

        return view;
    }

    @Override
    public EditorPanel copy() {
        // The copy edits the same PhysicsSettings object, not a separate one.
        return new PhysicsSettingsPanel(settings);
    }
}
