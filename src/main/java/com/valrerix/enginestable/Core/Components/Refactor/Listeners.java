/*
 * Callback pair that an Execution and the Refactor queue use to report a finished task's outcome.
 */
package com.valrerix.enginestable.Core.Components.Refactor;

public interface Listeners {
    void onSucess();
    void onError();
}
