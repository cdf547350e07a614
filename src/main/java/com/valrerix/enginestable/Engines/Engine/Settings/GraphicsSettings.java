/*
 * Holds the renderer choice, starting as Unselected, and builds editor inspector entries for it: a
 * dropdown whose selection stores the renderer, reopens game settings and requests a save, plus a
 * warning when Lite is chosen.
 */
package com.valrerix.enginestable.Engines.Engine.Settings;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Inspector;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GraphicsSettings implements Serializable {
    @Expose public Renderer renderer = Renderer.Unselected;



    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> insEntries = new LinkedList<>();

        if (context == null) {
            return insEntries;
        }

        List<String> data = new ArrayList<>();
        final Renderer vs[] = Renderer.values();

        data.add("Lite");
        data.add("Advanced");

        insEntries.add(new InsEntry(new InsEntryCallBack() {
            @Override public void set(Variable variable) {
                if (variable != null) {
                    // The dropdown index goes straight into Renderer.values(), which works because
                    // "Lite" and "Advanced" match the enum's first two constants in order; index 1
                    // gives Advanced, and Unselected is never offered.
                    renderer = vs[variable.int_value];
                    Inspector.openGameSettings();
                    Engine.getGameSettings().requestSave();
                }
            }

            // The current choice reaches the dropdown as the renderer.toString() text given to the
            // constructor, read when the entries are built.
            @Override public Variable get() {
                return null;
            }

        },renderer.toString(), data, InsEntry.Type.SLDropdown, "Renderer"));

        // Checked at build time, so the warning only changes when the entries are requested again.
        if(renderer == Renderer.Lite){
            insEntries.add(new InsEntry("Lite renderer doesn't support all features (STerrain, PostProcessing, MultiLight, Shadows)", 12,R.color.colorAccent));
        }

        return insEntries;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        Engine.getGameSettings().requestSave();
    }

    public enum Renderer{
        Lite, Advanced, Unselected
    }

}
