/*
 * Per-element callback with index, split into non-null and null cases; each returns a boolean.
 */
package com.valrerix.enginestable.Engines.Utils;

public interface BreakableInterator {
    boolean onObject(Object obj, int index);

    boolean onNull(int index);
}
