/*
 * Stand-in for the Fetch2 download library (com.tonyodev.fetch2 / fetch2core), which no registry
 * serves. NOT the real library: a small replacement written for this project from its callers
 * (StoreCore), with only the members the project uses. A request with a priority is started before the queued requests that have none.
 */
package com.tonyodev.fetch2;

public enum Priority {
    HIGH
}
