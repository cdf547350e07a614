/*
 * Holds a single file path string that the constructor or setter stores and getFilePath returns
 * unchanged; the no-argument constructor leaves it null.
 */
package com.valrerix.enginestable.Engines.Engine.PFile;

public class EmbedPFile {

    public String path;

    public EmbedPFile(String path) {
        this.path = path;
    }

    public EmbedPFile() {
    }

    public String getFilePath() {
        return path;
    }

    public void setFilePath(String path) {
        this.path = path;
    }
}
