/*
 * Callback interface with a single no-argument onFinish method for implementers.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

public interface StoreListener {
    void onFinish();
}
