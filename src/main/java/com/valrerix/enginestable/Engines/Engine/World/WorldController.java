package com.valrerix.enginestable.Engines.Engine.World;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Runnables.EngineRunnable;

import java.util.List;

/**
 * Holds the loaded world and loads .world files on a background thread, reporting progress for
 * the loading panel. The loaded world is swapped in on the engine thread, between two frames.
 */
public class WorldController {

    public abstract static class LoadListener {
        public void onLoaded(World world) {
        }

        /**
         * The world to open instead when the file can't be loaded (null opens nothing).
         */
        public abstract World onFailed();
    }

    public static volatile World loadedWorld;

    private static volatile boolean loaded = false;
    private static volatile int loadCount = 0;
    private static volatile int loadedCount = 0;
    private static volatile float stepLoaded = 0;
    private static volatile String loadMessage = "";
    private static volatile String loadingWorldFile = "";

    /**
     * True while no world load is running and a world is loaded.
     */
    public static boolean isLoaded() {
        return loaded && loadedWorld != null;
    }

    public static int getLoadCount() {
        return loadCount;
    }

    public static int getLoadedCount() {
        return loadedCount;
    }

    public static float getStepLoaded() {
        return stepLoaded;
    }

    public static String getLoadMessage() {
        return loadMessage;
    }

    public static String getLoadingWorldFile() {
        return loadingWorldFile;
    }

    static void setLoadMessage(String message) {
        loadMessage = message;
    }

    static void setStepLoaded(float progress) {
        stepLoaded = progress;
    }

    /**
     * Reads folder + file (project relative) on a background thread. keepCaches runs the
     * WorldLoadReferenceHandler cycle, so resources used by both worlds are not reloaded.
     */
    public static void loadWorldAsync(final String folder, final String file, final boolean keepCaches, final LoadListener listener) {
        loaded = false;
        loadCount = 0;
        loadedCount = 0;
        stepLoaded = 0;
        loadMessage = "";
        loadingWorldFile = join(folder, file);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                World world = null;
                try {
                    world = load(folder, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (world == null && listener != null) {
                    world = listener.onFailed();
                }
                if (world == null) {
                    loaded = loadedWorld != null;
                    return;
                }
                swap(world, keepCaches, listener);
            }
        });
        thread.setName("WorldLoader");
        thread.start();
    }

    /**
     * Reads and builds a world, counting its objects for the progress; null when the file is
     * missing or unreadable.
     */
    public static World load(String folder, String file) {
        String json = Core.classExporter.loadJson(join(folder, file));
        if (json == null || json.trim().isEmpty()) return null;
        loadMessage = "(" + file + "),(World),(Reading)";
        World world = World.deserialize(json, true);
        world.folder = folder;
        world.fileName = file;
        return world;
    }

    static void beginObjects(int count) {
        loadCount = count;
        loadedCount = 0;
        stepLoaded = 0;
    }

    /**
     * One root object (with its children) was read.
     */
    static void objectLoaded(GameObject obj) {
        loadedCount++;
        stepLoaded = 1;
        loadMessage = "(" + obj.getName() + "),(Object),(Loaded)";
    }

    private static void swap(final World world, final boolean keepCaches, final LoadListener listener) {
        Engine.runOnEngine(new EngineRunnable() {
            @Override
            public boolean run() {
                setLoadedWorld(world, keepCaches);
                if (listener != null) listener.onLoaded(world);
                return false;
            }
        });
    }

    /**
     * Replaces the loaded world at once: the old one is destroyed (its dontDestroyOnLoad objects
     * move to the new one) and the new one's transforms are spawned.
     */
    public static void setLoadedWorld(World world, boolean keepCaches) {
        if (keepCaches) WorldLoadReferenceHandler.beforeDestroy();
        World old = loadedWorld;
        if (old != null && old != world) {
            List<GameObject> kept = old.destroy();
            for (GameObject obj : kept) {
                if (ObjectUtils.notGarbage(obj)) world.objects.add(obj);
            }
        }
        if (keepCaches) WorldLoadReferenceHandler.clear();
        if (world.createExampleWhenOpen) world.createExample();
        loadedWorld = world;
        world.spawn();
        if (keepCaches) WorldLoadReferenceHandler.afterReload();
        loadingWorldFile = join(world.folder, world.fileName);
        loaded = true;
    }

    private static String join(String folder, String file) {
        if (folder == null || folder.isEmpty()) return file;
        if (file == null) return folder;
        return folder.endsWith("/") ? folder + file : folder + "/" + file;
    }
}
