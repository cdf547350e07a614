package com.valrerix.enginestable.Activities.Main.Activities;

/**
 * Interface definition for a callback to be invoked when a back pressed.
 */
public interface ActivityBackPressedListener {
    /**
     * Called on a back press; the boolean result goes back to whoever dispatched it.
     */
    boolean onBackPressed();
}
