/*
 * Wraps a path that is relative to the loaded project and resolves it to a full path.
 */
package com.valrerix.enginestable.Engines.Utils;

import android.content.Context;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;

import java.io.File;

public class PFile {

    private String filePath;

    public PFile() {
    }

    public PFile(String filePath) {
        this.filePath = filePath;
    }

    public PFile(String filePath, boolean oldCode) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAbsolutePath() {
        Context context = Main.getContext();
        if (!ProjectController.getLoadedProjectName().equals("@compiled@")) {
            File pathFile = new File(ProjectController.getLoadedProjectLocation(context) + "/");
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }

            return ProjectController.getLoadedProjectLocation(context) + "/" + getFilePath();
        } else {
            return getFilePath();
        }
    }

    @Override
    public String toString() {
        // Returns the raw relative path, which is null after the empty constructor until it is
        // set.
        return getFilePath();
    }
}
