/*
 * Returns the Result that owns a chained Result, looked up on demand.
 */
package org.ValreRix.NodeScriptV2;

public interface ParentConnection {
    Result get();
}
