package com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils;

import android.util.Log;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps each project file that goes into a build to the name it gets there, so components can rewrite
 * their file references (reloadFilesPaths) and the builder can tell which files are used.
 */
public class BuildDictionary implements Serializable {

    @Expose
    private final List<BuildDicFile> files = new ArrayList<>();

    public BuildDicFile addFile(String orig, String newName) {
        BuildDicFile file = new BuildDicFile(orig, newName);
        files.add(file);
        return file;
    }

    /**
     * The entry of an original path, counted as one more usage; null when the path is null, empty or
     * not in the build.
     */
    public BuildDicFile findFile(String orig) {
        if (orig == null || orig.isEmpty()) return null;
        for (BuildDicFile file : files) {
            if (orig.equals(file.getOrig())) {
                file.addUsage();
                return file;
            }
        }
        return null;
    }

    public List<BuildDicFile> getFiles() {
        return files;
    }

    public void log(String message) {
        Log.d("BuildDictionary", message);
    }
}
