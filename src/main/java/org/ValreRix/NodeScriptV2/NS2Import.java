package org.ValreRix.NodeScriptV2;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class NS2Import implements Serializable {

    @Expose
    private String[] path;

    public NS2Import(String path) {
        fromString(path);
    }

    public void fromString(String path) {
        // The regex escape makes the split happen on a literal dot, so "a.b" becomes {"a", "b"}.
        this.path = path.split("\\.");
    }

    public String toFolderPath() {
        String s = "";
        for (int i = 0; i < path.length; i++) {
            if (i >= 1) s += "/";
            s += path[i];
        }

        return s;
    }

    public String toImport() {
        String s = "";
        for (int i = 0; i < path.length; i++) {
            if (i >= 1) s += ".";
            s += path[i];
        }

        return s;
    }

    public String toDisplayPath() {
        String s = "";
        for (int i = 0; i < path.length; i++) {
            if (i >= 1) s += ".";
            s += path[i];
        }

        return s;
    }

    public String toClassReference() {
        String s = "";

        for (int i = 0; i < path.length; i++) {
            // Wildcard segments are dropped, so the class reference names only the package.
            if (!path[i].equals("*")) {
                if (i >= 1) s += ".";
                s += path[i];
            }
        }

        return s;
    }

    public String[] getPath() {
        return path;
    }
}
