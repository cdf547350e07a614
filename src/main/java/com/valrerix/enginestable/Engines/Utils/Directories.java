/*
 * Resolves the directory for internal files.
 */
package com.valrerix.enginestable.Engines.Utils;

import android.content.Context;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Utils.Folders;

import java.io.File;

public class Directories {

    public static String internal() {
        return internal(Main.getContext());
    }

    public static String internal(Context context) {
        if (!ProjectController.getLoadedProjectName().equals("@compiled@")) {
            String path = ProjectController.getLoadedProjectLocation(context) + "/internal/";
            File pathFile = new File(path);

            if (!pathFile.exists()) {
                // mkdir creates only the last path level, and its result is not checked.
                pathFile.mkdir();
            }

            return ProjectController.getLoadedProjectLocation(context) + "/internal/";
        } else {
            String path = Folders.getExternalStorageFolder(context) + "/";
            // Replaces every doubled slash, so "/sdcard/x/" plus "/" becomes "/sdcard/x/".
            if (path.contains("//")) return path.replace("//", "/");
            return path;
        }
    }
}
