/*
 * Decides which texture a caller should hold for a given file path. It loads through
 * TextureManager only when the path is non-empty and the current texture is either absent or a
 * FileTexture for a different path. A texture that is not a FileTexture is kept whenever a path is
 * set, and a FileTexture is dropped (null is returned) when the path is null or empty. update and
 * abstractUpdate make the same decisions; only update reports load failures to an optional
 * Listener.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Utils;

import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureException;

/**
 * Keeps a file texture in sync with a file path, loading a new texture when the path changes.
 */
public class FileTextureHandler {
    /**
     * Optional; it is null when the no-argument constructor is used, and then load errors are only
     * printed.
     */
    private Listener listener;

    public FileTextureHandler() {
    }

    public FileTextureHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Example: if last is a FileTexture for "a.png" and file is "a.png", last is returned without
     * loading. If file is "b.png", a new texture is loaded, or null is returned if the load throws
     * TextureException.
     */
    public TextureInstance update(String file, TextureInstance last) {
        if (file != null && !file.isEmpty()) {
            if (last instanceof FileTexture) {
                //Check Path
                if (((FileTexture) last).getFile().equals(file)) {
                    return last;
                }

                try {
                    return TextureManager.loadTexture(file);
                } catch (TextureException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError();
                    }
                }
            } else if (last == null) {
                try {
                    return TextureManager.loadTexture(file);
                } catch (TextureException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError();
                    }
                }
            } else {
                // A texture that is not a FileTexture stays in place even though a path is given.
                return last;
            }
        } else {
            // An empty or null path clears only file-backed textures; null and any other texture
            // pass through unchanged.
            if (!(last instanceof FileTexture)) {
                return last;
            }
        }

        // Reached after a failed load, or when a FileTexture is dropped because the path is empty.
        return null;
    }

    /**
     * Static variant of update with the same outcomes but no error callback, usable without a
     * handler instance.
     */
    public static TextureInstance abstractUpdate(String file, TextureInstance last) {
        if (file != null && !file.isEmpty()) {
            if (last instanceof FileTexture) {
                //Check Path
                if (((FileTexture) last).getFile().equals(file)) {
                    return last;
                }

                try {
                    return TextureManager.loadTexture(file);
                } catch (TextureException e) {
                    e.printStackTrace();
                }
            } else if (last == null) {
                try {
                    return TextureManager.loadTexture(file);
                } catch (TextureException e) {
                    e.printStackTrace();
                }
            } else {
                return last;
            }
        } else {
            if (!(last instanceof FileTexture)) {
                return last;
            }
        }

        return null;
    }

    public interface Listener {
        void onError();
    }
}
