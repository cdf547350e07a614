/*
 * Views a flat float store as a countX by countY by countZ grid, with z varying fastest, then y,
 * then x. Every access is range checked.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

public class OH3LevelFloatArray extends OHFloatDataBase {
    private int countX;
    private int countY;
    private int countZ;

    public OH3LevelFloatArray(int countX, int countY, int countZ) {
        this(countX, countY, countZ, false);
    }

    /**
     * withZeros writes countX * countY * countZ zeros through put; the three-argument constructor
     * passes false.
     */
    public OH3LevelFloatArray(int countX, int countY, int countZ, boolean withZeros) {
        super(countZ * countY * countX);
        this.countX = countX;
        this.countY = countY;
        this.countZ = countZ;

        if (withZeros) {
            for (int x = 0; x < super.capacity(); x++) {
                super.put(0.0F);
            }
        }
    }

    public float get(int x, int y, int z) {
        return super.get(determineIndex(x, y, z));
    }

    public void set(int x, int y, int z, float value) {
        super.set(determineIndex(x, y, z), value);
    }

    private int determineIndex(int x, int y, int z) {
        if (x < 0 || y < 0 || z < 0)
            throw new IndexOutOfBoundsException();

        if (x < countX && y < countY && z < countZ) { //Formula: (x * DEPTH * HEIGHT) + (y * HEIGHT) + z
            // For a 2 by 3 by 4 grid, (1, 2, 3) maps to 12 + 8 + 3 = 23, the last of 24 slots.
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
}
