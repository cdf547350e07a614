package com.valrerix.enginestable.Engines.Engine.Vertex.Data;

/**
 * Thrown while reading a file that is not a vertex data file, or is corrupted.
 */
public class UnsupportedFileException extends RuntimeException {
    public UnsupportedFileException(String message) {
        super(message);
    }
}
