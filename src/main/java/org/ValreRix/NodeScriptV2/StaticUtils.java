/*
 * Holds the SentenceLocation enum, with values OnTrue, OnFalse and NotFound.
 */
package org.ValreRix.NodeScriptV2;

public class StaticUtils {
    public enum SentenceLocation {
        OnTrue, OnFalse, NotFound
    }
}
