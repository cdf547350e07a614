/*
 * Per-element callback with index, separate for null slots, returning nothing.
 */
package com.valrerix.enginestable.Engines.Utils;

public interface Interator {
     void onObject(Object obj, int index);

     void onNull(int index);
}
