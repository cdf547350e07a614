/*
 * Stand-in for the Fetch2 download library (com.tonyodev.fetch2 / fetch2core), which no registry
 * serves. NOT the real library: a small replacement written for this project from its callers
 * (StoreCore), with only the members the project uses. Why a request failed.
 */
package com.tonyodev.fetch2;

public enum Error {
    /** The same request (same URL and file) is already queued or running. */
    REQUEST_ALREADY_EXISTS,
    /** The target file or its folder could not be created or written. */
    FILE_NOT_CREATED,
    /** The server answered with a status outside 2xx. */
    HTTP_ERROR,
    /** The connection failed or broke while reading. */
    CONNECTION_ERROR
}
