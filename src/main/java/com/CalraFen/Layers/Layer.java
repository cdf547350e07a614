/*
 * Holds one layer's own list of layers it ignores, the index that LayersController.apply gives it,
 * and any user object attached to it.
 */
package com.CalraFen.Layers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Layer {
    /**
     * Duplicates are allowed, and remove drops only the first match.
     */
    private final List<Layer> ignoreLayers = new ArrayList<>();
    /**
     * Stays -1 until a LayersController.apply numbers this layer.
     */
    private int index = -1;
    private Object userPointer;

    public void addIgnoreLayer(Layer layer) {
        Objects.requireNonNull(layer, "Layer can't be null");
        ignoreLayers.add(layer);
    }

    public void removeIgnoreLayer(Layer layer) {
        Objects.requireNonNull(layer, "Layer can't be null");
        ignoreLayers.remove(layer);
    }

    public int indexOf(Layer layer) {
        Objects.requireNonNull(layer, "Layer can't be null");
        return ignoreLayers.indexOf(layer);
    }

    public Layer getIgnoreAt(int index) {
        return ignoreLayers.get(index);
    }

    public int ignoreCount() {
        return ignoreLayers.size();
    }

    public void clear() {
        ignoreLayers.clear();
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException only where the caller uses
     * the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getUserPointer() {
        return (T) userPointer;
    }

    public void setUserPointer(Object userPointer) {
        this.userPointer = userPointer;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return "NewLayer";
    }
}
