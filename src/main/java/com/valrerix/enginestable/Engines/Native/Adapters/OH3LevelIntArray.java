/*
 * Views a flat int store as a countX by countY by countZ grid, with z varying fastest and every
 * access range checked. It also caches the wrapper object that toJAVARuntime returns.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

public class OH3LevelIntArray extends OHIntDataBase {
    private int countX;
    private int countY;
    private int countZ;

    /**
     * Unlike the other grid classes here, the short constructor zero-fills by default.
     */
    public OH3LevelIntArray(int countX, int countY, int countZ) {
        this(countX, countY, countZ, true);
    }

    public OH3LevelIntArray(int countX, int countY, int countZ, boolean withZeros) {
        super(countZ * countY * countX);
        this.countX = countX;
        this.countY = countY;
        this.countZ = countZ;

        if (withZeros) {
            super.fill(0);
        }
    }

    public int get(int x, int y, int z) {
        return super.get(determineIndex(x, y, z));
    }

    public void set(int x, int y, int z, int value) {
        super.set(determineIndex(x, y, z), value);
    }

    private int determineIndex(int x, int y, int z) {
        if (x < 0 || y < 0 || z < 0)
            throw new IndexOutOfBoundsException();

        if (x < countX && y < countY && z < countZ) { //Formula: (x * DEPTH * HEIGHT) + (y * HEIGHT) + z
            // In a 2 by 3 by 4 grid, (0, 1, 0) maps to 4, one full z run past the start.
            return ((x * countY) * countZ) + (y * countZ) + z;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public int getCountZ() {
        return countZ;
    }

    /**
     * Used as a cache to quickly return the runtime object
     */
    JAVARuntime.OH3LevelIntArray run;

    /**
     * Replaces the cached wrapper, so later toJAVARuntime calls return it; null makes the next
     * call build a new one.
     */
    public void setRuntime(JAVARuntime.OH3LevelIntArray runtime){
        this.run = runtime;
    }

    @Override
    public JAVARuntime.OH3LevelIntArray toJAVARuntime() {
        // Builds the wrapper once and returns the same object after that.
        if (run == null)
            run = new JAVARuntime.OH3LevelIntArray(this);
        return run;
    }
}
