/*
 * Decides whether two layers collide by turning every layer's ignore list into a symmetric boolean
 * matrix. Layers sit on a list that starts with DEFAULT_LAYER; apply numbers each layer by its
 * list position and rebuilds the matrix, and needsCollision reads the matrix through those
 * numbers. Changes to the list or to ignore lists reach needsCollision only after apply runs
 * again. dumpMatrix renders the current matrix as text.
 */
package com.CalraFen.Layers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LayersController {
    /**
     * Shared by every controller, so each controller's apply overwrites its index.
     */
    public static final Layer DEFAULT_LAYER = new Layer() {
        @Override
        public String getName() {
            return "Default";
        }
    };
    private final List<Layer> layerList = new ArrayList<>();
    private boolean[][] matrix;

    public LayersController() {
        layerList.add(DEFAULT_LAYER);
        apply();
    }

    public void addLayer(Layer layer) {
        if(layer != DEFAULT_LAYER) {
            layerList.add(layer);
            return;
        }
        throw new RuntimeException("Default layer already on list");
    }

    public void removeLayer(Layer layer) {
        Objects.requireNonNull(layer, "Layer can't be null");
        layerList.remove(layer);
    }

    /**
     * Compares by identity, so a null argument matches the first layer whose pointer is still
     * null.
     */
    public Layer findLayerWithUserPointer(Object userPointer) {
        for (int i = 0; i < layerList.size(); i++) {
            Layer layer = layerList.get(i);
            if (layer.getUserPointer() == userPointer) {
                return layer;
            }
        }
        return null;
    }

    public Layer getLayerAt(int index) {
        return layerList.get(index);
    }

    public int indexOf(Layer layer) {
        Objects.requireNonNull(layer, "Layer can't be null");
        return layerList.indexOf(layer);
    }

    /**
     * The matrix and the layers' indexes keep their old values until apply is called.
     */
    public void clear() {
        layerList.clear();
        layerList.add(DEFAULT_LAYER);
    }

    public boolean isPrepared() {
        return matrix != null;
    }

    public boolean needsCollision(Layer A, Layer B) {
        if (isPrepared()) {
            if (A == null || B == null) {
                throw new NullPointerException("A or B layers can't be null!");
            }
            // A layer that no apply has numbered still holds -1.
            if(A.getIndex() < 0) {
                throw new RuntimeException("The layer("+A.getName()+") is not present on controller");
            }
            if(B.getIndex() < 0) {
                throw new RuntimeException("The layer("+B.getName()+") is not present on controller");
            }
            // An index left from an earlier apply over a longer list fails here, e.g. a layer
            // numbered 4 after the list shrank to 3 and apply ran again.
            if (A.getIndex() >= matrix.length) {
                throw new RuntimeException("The index (" + A.getIndex() + ") on A is bigger than matrix length, is the matrix prepared?");
            }
            if (B.getIndex() >= matrix.length) {
                throw new RuntimeException("The index (" + B.getIndex() + ") on B is bigger than matrix length, is the matrix prepared?");
            }
            // The row is A and the column is B, and the result is symmetric. If layer 1 ignores
            // layer 2, then both [1][2] and [2][1] are false.
            return matrix[A.getIndex()][B.getIndex()];
        }else {
            return true;
        }
    }

    public int count() {
        return layerList.size();
    }

    public void apply() {
        // Every pair of layers collides unless one of them ignores the other
        matrix = new boolean[count()][count()];
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix.length; j++) {
                matrix[i][j] = true;
            }
        }
        for (int i = 0; i < layerList.size(); i++) {
            Layer layer = layerList.get(i);
            // The list position becomes the layer's matrix index, e.g. [Default, P, E] gives
            // Default 0, P 1 and E 2.
            layer.setIndex(i);
            for (int ii = 0; ii < layer.ignoreCount(); ii++) {
                Layer find = layer.getIgnoreAt(ii);
                int index = layerList.indexOf(find);
                // Ignored layers not on this controller's list are skipped; with P ignoring E
                // above, cells [1][2] and [2][1] become false and all others stay true.
                if (index >= 0) {
                    matrix[i][index] = false;
                    matrix[index][i] = false;
                }
            }
        }
    }

    public String dumpMatrix() {
        StringBuilder builder = new StringBuilder();
        // Width of the longest name, used to right-align row labels under a dashed header of the
        // same width.
        int longName = 0;
        for (int i = 0; i < layerList.size(); i++) {
            Layer layer = layerList.get(i);
            if (layer.getName().length() > longName) {
                longName = layer.getName().length();
            }
        }
        builder.append(makeStringWith(longName, "-")).append(">");
        for (int i = 0; i < layerList.size(); i++) {
            Layer layer = layerList.get(i);
            // Columns show only a name's first letter; Default and P give the header
            // "------->[D][P]" and the row "      P>[1][1]".
            if (!layer.getName().isEmpty()) {
                builder.append("[").append(layer.getName().charAt(0)).append("]");
            } else {
                builder.append("[%]");
            }
        }
        builder.append("\n");
        // The bound keeps both loops inside the list and the matrix when layers changed since the
        // last apply; reading [j][i] equals [i][j] because apply sets cells in pairs.
        for (int i = 0; i < Math.min(count(), matrix.length); i++) {
            if (i > 0) builder.append("\n");
            builder.append(fillName(getLayerAt(i).getName(), longName)).append(">");
            for (int j = 0; j < Math.min(count(), matrix.length); j++) {
                if (matrix[j][i]) {
                    builder.append("[1]");
                } else {
                    builder.append("[0]");
                }
            }
        }
        return builder.toString();
    }

    private String makeStringWith(int count) {
        return makeStringWith(count, " ");
    }

    private String makeStringWith(int count, String text) {
        StringBuilder build = new StringBuilder();
        for (int i = 0; i < count; i++) build.append(text);
        return build.toString();
    }

    private String fillName(String name, int width) {
        // A name longer than width gets no padding, because the loop never runs.
        return makeStringWith(width - name.length()) + name;
    }
}
