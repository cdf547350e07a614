package com.valrerix.enginestable.Core.Components.ProjectController.Utils;

import android.content.Context;

import com.google.gson.Gson;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;

/**
 * Keeps the loaded project's version file (_EDITOR/pv.config) in memory and on disk.
 */
public class VersionController {

    public static final String FILE = "pv.config";

    private ProjectVersion projectVersion = new ProjectVersion();

    private static String folder(Context context) {
        return ProjectController.getLoadedProjectLocation(context) + "/" + Core.settingsController.editor.privateEngineFolder + "/";
    }

    /**
     * Reads the loaded project's version file (a missing or broken one gives an empty version).
     * A project last saved by a newer app version calls exitZeroEditor; otherwise the file is
     * stamped with this app's version and saved.
     */
    public void load(Context context, VersionController2Editor listener) {
        ProjectVersion version = null;
        try {
            String json = Core.classExporter.loadJsonFromRoot(folder(context), FILE, context);
            if (json != null) version = new Gson().fromJson(json, ProjectVersion.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        projectVersion = version != null ? version : new ProjectVersion();

        int appVersionCode = Core.settingsController.getAppVersionCode(context);
        if (projectVersion.editorVersionCode > appVersionCode) {
            if (listener != null) listener.exitZeroEditor();
            return;
        }
        projectVersion.editorVersionCode = appVersionCode;
        projectVersion.editorVersionName = Core.settingsController.getAppVersion(context);
        savePVFile(context);
    }

    public ProjectVersion getProjectVersion() {
        return projectVersion;
    }

    public boolean savePVFile(Context context) {
        return Core.classExporter.exportJsonToRoot(folder(context), FILE, Core.classExporter.getBuilder().toJson(projectVersion), context);
    }
}
