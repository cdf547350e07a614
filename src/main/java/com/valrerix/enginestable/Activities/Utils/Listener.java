/*
 * Callback run when something closes.
 */
package com.valrerix.enginestable.Activities.Utils;

public interface Listener
{
    void onClose();
}
