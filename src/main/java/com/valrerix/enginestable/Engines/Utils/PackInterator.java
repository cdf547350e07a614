/*
 * Per-entry callback for key-value pairs with index, plus null slots.
 */
package com.valrerix.enginestable.Engines.Utils;

public interface PackInterator {
     void onObject(Object key, Object value, int index);

     void onNull(int index);
}
