/*
 * Keeps the ordered list of collision layers and builds the inspector entries that edit them.
 * onDeserialize drops null entries and adds a default layer when none is flagged. Lookups scan the
 * list in order and return the first match. Every change made through addLayer, removeLayer or the
 * inspector callbacks calls PhysicsLayers.invalidate() after editing the data. The inspector
 * actions then call the listener's refresh so the panel is rebuilt.
 */
package com.valrerix.enginestable.Engines.Engine.Settings.Physics;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.Settings.SettingsInflationListener;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Physics.PhysicsLayers;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The project's physics layers (saved in settings.config). There is always one default layer;
 * each layer lists the layers it does not collide with.
 */
public class PhysicsSettings implements Serializable {
    @Expose
    private final List<Layer> layers = new ArrayList<>();

    /**
     * Makes sure a default layer exists, first in the list.
     */
    public void onDeserialize() {
        // The i-- after a removal makes the next element, which has shifted into slot i, get
        // checked too. For example, with [A, null, null], both nulls go.
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i) == null) layers.remove(i--);
        }
        for (Layer layer : layers) {
            // Any layer flagged default stops the method here, so an existing default keeps its
            // place and no second one is added.
            if (layer.isDefault) return;
        }
        // Inserted at index 0, so a list that was empty or had no default ends up with the default
        // first.
        layers.add(0, new Layer(new OHString("Default"), true));
    }

    public int layersCount() {
        return layers.size();
    }

    public Layer layerAt(int index) {
        return layers.get(index);
    }

    public Layer findGUID(OHString guid) {
        if (guid == null) return null;
        for (Layer layer : layers) {
            if (layer.guid.equals(guid)) return layer;
        }
        return null;
    }

    /**
     * Names are not kept unique (see "Add layer" below), so with duplicates only the earliest
     * layer is found.
     */
    public Layer findName(OHString name) {
        if (name == null) return null;
        for (Layer layer : layers) {
            if (layer.name != null && layer.name.equals(name)) return layer;
        }
        return null;
    }

    public Layer getDefaultLayer() {
        for (Layer layer : layers) {
            if (layer.isDefault) return layer;
        }
        return null;
    }

    public Layer addLayer(String name) {
        Layer layer = new Layer(new OHString(name));
        layers.add(layer);
        // The new layer ignores nothing yet, so it collides with every layer until its entries are
        // changed.
        PhysicsLayers.invalidate();
        return layer;
    }

    /**
     * The default layer can't be removed; other layers forget the removed one.
     */
    public void removeLayer(Layer layer) {
        // Null and the default layer are ignored, so the default layer always stays in the list.
        if (layer == null || layer.isDefault) return;
        layers.remove(layer);
        // Removes the dropped layer from every remaining layer's ignore list, so no list keeps
        // pointing at a layer that is gone.
        for (Layer other : layers) other.removeIgnoreLayer(layer);
        PhysicsLayers.invalidate();
    }

    public List<InsEntry> getInspectorEntries(Context context, final SettingsInflationListener listener) {
        List<InsEntry> entries = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            final Layer layer = layers.get(i);
            // One collapsible component per layer, in list order, with the layer's own inspector
            // editor attached.
            InsComponent component = new InsComponent(OHString.toString(layer.name), true, layer.getInspectorEditor());

            if (!layer.isDefault) {
                component.entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        // A null or empty name is ignored, so a layer never ends up unnamed
                        // through this field.
                        if (variable != null && variable.str_value != null && !variable.str_value.isEmpty()) {
                            layer.setName(new OHString(variable.str_value));
                            PhysicsLayers.invalidate();
                            listener.refresh();
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", OHString.toString(layer.name));
                    }
                }, "Name", InsEntry.Type.SLString));
            }

            // Runs over every layer, including the current one, so each layer also gets a
            // "Collides with" entry for itself.
            for (int j = 0; j < layers.size(); j++) {
                final Layer other = layers.get(j);
                component.entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if (variable == null) return;
                        // True means "collides". The ignore link is removed or added on both
                        // layers, so the pair's ignore relation stays symmetric.
                        if (variable.booolean_value) {
                            layer.removeIgnoreLayer(other);
                            other.removeIgnoreLayer(layer);
                        } else {
                            layer.addIgnoreLayer(other);
                            other.addIgnoreLayer(layer);
                        }
                        PhysicsLayers.invalidate();
                    }

                    @Override
                    public Variable get() {
                        // Reads only this layer's ignore list. The result is sent as the text
                        // "true" or "false".
                        return new Variable("", !layer.contains(other) + "");
                    }
                }, "Collides with " + OHString.toString(other.name), InsEntry.Type.SLBoolean));
            }

            if (!layer.isDefault) {
                component.entries.add(EntryUtils.createButton("Remove layer", () -> {
                    removeLayer(layer);
                    listener.refresh();
                }));
            }
            entries.add(new InsEntry(component));
        }
        entries.add(EntryUtils.createButton("Add layer", () -> {
            // The name uses the count before adding. With three layers, the new one is "Layer 3",
            // which may repeat a name after a removal.
            addLayer("Layer " + layers.size());
            listener.refresh();
        }));
        return entries;
    }
}
