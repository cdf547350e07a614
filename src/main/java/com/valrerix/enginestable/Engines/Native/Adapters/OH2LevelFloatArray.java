/*
 * Views a flat float store as a countX by countY grid, mapping (x, y) to x * countY + y. The
 * checked accessors reject coordinates outside the grid; the Quick ones do not.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

public class OH2LevelFloatArray extends OHFloatDataBase {
    private int countX;
    private int countY;

    public OH2LevelFloatArray(int countX, int countY) {
        this(countX, countY, false);
    }

    /**
     * Capacity is countX * countY, and withZeros writes that many zeros through put.
     */
    public OH2LevelFloatArray(int countX, int countY, boolean withZeros) {
        super(countY * countX);
        this.countX = countX;
        this.countY = countY;

        if (withZeros) {
            for (int x = 0; x < super.capacity(); x++) {
                super.put(0.0F);
            }
        }
    }

    public float get(int x, int y) {
        return super.get(determineIndex(x, y));
    }

    public float getQuick(int x, int y) {
        return super.get(determineIndexQuick(x, y));
    }

    public void set(int x, int y, float value) {
        super.set(determineIndex(x, y), value);
    }

    public void setQuick(int x, int y, float value) {
        super.set(determineIndexQuick(x, y), value);
    }

    private int determineIndex(int x, int y) {
        if (x < 0 || y < 0)
            throw new IndexOutOfBoundsException();

        // With countX 3 and countY 4, (2, 1) maps to 9 of slots 0 to 11.
        if (x < countX && y < countY) { //Formula: (x * HEIGHT) + y
            return x * countY + y;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * No range checks here: with countY 4, (0, 5) gives 5, the same slot as (1, 1).
     */
    private int determineIndexQuick(int x, int y) {
        return x * countY + y;
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }
}
