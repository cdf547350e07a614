/*
 * Prepares the loaded project for a cloud build through steps that share state on one instance.
 * requestCompilation sets pendingCompilation, which moveWorldZero and compressZip read.
 * generateDictionary creates the dictionary that renameFilesFromDic, changeFilePaths and
 * deleteUnusedFromDic use. changeFilePaths must run before deleteUnusedFromDic, which deletes by
 * usage count. Every step starts its own thread and ends with exactly one onSucess or onError, so
 * the caller has to wait for that before starting the next step on the same workspace. startUpload
 * takes the PendingCompilation explicitly rather than reading the field.
 */
package com.valrerix.enginestable.Core.Components.PackageBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.valrerix.enginestable.Activities.Editor.BuildAPKActivity.BuildConfigs;
import com.valrerix.enginestable.Activities.UtilsClasses.PopupDialog.PopupDialog;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BCopy;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.PendingCompilation;
import com.valrerix.enginestable.Core.Components.PackageBuilder.MarketPlace.MPBuild;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ObjectComponents;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Utils.FormatDictionaries;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.PostUtils;
import com.valrerix.enginestable.Utils.Post.UploadUriAsync;
import com.valrerix.enginestable.Utils.Post.objects.FUUriParameters;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the loaded project for a cloud build. requestCompilation asks the server for a build and starts
 * BuilderService, which runs the steps below one after another on a copy of the project (the
 * workspace): each runs on a worker thread and reports to its listener. The files are renamed to short
 * build names (the dictionary), their paths rewritten where other files use them, the unused ones
 * dropped, and the rest zipped and uploaded.
 */
public class PackageBuilder {

    // The user's cloud builds, as the build list page last loaded them
    public static List<MPBuild> builds;
    /**
     * Set by selectBuild; null when no build has that id or the list is not loaded yet.
     */
    public static MPBuild selectedBuild;

    /**
     * Null until the server answers requestCompilation. A step that reads it earlier throws a
     * NullPointerException, which runStep turns into onError.
     */
    public PendingCompilation pendingCompilation;
    /**
     * Null until generateDictionary runs; later steps that use it fail the same way before then.
     */
    private BuildDictionary dictionary;

    public static void selectBuild(String id) {
        selectedBuild = null;
        if (builds == null) return;
        for (MPBuild build : builds) {
            // The loop has no break, so if two builds share an id the last one is selected.
            if (build.id.equals(id)) selectedBuild = build;
        }
    }

    /**
     * Asks the server for a build of the project with these settings (charging its coins) and starts
     * BuilderService on it.
     */
    public void requestCompilation(final ServiceListener listener, final Activity activity, final BuildConfigs configs) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packagename", configs.getPackageName());
        params.put("appname", configs.appName);
        params.put("versioncode", configs.versionCode);
        params.put("versioname", configs.versionName);
        params.put("local_project_name", configs.projectName);
        // Sent as "true" only when exportServer is 1; any other value sends "false".
        params.put("express", String.valueOf(configs.exportServer == 1));
        params.put("buildtype", String.valueOf(configs.buildType));
        params.putAll(Core.settingsController.userController.getPostToken(activity));
        PostAsync postAsync = new PostAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                // The server's id names the zip; id "57" gives ".../Builder/build57.zip" beside
                // the workspace folder.
                String id = Json.getValueFromObject(Json.stringToObject(output), "id");
                pendingCompilation = new PendingCompilation(id, configs.projectName,
                        Core.settingsController.editor.getSettingsDirectory(activity) + "/Builder/build" + id + ".zip", configs);
                // Written to Builder/pending.config in the settings folder before the service is
                // started.
                PendingCompilation.save(pendingCompilation);
                Intent intent = new Intent(activity, BuilderService.class);
                intent.setAction(BuilderService.ACTION_START_FOREGROUND_SERVICE);
                // From Android O on, a service started this way must be started as a foreground
                // service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(intent);
                else activity.startService(intent);
                if (listener != null) listener.onSucess();
            }

            @Override
            public void processError(String error) {
                // The server's own refusal (too few coins, a format the user may not build) is shown too
                PopupDialog popupDialog = new PopupDialog(activity, null);
                // The error body is parsed for the server's own fields only when checkError
                // returns 0. Code "0x0002" gets the coin message; any other code shows the
                // server's error_message.
                if (PostUtils.checkError(error, activity, popupDialog) == 0) {
                    JSONObject object = Json.stringToObject(error);
                    popupDialog.showError("Ops!", Json.getValueFromObject(object, "error_code").equals("0x0002")
                            ? new MLString("Seems like you have not enough coins", "Parece que você não tem moedas suficientes").toString()
                            : Json.getValueFromObject(object, "error_message"), "Got it");
                }
                // The listener hears of the failure whatever checkError returned.
                if (listener != null) listener.onError();
            }
        });
        postAsync.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/compiller/", "requestCompilation.php"), params, activity));
    }

    private static File workspace(Context context) {
        // Every step works inside this folder; the zip is kept one level up, in Builder.
        return new File(Core.settingsController.editor.getSettingsDirectory(context) + "/Builder/Project");
    }

    private interface Step {
        boolean run(ServiceListener listener) throws IOException;
    }

    /**
     * IOException and RuntimeException both become a false result. The listener is called
     * unconditionally on the worker thread, so it must not be null.
     */
    private static void runStep(final ServiceListener listener, final Step step) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    ok = step.run(listener);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    ok = false;
                }
                if (ok) listener.onSucess();
                else listener.onError();
            }
        });
        thread.setName("PackageBuilder");
        thread.start();
    }

    private static void listFiles(File folder, List<File> out) {
        // listFiles gives null for a missing folder, so a missing workspace yields an empty list
        // instead of an error.
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) listFiles(file, out);
            else out.add(file);
        }
    }

    private static String relative(File root, File file) {
        // The result keeps its leading separator: root "/s/Builder/Project" and file
        // "/s/Builder/Project/Tex/a.png" give "/Tex/a.png". Callers strip it with substring(1).
        return file.getAbsolutePath().substring(root.getAbsolutePath().length());
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Children go first because File.delete fails on a non-empty folder. Only the top
            // file's result is returned.
            if (files != null) for (File child : files) delete(child);
        }
        return file.delete();
    }

    // Removes the workspace of an earlier or finished build
    public void deleteBuildFiles(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) {
                File workspace = workspace(context);
                List<File> files = new ArrayList<>();
                listFiles(workspace, files);
                // Progress is reported once, as complete, before the deletion runs.
                listener.onProgressChange(files.size(), files.size());
                // A workspace that does not exist counts as already deleted.
                return !workspace.exists() || delete(workspace);
            }
        });
    }

    public void copyEntireProject(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(final ServiceListener listener) {
                // A one-element array lets the anonymous listener increment the counter. The total
                // passed is 0 because the number of files to copy is not known in advance.
                final int[] count = {0};
                return new BCopy().doCopy(new File(ProjectController.getLoadedProjectLocation(context)), workspace(context), new com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BCopyListener() {
                    @Override
                    public void onSucess() {
                        listener.onProgressChange(++count[0], 0);
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        });
    }

    // Drops the editor's private folder, all but the app settings (icon) the build needs
    public void deleteInitialFiles(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) {
                File[] editorFiles = new File(workspace(context), Core.settingsController.editor.privateEngineFolder).listFiles();
                // A project without the editor folder has nothing to drop, and that counts as
                // success.
                if (editorFiles == null) return true;
                int done = 0;
                for (File file : editorFiles) {
                    // The "APP" entry is kept but still counted, so progress reaches
                    // editorFiles.length.
                    if (!file.getName().equals("APP")) delete(file);
                    listener.onProgressChange(++done, editorFiles.length);
                }
                return true;
            }
        });
    }

    /**
     * Moves the world chosen to open first to the project root, where ProjectController.findFirstWorld
     * looks before any folder.
     */
    public void moveWorldZero(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) {
                String worldZero = pendingCompilation.buildConfigs.worldZero;
                // worldZero is stored with a leading slash. It is stripped so new File(parent,
                // child) resolves inside the workspace.
                File world = new File(workspace(context), worldZero.startsWith("/") ? worldZero.substring(1) : worldZero);
                if (!world.isFile()) return false;
                // If the world is missing or renameTo fails, the step returns false and the
                // listener gets onError. generateDictionary skips world files, so this world keeps
                // the fixed name it gets here.
                return world.renameTo(new File(workspace(context), ProjectController.DEFAULT_WORLD_NAME + "0" + FormatDictionaries.WORLD));
            }
        });
    }

    // Gives every file outside the editor folder a short build name, keeping its extension
    public void generateDictionary(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) {
                File workspace = workspace(context);
                List<File> files = new ArrayList<>();
                listFiles(workspace, files);
                dictionary = new BuildDictionary();
                // Slashes on both sides keep a folder that merely starts with the same name from
                // matching.
                String editorFolder = "/" + Core.settingsController.editor.privateEngineFolder + "/";
                for (File file : files) {
                    String path = relative(workspace, file);
                    // Worlds and editor files keep their own names and never enter the dictionary.
                    if (path.startsWith(editorFolder) || file.getName().endsWith(FormatDictionaries.WORLD)) continue;
                    String name = file.getName();
                    // The extension is taken from the last dot: "tex.final.png" gives ".png", and
                    // a name without a dot gives "".
                    String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
                    // The number is the dictionary size before adding, so the first two entries
                    // become "F0.png" and "F1.wav". The original is stored without the leading
                    // slash, e.g. "Textures/a.png".
                    dictionary.addFile(path.substring(1), "F" + dictionary.getFiles().size() + extension);
                }
                return true;
            }
        });
    }

    public void renameFilesFromDic(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) {
                File workspace = workspace(context);
                for (BuildDicFile file : dictionary.getFiles()) {
                    // Every file moves into the workspace root under its build name. The step
                    // stops at the first failure, and the renames already made stay in place.
                    if (!new File(workspace, file.getOrig()).renameTo(new File(workspace, file.getNewName()))) {
                        dictionary.log("PackageBuilder: can't rename " + file.getOrig());
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Rewrites, in every text file of the build (worlds, objects, materials, settings), each original
     * path to its build name, counting a usage for every file that names it; worlds go through their
     * components' reloadFilesPaths first.
     */
    public void changeFilePaths(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) throws IOException {
                List<File> files = new ArrayList<>();
                listFiles(workspace(context), files);
                String textFormats = FormatDictionaries.WORLD + FormatDictionaries.OBJECT + FormatDictionaries.MATERIAL
                        + FormatDictionaries.ANIMATION + FormatDictionaries.HPOP + FormatDictionaries.CONFIG + FormatDictionaries.JSON;
                // Longer original paths first, so a path that ends another one never replaces inside it
                List<BuildDicFile> dicFiles = new ArrayList<>(dictionary.getFiles());
                Collections.sort(dicFiles, new Comparator<BuildDicFile>() {
                    @Override
                    public int compare(BuildDicFile a, BuildDicFile b) {
                        // Sorts by descending length. For example, "Tex/a.png" is replaced before
                        // "a.png", which would otherwise turn the longer path into "Tex/F3.png".
                        return Integer.compare(b.getOrig().length(), a.getOrig().length());
                    }
                });
                for (File file : files) {
                    String name = file.getName();
                    // Files without a dot are skipped. Otherwise the extension has to occur in the
                    // concatenated string of text formats.
                    if (!name.contains(".") || !textFormats.contains(name.substring(name.lastIndexOf('.')))) continue;
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    // A world is deserialized and serialized again so its components can rewrite
                    // their own references. The plain text replace below then catches what they
                    // left.
                    String changed = name.endsWith(FormatDictionaries.WORLD) ? reloadWorld(text, context) : text;
                    for (BuildDicFile dicFile : dicFiles) {
                        if (changed.contains(dicFile.getOrig())) {
                            changed = changed.replace(dicFile.getOrig(), dicFile.getNewName());
                            // Counts one usage per file that names the path, not per occurrence.
                            dicFile.addUsage();
                        }
                    }
                    // Only files whose text actually changed are written back.
                    if (!changed.equals(text)) Files.write(file.toPath(), changed.getBytes(StandardCharsets.UTF_8));
                }
                return true;
            }
        });
    }

    // A world's components and light settings rewrite their own file references, counting each usage
    private String reloadWorld(String json, Context context) {
        World world = World.deserialize(json);
        // The light settings are rewritten before the objects. Each findFile call made on the
        // dictionary also adds a usage.
        world.getLigthSettings().reloadFilesPaths(dictionary);
        reloadFilesPaths(world.getObjects());
        return world.serialize(context);
    }

    private void reloadFilesPaths(List<GameObject> objects) {
        for (GameObject object : objects) {
            ObjectComponents components = object.getComponentsEngine();
            for (int i = 0; i < components.count(); i++) components.get(i).reloadFilesPaths(dictionary);
            // Recurses into children, so nested objects at any depth are rewritten.
            reloadFilesPaths(object.getChildren());
        }
    }

    // The user scripts' compiled code (the .dex beside each script) goes into the build's root
    public void copyJavaRuntime(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) {
                List<File> files = new ArrayList<>();
                // The .dex files are read from the loaded project rather than the workspace.
                listFiles(new File(ProjectController.getLoadedProjectLocation(context)), files);
                BCopy copy = new BCopy();
                for (File file : files) {
                    // All .dex files land flat in JavaRuntime/ under their file names, with no
                    // progress listener. Any failed copy fails the whole step.
                    if (file.getName().endsWith(FormatDictionaries.JAVADEX)
                            && !copy.doCopy(file, new File(workspace(context), "JavaRuntime/" + file.getName()), null)) return false;
                }
                return true;
            }
        });
    }

    public void deleteEmptyFolders(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) {
                deleteEmpty(workspace(context));
                return true;
            }
        });
    }

    private static void deleteEmpty(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // Depth first, so a folder holding only empty folders becomes empty itself and is
                // removed. The workspace root is only scanned and never deleted.
                deleteEmpty(file);
                String[] left = file.list();
                if (left != null && left.length == 0) file.delete();
            }
        }
    }

    // Assets (textures, sounds, models) that no file of the build names are left out
    public void deleteUnusedFromDic(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) {
                String assetFormats = FormatDictionaries.TEXTURE + FormatDictionaries.SOUND + FormatDictionaries.OBJ
                        + FormatDictionaries.VERTEX + FormatDictionaries.DAE + FormatDictionaries.FBX + FormatDictionaries.MTL;
                for (BuildDicFile file : dictionary.getFiles()) {
                    String name = file.getNewName();
                    // Only assets with no recorded usage are deleted; unused files of other types
                    // stay. The lookup is by build name in the workspace root, so
                    // renameFilesFromDic and changeFilePaths must have run first.
                    if (file.getUsageCount() == 0 && name.contains(".") && assetFormats.contains(name.substring(name.lastIndexOf('.')))) {
                        dictionary.log("PackageBuilder: unused " + file.getOrig());
                        new File(workspace(context), name).delete();
                    }
                }
                return true;
            }
        });
    }

    // Editor-only files: script sources and compiler output, backups and documents
    public void deleteFilesNotSupportedOnApks(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) {
                String editorOnly = FormatDictionaries.JAVA + FormatDictionaries.JAVACLASS + FormatDictionaries.JAVAC + FormatDictionaries.BACKUP
                        + FormatDictionaries.TXT + FormatDictionaries.PDF + FormatDictionaries.DOC + FormatDictionaries.DOCX + FormatDictionaries.BLEND;
                List<File> files = new ArrayList<>();
                listFiles(workspace(context), files);
                for (File file : files) {
                    String name = file.getName();
                    // Matched by the extension after the last dot, anywhere in the workspace tree.
                    if (name.contains(".") && editorOnly.contains(name.substring(name.lastIndexOf('.')))) file.delete();
                }
                return true;
            }
        });
    }

    public void compressZip(ServiceListener listener, final Context context) {
        runStep(listener, new Step() {
            @Override
            public boolean run(ServiceListener listener) throws IOException {
                File workspace = workspace(context);
                List<File> files = new ArrayList<>();
                listFiles(workspace, files);
                File zip = new File(pendingCompilation.zipPath);
                // Creates the Builder folder in case it does not exist yet.
                zip.getParentFile().mkdirs();
                byte[] buffer = new byte[8192];
                // try-with-resources closes the zip even when a read fails. The IOException then
                // reaches runStep and becomes onError.
                try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                    for (int i = 0; i < files.size(); i++) {
                        // Entry names are workspace-relative without the leading separator, so the
                        // zip's top level is the project root.
                        out.putNextEntry(new ZipEntry(relative(workspace, files.get(i)).substring(1)));
                        try (InputStream in = new FileInputStream(files.get(i))) {
                            int read;
                            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                        }
                        out.closeEntry();
                        // Progress is reported after each finished entry, as files done out of the
                        // total.
                        listener.onProgressChange(i + 1, files.size());
                    }
                }
                return true;
            }
        });
    }

    // Sends the packed zip to the server, which queues the build
    public void startUpload(final PendingCompilation compilation, final ServiceListener listener, Context context) {
        UploadUriAsync uploadUriAsync = new UploadUriAsync(new PostInterface() {
            @Override
            public void processFinish(String output) {
                // The zip is deleted only after a successful upload; on error the file stays on
                // disk.
                new File(compilation.zipPath).delete();
                listener.onSucess();
            }

            @Override
            public void processError(String error) {
                listener.onError();
            }
        });
        String url = Core.settingsController.serverPreferences.getUrl("backend/view/compiller/", "uploadAssets.php");
        // The build id goes with the upload so the server can attach the zip to the requested
        // build.
        uploadUriAsync.execute(new FUUriParameters(Uri.fromFile(new File(compilation.zipPath)), url, new String[]{"id=" + compilation.id}, listener, context));
    }
}
