/*
 * Lets a setting point at a physics layer by storing only the layer's GUID, and shows that choice
 * in the inspector as a dropdown. The dropdown lists the built-in default layer first, then every
 * non-default layer from the physics settings. Picking an entry either clears the GUID or copies
 * in the chosen layer's GUID, then tells the listener. getLayer turns the GUID back into a Layer
 * and caches it until the GUID changes. getPhysicsLayer gives the engine layer, or the built-in
 * default when nothing resolves.
 */
package com.valrerix.enginestable.Engines.Engine.Settings.Physics;

import android.content.Context;

import com.CalraFen.Layers.LayersController;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.List;

public class ExposableLayerReference {
    /**
     * Only the GUID is marked for serialization; the resolved layer is rebuilt from it when
     * needed.
     */
    @Expose
    public OHString layerGUID;

    private Layer layer;

    public ExposableLayerReference() {
    }

    public ExposableLayerReference(OHString layerGUID) {
        this.layerGUID = layerGUID;
    }

    public InsEntry getInspectorEntries(String label, final Context context, final OnExposableLayerListener layerListener) {
        // Slot 0 is the built-in default layer; settings layers flagged isDefault are skipped so
        // it isn't listed twice. For settings layers Default, Enemy and Player, the list is
        // default name, Enemy, Player, and index 2 picks Player.
        final List<String> types = new ArrayList<>();
        types.add(LayersController.DEFAULT_LAYER.getName());

        // The shown selection stays on the default name when no layer resolves.
        String currentName = LayersController.DEFAULT_LAYER.getName();
        int layersCount = Engine.getGameSettings(context).getPhysicsSettings().layersCount();
        for (int i = 0; i < layersCount; i++) {
            Layer layer = Engine.getGameSettings(context).getPhysicsSettings().layerAt(i);
            if (!layer.isDefault) {
                types.add(layer.getName().toString());
            }
        }

        Layer layer = getLayer(context);

        if (layer != null) {
            currentName = layer.getName().toString();
        }

        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v == null) return;
                int index = v.int_value;

                // Index 0 is the default layer entry
                if (index == 0) {
                    // Clearing the GUID makes getLayer return null, so getPhysicsLayer falls back
                    // to the built-in default.
                    layerGUID = null;
                    if (layerListener != null) layerListener.onChanged(null);
                } else {
                    // Created only here because choosing index 0 sets it to null; the chosen GUID
                    // is copied into this object, not swapped for the layer's own instance.
                    if (layerGUID == null) layerGUID = new OHString();
                    String type = types.get(index);

                    // The entry is matched back to a layer by its display name, and the result is
                    // cached in the layer field.
                    ExposableLayerReference.this.layer = Engine.getGameSettings(context).getPhysicsSettings().findName(new OHString(type));


                    layerGUID.set(ExposableLayerReference.this.layer.guid);
                    if (layerListener != null) layerListener.onChanged(ExposableLayerReference.this.layer);
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, currentName, types, InsEntry.Type.SLDropdown, label);
    }

    public com.CalraFen.Layers.Layer getPhysicsLayer() {
        // Starting from the built-in default means callers still get a layer when the reference is
        // unset or its GUID matches nothing.
        com.CalraFen.Layers.Layer physicsLayer = LayersController.DEFAULT_LAYER;

        Layer obj = getLayer();

        if (obj != null) {
            physicsLayer = obj.getPhysicsLayer();
        }

        return physicsLayer;
    }

    public Layer getLayer() {
        return getLayer(Main.getContext());
    }

    public Layer getLayer(Context context) {
        // The cache is dropped when layerGUID (a public field) no longer matches the cached
        // layer's GUID, ignoring case; a null or empty GUID leaves the result null.
        if (layer != null) {
            if (!layer.guid.equalsIgnoreCase(layerGUID)) {
                layer = null;
            }
        }

        if (layer == null) {
            if (layerGUID != null && !layerGUID.isEmpty()) {
                layer = Engine.getGameSettings(context).getPhysicsSettings().findGUID(layerGUID);
            }
        }

        return layer;
    }
}
