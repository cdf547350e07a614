/*
 * Stand-in for the Fetch2 download library (com.tonyodev.fetch2 / fetch2core), which no registry
 * serves. NOT the real library: a small replacement written for this project from its callers
 * (StoreCore), with only the members the project uses. The networks a request may use; ALL allows any connection.
 */
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
