package com.valrerix.enginestable.Core;

import android.app.Activity;
import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Ads.Admob.AdmobAds;
import com.valrerix.enginestable.Core.Components.ClassExporter.ClassExporter;
import com.valrerix.enginestable.Core.Components.ConnectionHandler.ConnectionHandler;
import com.valrerix.enginestable.Core.Components.ConnectionHandler.UserTicker;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Components.Editor.Editor;
import com.valrerix.enginestable.Core.Components.EventListeners.EventListeners;
import com.valrerix.enginestable.Core.Components.GIAP.GIAP;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.JCompiler.JCompiler;
import com.valrerix.enginestable.Core.Components.Notifications.Notifications;
import com.valrerix.enginestable.Core.Components.PackageBuilder.PackageBuilder;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.Refactor.Refactor;
import com.valrerix.enginestable.Core.Components.Settings.SettingsController;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Profiller.Profiller;
import com.valrerix.enginestable.Engines.Engine.Renders.RendererConfigs;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.HeapTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.RGBA4.NativeTextureRGBA4;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.VAOS.VBO;
import com.valrerix.enginestable.Engines.Graphics.VAOS.VIO;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The static hub of the app. Every controller is created once, when this class loads; start()
 * runs their start-up once per process, and the GL renderer drives frames through
 * onSurfaceCreated, onSurfaceChanged, onDrawFrame and surfaceDestroyed.
 */
public class Core {

    /**
     * Milliseconds between two passes of the low priority thread (buffer, texture and console
     * cleaners).
     */
    private static final long LOW_PRIORITY_INTERVAL = 250;

    public static final SettingsController settingsController = new SettingsController();
    public static final Editor editor = new Editor();
    public static final ClassExporter classExporter = new ClassExporter();
    public static final EventListeners eventListeners = new EventListeners();
    public static final ProjectController projectController = new ProjectController();
    public static final GameController gameController = new GameController();
    public static final WorldController worldController = new WorldController();
    public static final JCompiler jCompiler = new JCompiler();
    public static final PackageBuilder packageBuilder = new PackageBuilder();
    public static final Console console = new Console();
    public static final AdmobAds admobAds = new AdmobAds();
    public static final GIAP giap = new GIAP();
    public static final Notifications notifications = new Notifications();
    public static final Refactor refactor = new Refactor();

    private static boolean started = false;
    private static boolean surfaceLost = false;
    private static Thread lowPriorityThread;
    private static World frameWorld;
    private static int frameCount = 0;

    /**
     * Starts the controllers once per process; later calls do nothing. Called by the main
     * activity when it is created.
     */
    public static synchronized void start(Activity activity) {
        if (started) return;
        started = true;

        settingsController.getAppVersion(activity);
        settingsController.onStart(activity);
        RendererConfigs.coreStart(activity);

        try {
            giap.initAPI(activity);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        startLowPriorityThread();
    }

    public static boolean isStarted() {
        return started;
    }

    /**
     * Opens a project: stops a running game, marks the project as loaded, tells every project
     * listener, loads the project's version file, starts the script compiler for it and shows the
     * editor page. The world is loaded by ProjectController.openProject.
     */
    public static void swapProject(String projectName) {
        Context context = Main.getContext();
        if (GameController.isRunning()) {
            gameController.stopGame(context);
        }
        editor.onSwapProject();
        projectController.openProject(projectName, context);
        frameCount = 0;

        Activity activity = Main.getActivity();
        if (activity != null) {
            try {
                jCompiler.onStartProject(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        if (Main.pageToMainListener != null) {
            Main.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Main.pageToMainListener.changeCurrentPage(Main.CurrentPage.Editor);
                }
            });
        }
    }

    public static void onSurfaceCreated(GL10 gl, EGLConfig config, Context context, int width, int height) {
        // A surface created after one was destroyed comes with a new GL context: every GL name
        // held by the engine is gone.
        if (surfaceLost) {
            Engine.lostContext();
            surfaceLost = false;
        }
        Engine.onSurfaceCreated(gl, config);
        if (width > 0 && height > 0) {
            Engine.onSurfaceChanged(width, height);
        }
    }

    public static void onSurfaceChanged(int width, int height) {
        Engine.onSurfaceChanged(width, height);
    }

    /**
     * One engine frame: timing, the engine's queued work, the loaded world's update and render,
     * the editor panels' engine pass and the background tickers.
     */
    public static void onDrawFrame(int width, int height, GL10 gl, EGLConfig eglConfig, Context context) {
        Time.addFrame();
        Profiller.PreUpdate(context);
        ProfilerV2.beginFrame();

        Engine.onFrameUpdate(context);

        World world = WorldController.loadedWorld;
        if (world != frameWorld) {
            // A new world starts counting frames from zero, so the engine's start thresholds
            // apply to it again.
            frameWorld = world;
            frameCount = 0;
        }
        Engine.onDrawFrame(world, null, frameCount);
        frameCount++;

        Editor3DFragment.engineUpdate(context);

        UserTicker.update();
        ConnectionHandler.update();

        Engine.afterFrameUpdate(context);
        ProfilerV2.endFrame();
        Profiller.Update(context);
    }

    public static void surfaceDestroyed() {
        surfaceLost = true;
        Engine.surfaceDestroyed();
    }

    public static int getFrameCount() {
        return frameCount;
    }

    /**
     * Runs the engine's low priority passes (collected buffers, textures and shaders, console
     * queue) on a background thread at minimum priority.
     */
    private static void startLowPriorityThread() {
        lowPriorityThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    lowPriorityUpdate();
                    try {
                        Thread.sleep(LOW_PRIORITY_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        lowPriorityThread.setName("LowPriority");
        lowPriorityThread.setPriority(Thread.MIN_PRIORITY);
        lowPriorityThread.setDaemon(true);
        lowPriorityThread.start();
    }

    public static void lowPriorityUpdate() {
        try {
            Console.lpUpdate();
            Shader.lpUpdate();
            VBO.lpUpdate();
            VIO.lpUpdate();
            TextureInstance.lpUpdate();
            HeapTexture.lpUpdate();
            NativeTextureRGBA4.lpUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
