/*
 * Holds a list of file path strings, empty by default.
 */
package com.valrerix.enginestable.Engines.Utils;

import java.util.LinkedList;
import java.util.List;

public class FilesDependency {
    public List<String> files = new LinkedList<>();

    public FilesDependency() {
    }

    public FilesDependency(List<String> files) {
        // Stores the caller's list reference, so later changes to that list show here.
        this.files = files;
    }
}
