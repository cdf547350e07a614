/*
 * Builds the path to a project's 512x icon PNG. It joins a project root, the engine's private
 * folder from the editor settings, and the fixed APP/Settings/Icon/512x.png suffix. One overload
 * uses the currently loaded project and the other looks a project up by name. Neither checks that
 * the file exists.
 */
package com.valrerix.enginestable.Activities.Home.Fragments.Projects;

import android.content.Context;

import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;

public class ProjectAdapterUtils {

    public static String getAppIconLocation(Context context) {
        return ProjectController.getLoadedProjectLocation(context) + "/" +
                Core.settingsController.editor.privateEngineFolder + "/APP/Settings/Icon/512x.png";
    }

    public static String getAppIconLocation(String projectName, Context context) {
        return ProjectController.getProjectLocation(projectName, context) + "/" +
                Core.settingsController.editor.privateEngineFolder + "/APP/Settings/Icon/512x.png";
    }
}
