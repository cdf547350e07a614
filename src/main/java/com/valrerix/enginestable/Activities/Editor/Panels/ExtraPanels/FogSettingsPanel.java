/*
 * Edits the fog fields of a LigthSettings object through an inspector-style list of entries. Each
 * InsEntry reads its field as a string or colour Variable and writes edits straight back into the
 * shared settings object. The panel is created with no entries and fills them in onAttach, so the
 * list exists only once the panel is shown. reloadInspector rebuilds the list so it shows the
 * current values again.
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
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.List;

public class FogSettingsPanel extends EntriesClassPanel {
    /**
     * Shared, not copied: edits made here change the same settings object the caller passed in.
     */
    private LigthSettings ligthSettings;

    public FogSettingsPanel(LigthSettings ligthSettings) {
        // The entry list is null here; setInspector supplies it later, when the panel is attached.
        super("Fog Settings", null, new EntriesClassPanelCallbacks() {
            @Override
            public void onValueChange(EntriesClassPanel panel) {

            }

            @Override
            public void onDetach(EntriesClassPanel panel) {

            }
        });
        this.ligthSettings = ligthSettings;
    }

    private void setInspector() {
        // The context comes from the static Main listener, since no context is passed to the
        // panel.
        Context context = Main.pageToMainListener.getContext();

        List<InsEntry> entries = new ArrayList<>();

        entries.addAll(getFogEntries(context));

        setEntries(entries);
    }

    public List<InsEntry> getFogEntries(Context context) {
        List<InsEntry> entries = new ArrayList<>();
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v == null) return;
                // The value is written to the field at once, with no extra apply step; null edits
                // are skipped like in every entry below.
                ligthSettings.enableFog = v.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + ligthSettings.enableFog);
            }
        }, "enable", InsEntry.Type.SLBoolean));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v == null) return;
                // Only the int colour is copied into the existing fogColor object, so any code
                // holding that reference sees the new colour too.
                ligthSettings.fogColor.intColor = v.color_value.intColor;
            }

            @Override
            public Variable get() {
                return new Variable("temp", ligthSettings.fogColor);
            }
        }, "Fog color", InsEntry.Type.Color, context));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v == null) return;
                ligthSettings.fogStart = v.float_value;
            }

            @Override
            public Variable get() {
                // The float is turned into text, because Variable is built here from a string.
                return new Variable("", "" + ligthSettings.fogStart);
            }
        }, "Fog start", InsEntry.Type.SLFloat));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v == null) return;
                ligthSettings.fogEnd = v.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + ligthSettings.fogEnd);
            }
        }, "Fog end", InsEntry.Type.SLFloat));
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v == null) return;
                // The two-option toggle maps true to LinearSqrt ("Sqrt") and false to LinearSimple
                // ("Fast").
                if (v.booolean_value) {
                    ligthSettings.fogType = LigthSettings.FogType.LinearSqrt;
                } else {
                    ligthSettings.fogType = LigthSettings.FogType.LinearSimple;
                }
            }

            @Override
            public Variable get() {
                // Any fog type other than the two known ones is shown as true, the "Sqrt" option.
                if (ligthSettings.getFogType() == LigthSettings.FogType.LinearSqrt) {
                    return new Variable("", "true");
                } else if (ligthSettings.getFogType() == LigthSettings.FogType.LinearSimple) {
                    return new Variable("", "false");
                } else {
                    return new Variable("", "true");
                }

            }
        }, "Fog type", InsEntry.Type.CompostBoolean, new String[]{"Fast", "Sqrt"}));
        return entries;
    }

    public void reloadInspector() {
        setInspector();
    }

    @Override
    public View onAttach() {
        // The base view is created first, then the entries are built from the settings as they are
        // at attach time.
        View v = super.onAttach();
        setInspector();
        return v;
    }

    @Override
    public EditorPanel copy() {
        // The copy points at the same LigthSettings instance, so both panels edit the same fog
        // values.
        return new FogSettingsPanel(ligthSettings);
    }
}
