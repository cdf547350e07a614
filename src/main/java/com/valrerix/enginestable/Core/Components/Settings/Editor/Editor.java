package com.valrerix.enginestable.Core.Components.Settings.Editor;

import android.content.Context;

import java.io.File;

/**
 * Editor settings: how often the inspector refreshes its values, the name of the folder each
 * project keeps for the editor, and where projects, backups, settings and exported packages live
 * (folders under the app's files directory, created on first use).
 */
public class Editor {

    /**
     * Milliseconds between two refreshes of an inspector entry.
     */
    public int inspectorRefreshRate = 250;
    public String privateEngineFolder = "_EDITOR";

    public static final String PROJECTS_FOLDER = "Projects";
    public static final String BACKUPS_FOLDER = "Backups";
    public static final String SETTINGS_FOLDER = "Settings";
    public static final String EXPORTED_PACKAGES_FOLDER = "ExportedPackages";

    public String getProjectsDirectory(Context context) {
        return folder(context, PROJECTS_FOLDER);
    }

    public String getBackupsDirectory(Context context) {
        return folder(context, BACKUPS_FOLDER);
    }

    public String getSettingsDirectory(Context context) {
        return folder(context, SETTINGS_FOLDER);
    }

    public String getExportedPackagesDirectory(Context context) {
        return folder(context, EXPORTED_PACKAGES_FOLDER);
    }

    private static String folder(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
