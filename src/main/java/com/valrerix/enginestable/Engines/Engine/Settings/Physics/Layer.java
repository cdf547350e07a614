/*
 * Describes one physics layer in game settings: a random GUID, a name, a default flag, the GUIDs
 * of layers it ignores, and an inspector editor. The ignore list stores GUIDs and compares them
 * ignoring case. Adding a GUID that is already there does nothing, and removing an absent one does
 * nothing. The engine-side layer and the runtime wrapper sit in fields not marked @Expose; the
 * first is set through setPhysicsLayer and the second is made on the first toJAVARuntime call.
 */
package com.valrerix.enginestable.Engines.Engine.Settings.Physics;

import JAVARuntime.PhysicsLayer;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Layer {

    /**
     * Made once per instance and final; references and ignore lists point at this layer through
     * this value.
     */
    @Expose
    public final OHString guid = new OHString(StringUtils.randomUUID());
    @Expose
    public OHString name;
    @Expose
    public boolean isDefault;
    /**
     * Holds GUIDs, not names, so renaming a layer keeps its ignore links.
     */
    @Expose
    public final List<OHString> ignoreLayers = new ArrayList<>();

    @Expose
    private final InspectorEditor inspectorEditor = new InspectorEditor();

    /**
     * Stays null until setPhysicsLayer is called.
     */
    private com.CalraFen.Layers.Layer physicsLayer;

    @Deprecated
    public Layer() {
    }

    public Layer(OHString name) {
        this.name = name;
    }

    public Layer(OHString name, boolean isDefault) {
        this.name = name;
        this.isDefault = isDefault;
    }

    public void addIgnoreLayer(Layer layer) {
        if (!contains(layer)) ignoreLayers.add(layer.guid);
    }

    public void addIgnoreLayer(OHString layer_guid) {
        if (!contains(layer_guid)) ignoreLayers.add(layer_guid);
    }

    public void removeIgnoreLayer(Layer layer) {
        int index = indexOf(layer);
        if (index >= 0) ignoreLayers.remove(index);
    }

    public void removeIgnoreLayer(OHString layer_guid) {
        int index = indexOf(layer_guid);
        if (index >= 0) ignoreLayers.remove(index);
    }

    public int indexOf(Layer layer) {
        return indexOf(layer.guid);
    }

    /**
     * A linear, case-insensitive scan; -1 means the GUID is not in the list, which the remove
     * methods check before removing.
     */
    public int indexOf(OHString layer_guid) {

        for (int i = 0; i < ignoreLayers.size(); i++) {
            if (ignoreLayers.get(i).equalsIgnoreCase(layer_guid)) {
                return i;
            }
        }

        return -1;
    }

    public boolean contains(Layer layer) {
        return contains(layer.guid);
    }

    public boolean contains(OHString layer_guid) {

        for (int i = 0; i < ignoreLayers.size(); i++) {
            if (ignoreLayers.get(i).equalsIgnoreCase(layer_guid)) {
                return true;
            }
        }

        return false;
    }

    public OHString getIgnoreAt(int index) {
        return ignoreLayers.get(index);
    }

    public int ignoreCount() {
        return ignoreLayers.size();
    }

    public com.CalraFen.Layers.Layer getPhysicsLayer() {
        return physicsLayer;
    }

    public void setPhysicsLayer(com.CalraFen.Layers.Layer physicsLayer) {
        this.physicsLayer = physicsLayer;
    }

    public InspectorEditor getInspectorEditor() {
        return inspectorEditor;
    }

    public OHString getName() {
        return name;
    }

    public void setName(OHString name) {
        this.name = name;
    }

    public void dumpIgnore() {
        for (int i = 0; i < ignoreLayers.size(); i++) {
            System.out.println(ignoreLayers.get(i).toString());
        }
    }

    /**
     * Cached so repeated toJAVARuntime calls return the same wrapper.
     */
    PhysicsLayer run;

    public PhysicsLayer toJAVARuntime() {

        if (run == null) {
            run = new PhysicsLayer(this);
        }

        return run;
    }
}
