/*
 * A callback contract with one method, onDestroy, which takes and returns nothing.
 */
package com.valrerix.enginestable.Engines.Native;

public interface FinalizerInterface {
    void onDestroy();
}
