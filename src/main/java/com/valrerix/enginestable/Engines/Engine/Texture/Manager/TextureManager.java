/*
 * Keeps a process-wide registry of file textures held only through weak references, so a texture
 * loaded once by path is handed back to later loaders until it is collected or marked as garbage.
 * loadTexture and loadDefaultTexture first call exists, which scans the registry, returns the live
 * texture with the same normalized path and prunes dead entries through the toDeleteReferences
 * scratch list; only on a miss is a new FileTexture built and registered. Listeners set up in
 * static blocks tie the registry to world reloads, which pin live textures in solidReferences
 * across the reload, and to project swaps, which empty every list. GPU limits read in
 * onSurfaceCreated are kept in static fields.
 */
package com.valrerix.enginestable.Engines.Engine.Texture.Manager;

import android.opengl.GLES20;

import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.PublicCallbacks;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Engine.World.WorldLoadReferenceHandler;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TextureManager {

    // Configuration & Variables

    public static final long MEASURED_APP_VRAM_USAGE = 90 * 1048576;

    /**
     * MEASURED_APP_VRAM_USAGE just above is 90 × 1,048,576 = 94,371,840 bytes, computed in int
     * arithmetic, which fits without overflow. ETC1 is switched on in the static block below; S3TC
     * and ATITC keep Java's default of false unless other code sets them.
     */
    public static boolean COMPRESSION_ETC1;

    public static boolean COMPRESSION_S3TC;
    public static boolean COMPRESSION_ATITC;

    static {
        COMPRESSION_ETC1 = true;
    }

    public static long MEASURED_VRAM;

    /**
     * Registry of every texture created or added here, held weakly; entries whose referent is gone
     * stay until exists prunes them. Nested locks are always taken as solidReferences, then
     * textureReferences, then toDeleteReferences.
     */
    private static final List<TextureReference> textureReferences = new ArrayList<TextureReference>();
    /**
     * Scratch list filled only inside exists, then removed from textureReferences and cleared
     * before that method returns.
     */
    private static final List<TextureReference> toDeleteReferences = new ArrayList<TextureReference>();

    // World Reload Handler

    public static final List<FileTexture> solidReferences = new ArrayList<FileTexture>();

    /**
     * Runs before a world is destroyed: copies each live, non-garbage texture into
     * solidReferences, whose strong references keep those textures from being collected while the
     * world reloads.
     */
    public static void storeSolidReferences() {

        synchronized (solidReferences) {

            // Cleared first so textures pinned by an earlier store are not carried over.
            solidReferences.clear();

            synchronized (textureReferences) {

                for (int i = 0; i < textureReferences.size(); i++) {
                    TextureReference ref = textureReferences.get(i);

                    if (ref == null) {
                        continue;
                    }

                    if (!ref.validate()) {
                        continue;
                    }

                    FileTexture texture = ref.weakTexture.get();

                    if (texture == null)
                        continue;

                    if (!texture.isGarbage()) {
                        solidReferences.add(texture);
                    }

                }

            }

        }

    }

    /**
     * Runs after the reload: replaces the registry with fresh weak references to exactly the
     * pinned textures, so anything registered in between is dropped. solidReferences stays filled
     * until clearSolidReferences, so the textures remain strongly held.
     */
    public static void resetSolidReferences() {

        synchronized (solidReferences) {
            synchronized (textureReferences) {

                textureReferences.clear();

                for (int i = 0; i < solidReferences.size(); i++) {

                    FileTexture texture = solidReferences.get(i);

                    textureReferences.add(new TextureReference(texture));

                }

            }
        }
    }

    public static void clearSolidReferences() {
        synchronized (solidReferences) {
            solidReferences.clear();
        }
    }

    static {
        // The handler calls beforeDestroy to pin, afterReload to rebuild the registry and clear to
        // release the pins.
        WorldLoadReferenceHandler.addListener(new WorldLoadReferenceHandler.Listener() {
            @Override
            public void beforeDestroy() {
                TextureManager.storeSolidReferences();
            }

            @Override
            public void afterReload() {
                TextureManager.resetSolidReferences();
            }

            @Override
            public void clear() {
                TextureManager.clearSolidReferences();
            }
        });

    }

    static {

        // A project swap empties every list, including the pins; each lock is taken alone, so no
        // nesting order applies here.
        ProjectController.addListener(new PublicCallbacks() {
            @Override
            public void onProjectSwap() {
                synchronized (textureReferences) {
                    textureReferences.clear();
                }

                synchronized (toDeleteReferences) {
                    toDeleteReferences.clear();
                }

                synchronized (solidReferences) {
                    solidReferences.clear();
                }
            }
        });

    }

    // Quantities

    public static int MAX_TEXTURES_QUANTITY;
    public static int MAX_TEXTURE_SIZE;

    /**
     * Reads GL limits, so it must run on the GL thread with a current context.
     */
    public static void onSurfaceCreated(GL10 unused, EGLConfig config) {

        int[] MAX_TEXTURES_QUANTITY_BUFFER = new int[1];
        OGLES.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, MAX_TEXTURES_QUANTITY_BUFFER, 0);
        MAX_TEXTURES_QUANTITY = MAX_TEXTURES_QUANTITY_BUFFER[0];

        System.out.println("MAX_TEXTURES_QUANTITY " + MAX_TEXTURES_QUANTITY);

        int[] MAX_TEXTURE_SIZE_BUFFER = new int[1];
        OGLES.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE_BUFFER, 0);

        MAX_TEXTURE_SIZE = MAX_TEXTURE_SIZE_BUFFER[0];

        System.out.println("MAX_TEXTURE_SIZE " + MAX_TEXTURE_SIZE);

        // Multiplies the squared maximum texture side by the number of texture image units; for
        // example 4096² × 16 = 268,435,456. Math.pow works in double and the result is cast to
        // long.
        MEASURED_VRAM = (long) (Math.pow(MAX_TEXTURE_SIZE_BUFFER[0], 2) * MAX_TEXTURES_QUANTITY_BUFFER[0]);

    }

    /**
     * Zeroed by preRender and lostContext.
     */
    public static long measued_vram_use_bytes = 0;

    public static void preRender() {
        measued_vram_use_bytes = 0;
    }

    // Creation & Exists

    public static FileTexture tryLoadTexture(OHString file) {
        // A TextureException raised while loading is printed and turned into null; an
        // IllegalArgumentException for an empty path still propagates.
        try {
            return loadTexture(file);
        } catch (TextureException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static FileTexture tryLoadTexture(String file) {
        try {
            return loadTexture(file);
        } catch (TextureException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null ohString throws NullPointerException here, before the path check.
     */
    public static FileTexture loadTexture(OHString ohString) {
        return loadTexture(ohString.toString());
    }

    public static FileTexture loadTexture(String file) {
        return loadTexture(file, null);
    }

    /**
     * When a live texture for the normalized path is already registered it is returned as is and
     * config is ignored; otherwise a new one is built and registered.
     */
    public static FileTexture loadTexture(String file, TextureConfig config) {

        file = StringUtils.fixPath(file);

        if (file == null || file.isEmpty())
            throw new IllegalArgumentException("File can't be empty or null");

        FileTexture ret;
        {
            ret = exists(file);
            if (ret != null) {
                return ret;
            }
        }

        ret = new FileTexture(file, config);

        synchronized (textureReferences) {
            textureReferences.add(new TextureReference(ret));
        }

        return ret;
    }

    /**
     * No duplicate check, so two entries for the same path can coexist and exists returns
     * whichever comes first in the list.
     */
    public static void addTexture(FileTexture fileTexture) {
        if (fileTexture == null) {
            return;
        }

        synchronized (textureReferences) {
            textureReferences.add(new TextureReference(fileTexture));
        }
    }

    /**
     * Besides looking up, this prunes the registry: every entry seen with a collected or garbage
     * texture is removed.
     */
    public static FileTexture exists(String file) {
        file = StringUtils.fixPath(file);

        if (file == null || file.isEmpty())
            throw new IllegalArgumentException("File can't be empty or null");

        synchronized (textureReferences) {
            synchronized (toDeleteReferences) {

                FileTexture ret = null;

                {
                    for (int i = 0; i < textureReferences.size(); i++) {
                        TextureReference fileTextureReference = textureReferences.get(i);

                        if (fileTextureReference == null) {
                            continue;
                        }

                        // Entries are only queued while iterating, because removing from
                        // textureReferences inside this index loop would skip elements.
                        if (!fileTextureReference.validate()) {
                            toDeleteReferences.add(fileTextureReference);
                            continue;
                        }

                        FileTexture fileTexture = fileTextureReference.weakTexture.get();

                        if (fileTexture == null || fileTexture.isGarbage()) {
                            toDeleteReferences.add(fileTextureReference);
                            continue;
                        }

                        // Compares against the normalized path, so getFile must return the same
                        // form for a match.
                        if (fileTexture.getFile().equals(file)) {
                            ret = fileTexture;
                            // The scan stops at the match, so entries after it are left for a
                            // later call to prune.
                            if (!toDeleteReferences.isEmpty()) {
                                textureReferences.removeAll(toDeleteReferences);
                                toDeleteReferences.clear();
                            }
                            break;
                        }

                    }
                }

                // On a miss, the dead entries from the full scan are removed here; after a match
                // the list is already empty.
                if (!toDeleteReferences.isEmpty()) {
                    textureReferences.removeAll(toDeleteReferences);
                    toDeleteReferences.clear();
                }

                return ret;

            }
        }
    }

    // Default

    public static TextureInstance whiteTexture;
    public static TextureInstance emptyTexture;
    public static TextureInstance blackTexture;


    /**
     * Each default gets its own TextureConfig object, all with clamp wrapping and nearest
     * filtering.
     */
    public static void addDefaultTextures() {
        TextureConfig config0 = new TextureConfig();
        config0.wrap = TextureConfig.Wrap.Clamp;
        config0.filter = TextureConfig.Filter.Nearest;

        whiteTexture = loadDefaultTexture("@@ASSET@@/Engine/Textures/white.jpg", config0);

        TextureConfig config = new TextureConfig();
        config.wrap = TextureConfig.Wrap.Clamp;
        config.filter = TextureConfig.Filter.Nearest;

        emptyTexture = loadDefaultTexture("@@ASSET@@/Engine/Textures/empty.png", config);

        TextureConfig config2 = new TextureConfig();
        config2.wrap = TextureConfig.Wrap.Clamp;
        config2.filter = TextureConfig.Filter.Nearest;

        blackTexture = loadDefaultTexture("@@ASSET@@/Engine/Textures/black.jpg", config2);
    }

    /**
     * Same flow as loadTexture, but a new texture reports isEngineDefault as true; a texture
     * already registered for the path is returned unchanged.
     */
    private static FileTexture loadDefaultTexture(String file, TextureConfig config) {
        file = StringUtils.fixPath(file);

        if (file == null || file.isEmpty())
            throw new IllegalArgumentException("File can't be empty or null");

        FileTexture ret;
        {
            ret = exists(file);
            if (ret != null) {
                return ret;
            }
        }

        ret = new FileTexture(file, config) {
            @Override
            public boolean isEngineDefault() {
                return true;
            }
        };

        synchronized (textureReferences) {
            textureReferences.add(new TextureReference(ret));
        }

        return ret;
    }

    /**
     * Only drops the static handles to the defaults; their registry entries stay until collected
     * or pruned.
     */
    public static void destroy() {
        TextureManager.whiteTexture = null;
        TextureManager.emptyTexture = null;
        TextureManager.blackTexture = null;
    }

    /**
     * After the GL context is lost the registry and byte counter are reset, while solidReferences
     * is left as is.
     */
    public static void lostContext() {
        synchronized (textureReferences) {
            textureReferences.clear();
        }

        synchronized (toDeleteReferences) {
            toDeleteReferences.clear();
        }

        measued_vram_use_bytes = 0;
    }

    /**
     * Same as the project-swap listener, except solidReferences is not cleared.
     */
    public static void swapProjects() {
        synchronized (textureReferences) {
            textureReferences.clear();
        }

        synchronized (toDeleteReferences) {
            toDeleteReferences.clear();
        }
    }

}
