package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils;

import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;

/**
 * Square grid of floats (resolution x resolution) in a native buffer, indexed x + y * resolution.
 * The height map holds heights as fractions of the terrain's max height (0..1); layer data holds
 * paint intensities (0..1) in the same way.
 */
public class Table {
    private final int resolution;
    private NativeFloatBuffer buffer;

    public Table(int resolution) {
        this.resolution = resolution;
        this.buffer = new NativeFloatBuffer(resolution * resolution);
    }

    /**
     * Returns a table of the given resolution holding the old values. Cells are sampled by their
     * relative position, so a resized table keeps the same shape. A null old table gives a new
     * table of zeros; the old table is destroyed when a new one replaces it.
     */
    public static Table updateSize(Table old, int resolution) {
        if (old != null && old.resolution == resolution) return old;
        Table table = new Table(resolution);
        if (old != null && old.buffer != null && old.resolution > 0) {
            float scale = resolution > 1 ? (float) (old.resolution - 1) / (float) (resolution - 1) : 0;
            for (int y = 0; y < resolution; y++) {
                for (int x = 0; x < resolution; x++) {
                    table.setHeightQuick(x, y, old.getHeightBilinear(x * scale, y * scale));
                }
            }
            old.destroy();
        }
        return table;
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * No bounds check: x and y must lie inside the table.
     */
    public float getHeightQuick(int x, int y) {
        return buffer.get(x + y * resolution);
    }

    public void setHeightQuick(int x, int y, float value) {
        buffer.set(x + y * resolution, value);
    }

    /**
     * Indices outside the table are clamped to its border.
     */
    public float getHeight(int x, int y) {
        return getHeightQuick(clamp(x), clamp(y));
    }

    /**
     * Writes outside the table are ignored.
     */
    public void setHeight(int x, int y, float value) {
        if (x < 0 || y < 0 || x >= resolution || y >= resolution) return;
        setHeightQuick(x, y, value);
    }

    /**
     * Interpolated read at a fractional cell position, clamped to the table.
     */
    public float getHeightBilinear(float x, float y) {
        int x0 = clamp((int) Math.floor(x));
        int y0 = clamp((int) Math.floor(y));
        int x1 = clamp(x0 + 1);
        int y1 = clamp(y0 + 1);
        float fx = Math.max(0, Math.min(1, x - x0));
        float fy = Math.max(0, Math.min(1, y - y0));
        float a = getHeightQuick(x0, y0) + (getHeightQuick(x1, y0) - getHeightQuick(x0, y0)) * fx;
        float b = getHeightQuick(x0, y1) + (getHeightQuick(x1, y1) - getHeightQuick(x0, y1)) * fx;
        return a + (b - a) * fy;
    }

    public NativeFloatBuffer getBuffer() {
        return buffer;
    }

    public void destroy() {
        if (buffer != null) {
            buffer.destroy();
        }
    }

    private int clamp(int i) {
        if (i < 0) return 0;
        if (i >= resolution) return resolution - 1;
        return i;
    }
}
