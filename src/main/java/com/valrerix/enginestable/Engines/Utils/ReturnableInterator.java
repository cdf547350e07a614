/*
 * Per-element callback with index that returns an Object for each element or null slot.
 */
package com.valrerix.enginestable.Engines.Utils;

public interface ReturnableInterator {
     Object onObject(Object obj, int index);

     Object onNull(int index);
}
