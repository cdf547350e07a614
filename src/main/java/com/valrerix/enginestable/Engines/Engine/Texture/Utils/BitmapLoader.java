package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.FailedToLoadTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureNeedsImport;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds and decodes texture files. A path is either relative to the loaded project or starts with
 * "@@ASSET@@/" for a file in the app's assets. A project texture that the inspector has processed
 * has a "<name>.texture" file beside it, which is loaded in place of the original.
 */
public class BitmapLoader {
    public static final String ASSET_PREFIX = "@@ASSET@@";
    public static final String PROCESSED_EXTENSION = ".texture";

    /**
     * Where a texture is read from: inputFile is the engine path as given, path the file (or asset
     * name, while isAsset) that is decoded.
     */
    public static class State {
        public String inputFile;
        public String path;
        public boolean isAsset;
    }

    public static boolean isAsset(String file) {
        return file != null && file.startsWith(ASSET_PREFIX);
    }

    /**
     * The asset name behind "@@ASSET@@/".
     */
    public static String assetName(String file) {
        String name = file.substring(ASSET_PREFIX.length());
        while (name.startsWith("/")) name = name.substring(1);
        return name;
    }

    public static String projectFile(Context context, String file) {
        return ProjectController.getLoadedProjectLocation(context) + "/" + file;
    }

    public static String processedFile(Context context, String file) {
        return projectFile(context, StringUtils.removeExtension(file) + PROCESSED_EXTENSION);
    }

    /**
     * Fills state for path, or throws FailedToLoadTexture when the file is missing and
     * TextureNeedsImport when its format can't be decoded and no processed file exists yet.
     */
    public static void loadInfoOrThrowError(Context context, String path, State state) {
        state.inputFile = path;
        if (isAsset(path)) {
            state.isAsset = true;
            state.path = assetName(path);
            try (InputStream in = context.getAssets().open(state.path)) {
                return;
            } catch (IOException e) {
                throw new FailedToLoadTexture("Asset texture not found (" + path + ")");
            }
        }
        state.isAsset = false;
        File processed = new File(processedFile(context, path));
        if (processed.exists()) {
            state.path = processed.getAbsolutePath();
            return;
        }
        File original = new File(projectFile(context, path));
        if (!original.exists()) {
            throw new FailedToLoadTexture("Texture file not found (" + path + ")");
        }
        state.path = original.getAbsolutePath();
        if (TextureInstance.isUnsupportedFormat(path)) {
            throw new TextureNeedsImport("Texture needs import (" + path + ")");
        }
    }

    /**
     * Writes the processed ".texture" file of a texture whose original format needs importing, and
     * points state at it.
     */
    public static void importTexture(Context context, State state) {
        Bitmap bitmap = loadOriginalBitmap(context, state.inputFile);
        if (bitmap == null) {
            throw new FailedToLoadTexture("Can't import texture (" + state.inputFile + ")");
        }
        File out = new File(processedFile(context, state.inputFile));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            throw new FailedToLoadTexture("Can't write imported texture (" + out + ")");
        }
        bitmap.recycle();
        state.path = out.getAbsolutePath();
        state.isAsset = false;
    }

    /**
     * Decodes file; original skips the processed ".texture" file. Returns null when nothing can be
     * decoded.
     */
    public static Bitmap loadBitmap(Context context, BitmapFactory.Options options, String file, boolean original) {
        if (isAsset(file)) {
            try (InputStream in = context.getAssets().open(assetName(file))) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (!original) {
            File processed = new File(processedFile(context, file));
            if (processed.exists()) {
                return BitmapFactory.decodeFile(processed.getAbsolutePath(), options);
            }
        }
        File source = new File(file);
        if (!source.isAbsolute() || !source.exists()) {
            source = new File(projectFile(context, file));
        }
        if (!source.exists()) return null;
        return BitmapFactory.decodeFile(source.getAbsolutePath(), options);
    }

    /**
     * The source image, without the inspector's processing, at its own pixel size.
     */
    public static Bitmap loadOriginalBitmap(Context context, String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inMutable = true;
        return loadBitmap(context, options, file, true);
    }

    /**
     * The config saved beside the texture ("<path>.config"), or null when there is none.
     */
    public static TextureConfig loadTextureConfig(String path, Context context) {
        if (isAsset(path)) return null;
        try {
            String json = Core.classExporter.loadJson(path + ".config", context);
            if (json == null || json.isEmpty()) return null;
            return Core.classExporter.getBuilder().fromJson(json, TextureConfig.class);
        } catch (Exception e) {
            return null;
        }
    }
}
