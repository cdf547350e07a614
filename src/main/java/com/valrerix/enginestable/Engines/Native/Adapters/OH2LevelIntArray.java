/*
 * Views a flat int store as a countX by countY grid in which column x holds countY consecutive
 * slots, so (x, y) maps to x * countY + y.
 */
package com.valrerix.enginestable.Engines.Native.Adapters;

public class OH2LevelIntArray extends OHIntDataBase {
    private int countX;
    private int countY;

    public OH2LevelIntArray(int countX, int countY) {
        this(countX, countY, false);
    }

    /**
     * withZeros writes countX * countY zeros through put; the two-argument constructor passes
     * false.
     */
    public OH2LevelIntArray(int countX, int countY, boolean withZeros) {
        super(countY * countX);
        this.countX = countX;
        this.countY = countY;

        if (withZeros) {
            for (int x = 0; x < super.capacity(); x++) {
                super.put(0);
            }
        }
    }

    public int get(int x, int y) {
        return super.get(determineIndex(x, y));
    }

    public void set(int x, int y, int value) {
        super.set(determineIndex(x, y), value);
    }

    /**
     * Any negative or out-of-range coordinate throws IndexOutOfBoundsException before the store is
     * read.
     */
    private int determineIndex(int x, int y) {
        if (x < 0 || y < 0)
            throw new IndexOutOfBoundsException();

        if (x < countX && y < countY) { //Formula: (x * HEIGHT) + y
            return x * countY + y;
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
