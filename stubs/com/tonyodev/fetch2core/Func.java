/*
 * Stand-in for the Fetch2 download library (com.tonyodev.fetch2 / fetch2core), which no registry
 * serves. NOT the real library: a small replacement written for this project from its callers
 * (StoreCore), with only the members the project uses. Callback that receives one result.
 */
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
