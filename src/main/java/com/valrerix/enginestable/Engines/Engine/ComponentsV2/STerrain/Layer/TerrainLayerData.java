/*
 * Stores one paint layer's per-cell intensity values in a square Table tied to a GUID. Writes made
 * before the Table exists are queued, and update(size) creates or resizes the Table and then
 * replays those writes. Reads and writes outside the current resolution are ignored.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.util.ArrayList;
import java.util.List;

public class TerrainLayerData {
    // Writes made before the map exists; applied on the next update
    private final List<PendingSet> pendingSetList = new ArrayList<>();
    private OHString guid;
    private Table map;

    public TerrainLayerData(OHString guid) {
        this.guid = guid.clone();
    }

    public TerrainLayerData(String OHString) {
        this.guid = new OHString(OHString);
    }

    public TerrainLayerData(String guid, Table map) {
        this.guid = new OHString(guid);
        this.map = map;
    }

    private static class PendingSet {
        int x, y;
        float value;

        public PendingSet(int x, int y, float value) {
            this.x = x;
            this.y = y;
            this.value = value;
        }
    }

    /**
     * Returns true when the Table was created or resized, or when queued writes were applied. For
     * example, with a resolution of 128 and size 256, it resizes and returns true even with an
     * empty queue.
     */
    public boolean update(int size) {
        boolean oupet = false;
        if (map == null || map.getResolution() != size) {
            map = Table.updateSize(map, size);
            oupet = true;
        }
        synchronized (pendingSetList) {
            if (!pendingSetList.isEmpty() && map != null) {
                for (int i = 0; i < pendingSetList.size(); i++) {
                    final PendingSet ps = pendingSetList.get(i);
                    // A queued write whose x or y is not below the new resolution is discarded.
                    if (map.getResolution() > ps.x && map.getResolution() > ps.y) {
                        map.setHeight(ps.x, ps.y, ps.value);
                    }
                }
                // Clearing the queue inside the same lock stops a write added during replay from
                // being lost.
                pendingSetList.clear();
                oupet = true;
            }
        }
        return oupet;
    }

    public OHString getGuid() {
        return guid;
    }

    /**
     * Comparison ignores case.
     */
    public boolean compareGUID(OHString compare) {
        return guid.equalsIgnoreCase(compare);
    }

    /**
     * Returns 0 before the first update or when the cell is outside the resolution.
     */
    public float getIntensity(int x, int y) {
        if (map == null || map.getResolution() <= x || map.getResolution() <= y) return 0;
        return map.getHeightQuick(x, y);
    }

    /**
     * A write outside the resolution is silently dropped. With no Table yet, the write is queued.
     */
    public void setIntensity(int x, int y, float value) {
        if (map != null) {
            if (map.getResolution() > x && map.getResolution() > y) map.setHeightQuick(x, y, value);
        } else {
            synchronized (pendingSetList) {
                pendingSetList.add(new PendingSet(x, y, value));
            }
        }
    }

    public boolean isPreparedToPaint() {
        return map != null;
    }

    public void destroy() {
        if(map != null)map.destroy();
    }

    /**
     * Null until update has created the Table.
     */
    public NativeFloatBuffer getBuffer() {
        return map != null ? map.getBuffer() : null;
    }
}
