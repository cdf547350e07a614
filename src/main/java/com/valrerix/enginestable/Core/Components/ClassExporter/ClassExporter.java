package com.valrerix.enginestable.Core.Components.ClassExporter;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Native.OHString.OHStringSerializer;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;

import JAVARuntime.PropertiesButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the project's text and JSON files.
 * Paths are resolved like this: "@@ASSET@@x" is the app asset x; a path that already starts with
 * the loaded project's location, or with the app's data folder, is used as it is; any other path is
 * relative to the loaded project. The *ToRoot methods take absolute paths, the *Setting* methods
 * work inside the editor's settings folder.
 */
public class ClassExporter {

    public static final String ASSET_PREFIX = "@@ASSET@@";

    private Gson builder;
    private Gson noTypedGson;

    /**
     * The Gson every serialized engine class goes through: only @Expose fields, and NaN or
     * infinite floats allowed. A PropertiesButton is never read back, so a loaded object keeps
     * the button (and listener) its constructor made.
     */
    public Gson getBuilder() {
        if (builder == null) {
            builder = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .addDeserializationExclusionStrategy(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return false;
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return clazz == PropertiesButton.class;
                        }
                    })
                    .registerTypeAdapter(OHString.class, new OHStringSerializer())
                    .serializeSpecialFloatingPointValues()
                    .create();
        }
        return builder;
    }

    /**
     * Plain Gson over every non-transient field.
     */
    public Gson getNoTypedGson() {
        if (noTypedGson == null) {
            noTypedGson = new GsonBuilder()
                    .serializeSpecialFloatingPointValues()
                    .create();
        }
        return noTypedGson;
    }

    // Paths

    public static boolean isAsset(String path) {
        return path != null && path.startsWith(ASSET_PREFIX);
    }

    private static String assetPath(String path) {
        String p = path.substring(ASSET_PREFIX.length()).replace("//", "/");
        while (p.startsWith("/")) p = p.substring(1);
        return p;
    }

    /**
     * Resolves a project path as described on the class.
     */
    public String resolve(String path, Context context) {
        if (path == null) return null;
        if (isAsset(path)) return path;
        if (context == null) context = Main.getContext();

        String projectLocation = ProjectController.getLoadedProjectLocation(context);
        if (projectLocation != null && path.startsWith(projectLocation)) return path;
        if (context != null) {
            String dataRoot = context.getFilesDir().getParentFile().getAbsolutePath();
            if (path.startsWith(dataRoot)) return path;
            File external = context.getExternalFilesDir(null);
            if (external != null && path.startsWith(external.getParentFile().getAbsolutePath())) return path;
        }
        String relative = path;
        while (relative.startsWith("/")) relative = relative.substring(1);
        return projectLocation + "/" + relative;
    }

    private static String join(String folder, String name) {
        if (folder == null || folder.isEmpty()) return name;
        if (folder.endsWith("/")) return folder + name;
        return folder + "/" + name;
    }

    // Reading

    public InputStream getInputStream(String path) {
        return getInputStream(path, Main.getContext());
    }

    /**
     * Opens the file or asset, or returns null when it can not be read.
     */
    public InputStream getInputStream(String path, Context context) {
        return openRaw(resolve(path, context), context);
    }

    private InputStream openRaw(String resolved, Context context) {
        if (resolved == null) return null;
        try {
            if (isAsset(resolved)) {
                if (context == null) context = Main.getContext();
                return context.getAssets().open(assetPath(resolved));
            }
            File file = new File(resolved);
            if (!file.isFile()) return null;
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    public String loadJsonFromInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        inputStream.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private String readOrNull(String resolved, Context context) {
        InputStream inputStream = openRaw(resolved, context);
        if (inputStream == null) return null;
        try {
            return loadJsonFromInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String loadJson(String path) {
        return loadJson(path, Main.getContext());
    }

    /**
     * The text of a project file or asset, or null when it does not exist.
     */
    public String loadJson(String path, Context context) {
        return readOrNull(resolve(path, context), context);
    }

    public String loadJsonFromRoot(String folder, String name, Context context) {
        return readOrNull(join(folder, name), context);
    }

    public String loadJsonFromRoot(String path, Context context) {
        return readOrNull(path, context);
    }

    public String loadSettingJson(String folder, String name, Context context) {
        return readOrNull(join(join(Core.settingsController.editor.getSettingsDirectory(context), folder), name), context);
    }

    // Writing

    /**
     * Writes the text, creating missing folders. Returns false when it could not be written (an
     * asset path can not be written).
     */
    public static boolean writeFile(String absolutePath, String data) {
        if (absolutePath == null || isAsset(absolutePath)) return false;
        File file = new File(absolutePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(data == null ? "" : data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean exportJson(String path, String data, Context context) {
        return writeFile(resolve(path, context), data);
    }

    /**
     * With async true the file is written on a background thread and the call returns true at
     * once.
     */
    public boolean exportJson(String path, final String data, Context context, boolean async) {
        final String resolved = resolve(path, context);
        if (!async) return writeFile(resolved, data);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeFile(resolved, data);
            }
        });
        thread.setName("ClassExporter");
        thread.start();
        return true;
    }

    public boolean exportJson(String folder, String name, String data) {
        return exportJson(join(folder, name), data, Main.getContext());
    }

    public boolean exportJson(String folder, String name, String data, Context context) {
        return exportJson(join(folder, name), data, context);
    }

    public boolean exportJsonToRoot(String absolutePath, String data) {
        return writeFile(absolutePath, data);
    }

    public boolean exportJsonToRoot(String folder, String name, String data) {
        return writeFile(join(folder, name), data);
    }

    public boolean exportJsonToRoot(String folder, String name, String data, Context context) {
        return writeFile(join(folder, name), data);
    }

    public boolean exportSettingJson(String folder, String name, String data, Context context) {
        return writeFile(join(join(Core.settingsController.editor.getSettingsDirectory(context), folder), name), data);
    }
}
