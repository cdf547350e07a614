/*
 * Unchecked exception for the skeleton bone package, so callers need not declare it; every
 * constructor passes its arguments unchanged to the matching RuntimeException constructor.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone;

public class SkinJointUnpreparedException extends RuntimeException{
    public SkinJointUnpreparedException() {
    }

    public SkinJointUnpreparedException(String message) {
        super(message);
    }

    public SkinJointUnpreparedException(String message, Throwable cause) {
        super(message, cause);
    }

    public SkinJointUnpreparedException(Throwable cause) {
        super(cause);
    }

    /**
     * The two flags control whether suppressed exceptions are recorded and whether a stack trace
     * is filled in.
     */
    public SkinJointUnpreparedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
