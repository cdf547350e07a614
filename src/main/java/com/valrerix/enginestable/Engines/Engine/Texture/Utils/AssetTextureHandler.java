/*
 * Turns an asset-backed texture State into one backed by a cached file copy. The asset is copied
 * on first need to asset_textures/<asset name> under the cache directory and reused afterwards;
 * state then holds the copy's absolute path with isAsset false, so later loading reads an ordinary
 * file.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

import android.content.Context;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.FailedToLoadTexture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes an asset texture readable as a plain file: the asset is copied once into the app's cache
 * and state is pointed at the copy.
 */
public class AssetTextureHandler {

    public static void handle(BitmapLoader.State state) {
        // A non-asset State is left alone, so the call is harmless on any State.
        if (!state.isAsset) return;
        Context context = Main.getContext();
        File out = new File(new File(context.getCacheDir(), "asset_textures"), state.path);
        // The copy is made once; an existing file is used as it is.
        if (!out.exists()) {
            File parent = out.getParentFile();
            // Creates the folders an asset name with subfolders needs.
            if (parent != null) parent.mkdirs();
            try (InputStream in = context.getAssets().open(state.path);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    os.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // Removing the partial copy keeps the exists() check from reusing a truncated file
                // on the next call.
                out.delete();
                throw new FailedToLoadTexture("Can't copy asset texture (" + state.path + ")");
            }
        }
        state.path = out.getAbsolutePath();
        state.isAsset = false;
    }
}
