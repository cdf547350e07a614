/*
 * Holds the loaded project's name in static state that every static method reads, and lists the
 * projects and their files. openProject creates the folder and sets the name, then tells every
 * listener. It then loads the version file, which reads the new location and can clear the name
 * again when a newer app saved the project. Only if the name survives does it find and load the
 * first world. The listing methods read the projects directory or a project folder.
 * getFilesInsideFolder builds a recursive tree that is sorted and filtered by PFOptions.
 */
package com.valrerix.enginestable.Core.Components.ProjectController;

import android.content.Context;

import com.valrerix.enginestable.Activities.Home.ProjectFolder;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ClassExporter.ClassExporter;
import com.valrerix.enginestable.Core.Components.ProjectController.Utils.VersionController;
import com.valrerix.enginestable.Core.Components.ProjectController.Utils.VersionController2Editor;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.Project.FileUtils;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;
import com.valrerix.enginestable.Utils.ProjectFile.PFileSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * The projects in the app's projects folder and the one that is loaded. Each project is a folder
 * named after it; a project built into an app ("@compiled@") lives in the app's assets.
 */
public class ProjectController {

    /**
     * When the loaded name equals this marker, getLoadedProjectLocation returns
     * ClassExporter.ASSET_PREFIX and not a folder under the projects directory.
     */
    public static final String COMPILED_PROJECT = "@compiled@";
    public static final String DEFAULT_WORLD_FOLDER = "/Files/Worlds/";
    public static final String DEFAULT_WORLD_NAME = "World";

    /**
     * The empty string means no project is loaded, and setLoadedProjectName turns null into it, so
     * this field is never null.
     */
    private static String loadedProjectName = "";
    /**
     * The list is synchronized for add and remove, and notifySwap takes the same lock while it
     * copies the list.
     */
    private static final List<PublicCallbacks> listeners = Collections.synchronizedList(new ArrayList<PublicCallbacks>());
    /**
     * One instance serves every project, and its in-memory version is replaced on each
     * openProject.
     */
    private static final VersionController versionController = new VersionController();

    // Loaded project

    public static String getLoadedProjectName() {
        return loadedProjectName;
    }

    public static void setLoadedProjectName(String name) {
        loadedProjectName = name != null ? name : "";
    }

    public static boolean isProjectLoaded() {
        return !loadedProjectName.isEmpty();
    }

    public static String getLoadedProjectLocation() {
        return getLoadedProjectLocation(Main.getContext());
    }

    public static String getLoadedProjectLocation(Context context) {
        if (COMPILED_PROJECT.equals(loadedProjectName)) {
            return ClassExporter.ASSET_PREFIX;
        }
        return getProjectLocation(loadedProjectName, context);
    }

    public static String getProjectLocation(String projectName, Context context) {
        // projectName is not checked. An empty name resolves to the projects directory itself,
        // with a trailing slash.
        return Core.settingsController.editor.getProjectsDirectory(context) + "/" + projectName;
    }

    public static VersionController getVersionController() {
        return versionController;
    }

    /**
     * Registered callbacks hear of every project swap (caches of the old project are dropped
     * there).
     */
    public static void addListener(PublicCallbacks callbacks) {
        if (callbacks != null) listeners.add(callbacks);
    }

    public static void removeListener(PublicCallbacks callbacks) {
        listeners.remove(callbacks);
    }

    /**
     * The callbacks run on a snapshot taken under the lock. A callback can therefore add or remove
     * listeners without a ConcurrentModificationException, and the lock is not held while
     * callbacks run.
     */
    private static void notifySwap() {
        PublicCallbacks[] copy;
        synchronized (listeners) {
            copy = listeners.toArray(new PublicCallbacks[0]);
        }
        for (PublicCallbacks callbacks : copy) {
            // An exception from one listener is printed and does not stop the listeners after it.
            try {
                callbacks.onProjectSwap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes projectName the loaded project: creates its folder when missing, tells every
     * listener, loads its version file and opens its first world (or a new one).
     */
    public void openProject(String projectName, Context context) {
        // An empty name is refused, because an empty name means that no project is loaded.
        if (projectName == null || projectName.isEmpty()) throw new NullProjectException();

        File folder = new File(getProjectLocation(projectName, context));
        if (!folder.exists()) folder.mkdirs();

        // The name must be set before the version file loads, since VersionController builds its
        // folder from the loaded project's location.
        setLoadedProjectName(projectName);
        notifySwap();

        // When the project was saved by a newer app version, the name is cleared and the listeners
        // hear a second swap, this time to no project.
        versionController.load(context, new VersionController2Editor() {
            @Override
            public void exitZeroEditor() {
                setLoadedProjectName("");
                notifySwap();
            }
        });

        // This check skips the world load when exitZeroEditor has just unloaded the project.
        if (isProjectLoaded()) {
            loadWorld(findFirstWorld(context), context);
        }
    }

    /**
     * Loads a world of the loaded project (a project-relative path such as
     * "/Files/Worlds/World.world"). When it can not be loaded, a new default world is made and
     * opened instead.
     */
    public static void loadWorld(String projectPath, final Context context) {
        // For example, "Files/Worlds/A.world" becomes "/Files/Worlds/A.world", with folder
        // "/Files/Worlds/" and file "A.world".
        String fileName = projectPath.startsWith("/") ? projectPath : "/" + projectPath;
        // The folder keeps its trailing slash, so for "/A.world" the folder is "/" and the file is
        // "A.world".
        String folder = fileName.substring(0, fileName.lastIndexOf("/") + 1);
        String file = fileName.substring(folder.length());
        WorldController.loadWorldAsync(folder, file, true, new WorldController.LoadListener() {
            @Override
            public World onFailed() {
                // On failure the default scene files are written first, and the returned world
                // points at them with createExampleWhenOpen set.
                FileUtils.makeScene(DEFAULT_WORLD_FOLDER, DEFAULT_WORLD_NAME, context);
                World world = new World();
                world.fileName = DEFAULT_WORLD_NAME + FormatDictionaries.WORLD;
                world.folder = DEFAULT_WORLD_FOLDER;
                world.createExampleWhenOpen = true;
                return world;
            }
        });
    }

    /**
     * The project-relative path of the first world file (folders in name order), or the default
     * world path when the project has none.
     */
    public String findFirstWorld(Context context) {
        String location = getLoadedProjectLocation(context);
        String found = findWorld(new File(location));
        if (found != null) {
            // Cutting off the location leaves a project-relative path. For example, location
            // ".../Projects/Game" with a world at ".../Projects/Game/Files/A.world" gives
            // "/Files/A.world".
            return found.substring(location.length());
        }
        return DEFAULT_WORLD_FOLDER + DEFAULT_WORLD_NAME + FormatDictionaries.WORLD;
    }

    /**
     * Within each folder, world files are checked before any subfolder is entered, and the
     * subfolders are then searched depth-first in sorted order.
     */
    private static String findWorld(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return null;
        // File sorts by its path, case-sensitively.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(FormatDictionaries.WORLD)) return file.getAbsolutePath();
        }
        for (File file : files) {
            // The editor's private folder is skipped at every depth.
            if (file.isDirectory() && !file.getName().equals(Core.settingsController.editor.privateEngineFolder)) {
                String found = findWorld(file);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Listing projects

    public static List<String> getProjectList(Context context) {
        List<String> names = new ArrayList<>();
        File[] folders = new File(Core.settingsController.editor.getProjectsDirectory(context)).listFiles();
        if (folders != null) {
            for (File folder : folders) {
                // Only folders count, and those whose names start with "." are left out.
                if (folder.isDirectory() && !folder.getName().startsWith(".")) names.add(folder.getName());
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public List<ProjectFolder> getHomeProjects(Context context) {
        List<ProjectFolder> projects = new ArrayList<>();
        for (String name : getProjectList(context)) {
            File file = new File(getProjectLocation(name, context));
            projects.add(new ProjectFolder(name, 0, FileUtils.dirSize(file), file, null));
        }
        return projects;
    }

    // Listing files

    /**
     * The files and folders directly inside a folder of the loaded project (path relative to the
     * project, or absolute), or null when it is not a folder.
     */
    public static List<PFile> getFilesInAFolder(String path) {
        String location = getLoadedProjectLocation();
        // A path that already starts with the project location is used as given. Otherwise "/" and
        // the path are added, so "Files" becomes location + "/Files".
        File folder = new File(path.startsWith(location) ? path : location + "/" + path);
        File[] files = folder.listFiles();
        if (files == null) return null;
        Arrays.sort(files);
        List<PFile> list = new LinkedList<>();
        for (File file : files) {
            // Every entry gets depth 0, and no PFOptions filter applies here.
            list.add(new PFile(file.getAbsolutePath(), file.getName(), new PFileSettings(0, false)));
        }
        return list;
    }

    /**
     * The tree of a folder; depth is the list depth of its direct children. options may be null
     * for the default listing.
     */
    public static List<PFile> getFilesInsideFolder(File folder, Context context, int depth, PFOptions options) {
        // The defaults list alphabetically, show meta folders, and hide dot-entries and the editor
        // folder.
        if (options == null) options = PFOptions.defaults();
        List<PFile> list = new LinkedList<>();
        File[] files = folder.listFiles();
        // An unreadable folder gives an empty list here, where getFilesInAFolder returns null.
        if (files == null) return list;

        List<File> sorted = new ArrayList<>(Arrays.asList(files));
        // Sorting happens on a copy before filtering, and each nested level is sorted the same
        // way.
        sort(sorted, options);
        for (File file : sorted) {
            String name = file.getName();
            if (!options.showHidden && name.startsWith(".")) continue;
            // The editor folder is hidden only at depth 0, so a listing started at another depth
            // keeps it.
            if (!options.showEditorFolder && depth == 0 && name.equals(Core.settingsController.editor.privateEngineFolder)) continue;
            if (!options.showMetaFolders && file.isDirectory() && name.endsWith(".meta")) continue;
            // When only folders are listed, folders are still entered, so their subfolders appear
            // too.
            if (options.onlyFolders && !file.isDirectory()) continue;

            if (file.isDirectory()) {
                // The same options are passed down, so every filter applies at every level.
                list.add(new PFile(file.getAbsolutePath(), name, getFilesInsideFolder(file, context, depth + 1, options), new PFileSettings(depth, false), true));
            } else {
                list.add(new PFile(file.getAbsolutePath(), name, new PFileSettings(depth, false)));
            }
        }
        return list;
    }

    public List<PFile> getProjectFiles(Context context, String projectName, PFOptions options, int depth) {
        return getFilesInsideFolder(new File(getProjectLocation(projectName, context)), context, depth, options);
    }

    private static void sort(List<File> files, final PFOptions options) {
        Comparator<File> comparator;
        switch (options.order) {
            case LastModified:
                comparator = new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // Long.compare avoids the overflow that subtracting two long values could
                        // give when the result is cast to int.
                        return Long.compare(a.lastModified(), b.lastModified());
                    }
                };
                break;
            case Size:
                comparator = new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(a.length(), b.length());
                    }
                };
                break;
            default:
                comparator = new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // The default order is Alphabetical, ignoring case.
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                };
        }
        Collections.sort(files, comparator);
        // Collections.sort is stable, so entries that compare equal keep their listFiles order,
        // and reversing flips them along with everything else.
        if (options.descending) Collections.reverse(files);
    }
}
