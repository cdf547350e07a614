/*
 * Holds the loaded project's app build settings as one object and reads or writes it as a single
 * JSON file through Core.classExporter. load returns null when nothing is stored, so callers build
 * their own defaults, while save writes every field back at once. Nested Orientations keeps the
 * two screen orientation switches.
 */
package com.valrerix.enginestable.Activities.Editor.BuildAPKActivity;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;

/**
 * The loaded project's app build settings (package, names, versions, format, keystore, server,
 * orientations, first world), kept in _EDITOR/APP/Settings/build.config beside the app icon.
 */
public class BuildConfigs {
    /**
     * Name of the settings file inside the folder built by folder().
     */
    private static final String FILE = "build.config";

    @Expose
    public String companyName = "";
    @Expose
    public String appNameP = "";
    @Expose
    public String appName = "";
    @Expose
    public String versionCode = "1";
    @Expose
    public String versionName = "1.0";
    // 0 = APK, 1 = AAB, 2 = signed AAB
    @Expose
    public int buildType = 0;
    @Expose
    public String keyStorePath = "";
    @Expose
    public String keystorePassowrd = "";
    @Expose
    public String keystoreAlias = "";
    @Expose
    public String keystoreAliasPassword = "";
    // 0 = basic server, 1 = express server
    @Expose
    public int exportServer = 0;
    @Expose
    public String worldZero = "";
    @Expose
    public String projectName = "";
    @Expose
    private Orientations orientations = new Orientations();

    /**
     * Parsing a stored file can leave this field null, so a fresh Orientations with both
     * orientations on is put in place before it is handed out.
     */
    public Orientations getOrientations() {
        if (orientations == null) orientations = new Orientations();
        return orientations;
    }

    // com.<company>.<app>, the app's package name
    public String getPackageName() {
        // Joins the two fields as they are, e.g. companyName "acme" and appNameP "game" give
        // "com.acme.game".
        return "com." + companyName + "." + appNameP;
    }

    private static String folder(Context context) {
        // Example: a project at /p with private folder "_EDITOR" gives "/p/_EDITOR/APP/Settings".
        return ProjectController.getLoadedProjectLocation(context) + "/" + Core.settingsController.editor.privateEngineFolder + "/APP/Settings";
    }

    // The stored settings, or null when the project has none yet
    public static BuildConfigs load(Context context) {
        String json = Core.classExporter.loadJsonFromRoot(folder(context), FILE, context);
        // A missing or empty file means no settings yet, and the caller gets null rather than a
        // defaulted object.
        if (json == null || json.isEmpty()) return null;
        return Core.classExporter.getBuilder().fromJson(json, BuildConfigs.class);
    }

    public static void save(BuildConfigs configs, Context context) {
        // Uses the same builder as load, so a saved object reads back with the same field mapping.
        Core.classExporter.exportJsonToRoot(folder(context), FILE, Core.classExporter.getBuilder().toJson(configs), context);
    }

    /**
     * Both orientations start enabled, so a new project allows portrait and landscape.
     */
    public static class Orientations {
        @Expose
        private boolean portrait = true;
        @Expose
        private boolean landscape = true;

        public boolean isPortrait() {
            return portrait;
        }

        public void setPortrait(boolean portrait) {
            this.portrait = portrait;
        }

        public boolean isLandscape() {
            return landscape;
        }

        public void setLandscape(boolean landscape) {
            this.landscape = landscape;
        }
    }
}
