/*
 * Unchecked exception for a navigation build that exceeds its tile limit; NavData.regenerate lets
 * it past its catch-all, and WorldNavMesh shows it to the user as a toast.
 */
package com.valrerix.enginestable.Engines.Engine.NavMesh;

public class TilesLimitReachedException extends RuntimeException {
    public TilesLimitReachedException() {
    }

    public TilesLimitReachedException(String message) {
        super(message);
    }

    public TilesLimitReachedException(String message, Throwable cause) {
        super(message, cause);
    }

    public TilesLimitReachedException(Throwable cause) {
        super(cause);
    }

    public TilesLimitReachedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
