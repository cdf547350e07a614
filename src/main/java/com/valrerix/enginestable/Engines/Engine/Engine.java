/*
 * Drives each engine frame from static state. Work posted from other threads waits in append lists
 * guarded by locks until the render thread drains it. onFrameUpdate runs the per-frame GPU
 * resource updates and the queued runnables. onDrawFrame then runs the object passes over world
 * and ghost objects: pre-update, parallel component update, update, and later post-update. Between
 * update and post-update it starts physics, sound and transform threads, renders while they run,
 * and joins all three before post-update. Per-frame counters are reset at the start of onDrawFrame
 * and copied into the World at its end.
 */
package com.valrerix.enginestable.Engines.Engine;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.Profile;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Components.ProjectController.PublicCallbacks;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Brush.BrushLoader;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter.SkinningSplitter;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.VoxelSystem.Controller.ChunkController;
import com.valrerix.enginestable.Engines.Engine.GDXConnector.GDXApp;
import com.valrerix.enginestable.Engines.Engine.GDXConnector.GDXGL;
import com.valrerix.enginestable.Engines.Engine.GDXConnector.GDXGraphics;
import com.valrerix.enginestable.Engines.Engine.LowPriorityTask.LPTaskController;
import com.valrerix.enginestable.Engines.Engine.NavMesh.WorldNavMesh;
import com.valrerix.enginestable.Engines.Engine.NormalMapGenerator.NMGenerator;
import com.valrerix.enginestable.Engines.Engine.ObjController.ObjController;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ObjectComponents;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Runnables.EngineRunnable;
import com.valrerix.enginestable.Engines.Engine.Settings.GameSettings;
import com.valrerix.enginestable.Engines.Engine.TextRender.FontController;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.HeapTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.R32F.NativeTextureR32F;
import com.valrerix.enginestable.Engines.Engine.Texture.Data.RGBA4.NativeTextureRGBA4;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Transforms.ParallelTransformUpdater;
import com.valrerix.enginestable.Engines.Engine.Vertex.Manager.VertexManager;
import com.valrerix.enginestable.Engines.Engine.Wireframe.WireframeRenderer;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FBO;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;
import com.valrerix.enginestable.Engines.Graphics.VAOS.VBO;
import com.valrerix.enginestable.Engines.Graphics.VAOS.VIO;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Native.Base.NativeByteBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeCharBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Physics.PhysicsEngine;
import com.valrerix.enginestable.Engines.Sound.SoundEngine;
import com.valrerix.enginestable.Engines.SupremeUI.SupremeUI;
import com.valrerix.enginestable.Engines.Utils.Invoke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class Engine {
    /**
     * Frame thresholds. This class compares START_RENDERING_AFTER_FRAMES and
     * START_JAVA_AFTER_FRAMES against the caller's frameCount, and START_PHYSICS_AFTER_FRAMES
     * against loadedFrameCount.
     */
    public static final int START_MULTITHREAD_AFTER_FRAMES = 5;
    public static final int START_STATIC_BATCHING_AFTER_FRAMES = 30;
    public static final int START_NM_AFTER_FRAMES = 10;
    public static final int START_NAVMESH_AFTER_FRAMES = 30;
    public static final int START_VERTEX_LOADING_AFTER_FRAMES = 30;
    /**
     * Rendering is gated by frameCount > this value, so with -1 the scene renders from frame 0
     * onward.
     */
    public static final int START_RENDERING_AFTER_FRAMES = -1;
    public static final int START_SHADOWS_AFTER_FRAMES = 1;
    public static final int START_JAVA_AFTER_FRAMES = 10;
    public static final int START_PHYSICS_AFTER_FRAMES = 10;
    public static final int START_LIGHT_AFTER_FRAMES = 1;

    static {
        // Clears the cached settings on a project swap so the next getGameSettings call reloads
        // them from the new project's settings file.
        ProjectController.addListener(new PublicCallbacks() {
            @Override
            public void onProjectSwap() {
                gameSettings = null;
            }
        });
    }

    /**
     * Runnables waiting to run on the render thread. They are drained in onFrameUpdate while
     * holding this list's lock.
     */
    private static final List<JAVARuntime.Runnable> runnables = new ArrayList<>();
    /**
     * Any thread may add here under this list's lock. Each onFrameUpdate moves the contents into
     * runnables after running the previous batch, so a posted runnable runs on the following
     * onFrameUpdate call.
     */
    private static final List<JAVARuntime.Runnable> apppendRunnables = new ArrayList<>();

    /**
     * EngineRunnables run once per frame and stay queued for as long as run() returns true.
     */
    private static final List<EngineRunnable> engRunnables = new ArrayList<>();
    private static final List<EngineRunnable> engAppendRunnables = new ArrayList<>();

    public static List<Invoke> destroyInvokes = new ArrayList<>();

    /**
     * Components that receive parallelStart/parallelUpdate. Additions and removals go through the
     * two pending lists below, which are applied at the start of parallelUpdateComponents so this
     * list never changes while it is being iterated.
     */
    private static final List<Component> parallelAllComponents = new ArrayList<>(100);
    private static final List<Component> appendParallelAllComponents = new ArrayList<>();
    private static final List<Component> removeParallelAllComponents = new ArrayList<>();

    /**
     * Ghost objects are updated next to the world's root objects in every pass. They are only
     * touched on the render thread.
     */
    private static final List<GameObject> ghostObjects = new ArrayList<>(10);
    /**
     * Pending spawns and removals, filled from any thread and applied inside onDrawFrame.
     */
    private static final List<GameObject> spawnGhosts = Collections.synchronizedList(new ArrayList<GameObject>());
    private static final List<GameObject> removeGhosts = Collections.synchronizedList(new ArrayList<GameObject>());

    /**
     * Per-frame statistics, zeroed early in onDrawFrame and copied into the World at its end.
     * tempComponentCount is atomic because parallel component updates increment it from several
     * threads.
     */
    public static final AtomicInteger tempObjCount = new AtomicInteger();
    public static final AtomicInteger tempTransformCount = new AtomicInteger();

    private static final AtomicInteger tempComponentCount = new AtomicInteger();
    public static int tempPooledObjectCount = 0;
    public static int tempRenderedPooledObjectCount = 0;
    public static int tempPhysicsObjs = 0;
    public static int tempPhysicsColliders = 0;
    public static int tempPhysicsTerrainChunks = 0;
    public static int tempDrawCalls = 0;

    //Engines
    public static final GraphicsEngine graphicsEngine = new GraphicsEngine();
    public static final PhysicsEngine physicsEngine = new PhysicsEngine();
    public static final SoundEngine soundEngine = new SoundEngine();
    @Deprecated
    public static final Input input = new Input();
    private static final NMGenerator nmGenerator = new NMGenerator();
    public static final WorldNavMesh worldNavMesh = new WorldNavMesh();
    public static final BrushLoader brushLoader = new BrushLoader();
    public static final FontController fontController = new FontController();
    public static final SupremeUI supremeUI = new SupremeUI();
    public static final WireframeRenderer wireframeRenderer = new WireframeRenderer();
    public static final ParallelTransformUpdater transformUpdater = new ParallelTransformUpdater();

    /**
     * Records the render thread, set in both surface callbacks and at each onFrameUpdate. The
     * runOnEngine methods and the thread checks compare against it.
     */
    public static Thread runningThread = null;
    public static Thread executorThread;
    public static Thread physicsThread = null;
    public static Thread soundThread = null;
    public static Thread transformThread = null;
    public static Thread componentUpdateThread = null;

    /**
     * loadedFrameCount counts frames drawn while the world is loaded, restarting whenever the
     * caller's frameCount is 0. frameID only increases and is passed to the transform updater.
     */
    public static int loadedFrameCount;
    public static int frameCount;
    public static int frameID;

    public static int width;
    public static int height;

    /**
     * Lazily loaded by getGameSettings and reset to null on project swap.
     */
    private static GameSettings gameSettings;

    static {
        //GDX!
        Gdx.gl = new GDXGL();
        Gdx.gl20 = new GDXGL();
        Gdx.graphics = new GDXGraphics();
        Gdx.app = new GDXApp();
    }

    /**
     * Runs the runnable right away when called on the render thread. Otherwise, including before
     * any surface callback has set runningThread, it queues it to run during a later
     * onFrameUpdate.
     */
    public static void runOnEngine(JAVARuntime.Runnable runnable) {
        Objects.requireNonNull(runnable, "runnable can't be null");

        if (runningThread != null && Thread.currentThread() == runningThread)
            runnable.run();
        else
            synchronized (apppendRunnables) {
                apppendRunnables.add(runnable);
            }
    }

    /**
     * Unlike runOnEngine, this always queues, even on the render thread, so the runnable is
     * deferred to a later frame's drain.
     */
    public static void postOnEngine(JAVARuntime.Runnable runnable) {
        Objects.requireNonNull(runnable, "runnable can't be null");
        synchronized (apppendRunnables) {
            apppendRunnables.add(runnable);
        }
    }

    /**
     * On the render thread the runnable runs once right away; if that returns false it is done. A
     * true result, or any call from another thread, queues it. For example, a runnable returning
     * true, true, true, then false, called on the render thread, runs four times: now and in the
     * next three frames.
     */
    public static void runOnEngine(EngineRunnable runnable) {
        Objects.requireNonNull(runnable, "runnable can't be null");

        if (runningThread != null && Thread.currentThread() == runningThread) {
            if (!runnable.run())
                return;
        }

        synchronized (engAppendRunnables) {
            engAppendRunnables.add(runnable);
        }
    }

    /**
     * Takes effect at the next parallelUpdateComponents. If the same component is also queued for
     * removal before then, the add is applied first and then removed, so the net result is
     * removal.
     */
    public static void addParallelComponent(Component component) {
        Objects.requireNonNull(component, "component can't be null");
        synchronized (appendParallelAllComponents) {
            appendParallelAllComponents.add(component);
        }
    }

    /**
     * Applied with removeAll, so every copy of the component is dropped from the parallel list.
     */
    public static void removeParallelComponent(Component component) {
        Objects.requireNonNull(component, "component can't be null");
        synchronized (removeParallelAllComponents) {
            removeParallelAllComponents.add(component);
        }
    }

    /**
     * True for the render thread or any of the worker threads held in these fields, compared by
     * identity. It is always false before the first surface callback sets runningThread.
     */
    public static boolean isJavaRuntimeEngineThread() {
        if (runningThread != null) {
            Thread th = Thread.currentThread();
            return th == runningThread || th == componentUpdateThread || th == executorThread || th == physicsThread || th == transformThread || th == soundThread;
        }
        return false;
    }

    public static boolean isOpenglEngineThread() {
        return runningThread != null && Thread.currentThread() == runningThread;
    }

    /**
     * Passes the GL context-loss notification to each class that keeps GL-side resources or native
     * buffers.
     */
    public static void lostContext() {
        NativeByteBuffer.lostContext();
        NativeFloatBuffer.lostContext();
        NativeIntBuffer.lostContext();
        NativeCharBuffer.lostContext();
        HeapTexture.lostContext();
        NativeTextureRGBA4.lostContext();
        NativeTextureR32F.lostContext();
        FBO.lostContext();
        VBO.lostContext();
        VIO.lostContext();
        Shader.lostContext();
        ObjController.lostContext();
        VertexManager.lostContext();
        LPTaskController.lostContext();
        GraphicsEngine.lostContext();
        NMGenerator.lostContext();
        FontController.lostContext();
    }

    public static void surfaceDestroyed() {
        NativeFloatBuffer.surfaceDestroyed();
        NativeIntBuffer.surfaceDestroyed();
        HeapTexture.surfaceDestroyed();
        NativeTextureRGBA4.surfaceDestroyed();
        NativeTextureR32F.surfaceDestroyed();
    }

    /**
     * Records the render thread and loads the GPU platform info first; onFrameUpdate and
     * onDrawFrame return early until that load has happened. It also loads the settings eagerly,
     * because onDrawFrame calls gameSettings.update only when the cache is non-null.
     */
    public static void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        runningThread = Thread.currentThread();
        GPUPlatform.load(gl, eglConfig);

        Input.init();

        graphicsEngine.onSurfaceCreated(gl, eglConfig);
        getGameSettings();
    }

    /**
     * Stores the new size both here and in Screen before the graphics engine sees it.
     */
    public static void onSurfaceChanged(int width, int height) {
        runningThread = Thread.currentThread();

        Engine.width = width;
        Engine.height = height;
        Screen.setWidth(width);
        Screen.setHeight(height);
        graphicsEngine.onSurfaceChanged(width, height);
    }

    /**
     * Until GPUPlatform is loaded, nothing runs, so queued runnables stay queued.
     */
    public static void onFrameUpdate(Context context) {
        if (!GPUPlatform.isLoaded())
            return;
        final List<JAVARuntime.Runnable> r;

        runningThread = Thread.currentThread();

        NativeByteBuffer.update();
        NativeFloatBuffer.update();
        NativeIntBuffer.update();
        NativeCharBuffer.update();
        HeapTexture.update();
        NativeTextureRGBA4.update();
        NativeTextureR32F.update();
        TextureInstance.update();
        FBO.update();
        VBO.update();
        VIO.update();
        Shader.update();
        ObjController.update();
        LPTaskController.update();
        Screen.update();

        // Locks are always taken in the order runnables then apppendRunnables. A runnable that
        // posts another during this loop only locks apppendRunnables, and the new one runs on the
        // next frame.
        synchronized (r = runnables) {
            if (!r.isEmpty()) {
                for (int i = 0; i < runnables.size(); i++) {
                    runnables.get(i).run();
                }
                runnables.clear();
            }

            synchronized (apppendRunnables) {
                if (!apppendRunnables.isEmpty()) {
                    runnables.addAll(apppendRunnables);
                    apppendRunnables.clear();
                }
            }
        }

        // Lock order here is engRunnables then engAppendRunnables. The pending list is merged in
        // and cleared, and then refilled with the runnables that return true. Because the lock is
        // reentrant, a runOnEngine call made from inside a running runnable on this thread can
        // also add to it.
        synchronized (engRunnables) {
            synchronized (engAppendRunnables) {
                engRunnables.addAll(engAppendRunnables);
                engAppendRunnables.clear();
                if (!engRunnables.isEmpty()) {
                    // Runnables returning true are kept for the next frame
                    for (int i = 0; i < engRunnables.size(); i++) {
                        EngineRunnable engineRunnable = engRunnables.get(i);
                        if (engineRunnable.run()) {
                            engAppendRunnables.add(engineRunnable);
                        }
                    }
                    engRunnables.clear();
                }
            }
        }

        Input.preFrame(context);
    }

    public static void onDrawFrame(final World world, final World editorWorld, int frameCount) {
        if (!GPUPlatform.isLoaded())
            return;

        // Example: if the caller restarts at frameCount 0 while the world is loaded,
        // loadedFrameCount is set to 0 and then incremented to 1 in that same frame.
        Engine.frameCount = frameCount;
        frameID++;

        if (frameCount == 0) {
            loadedFrameCount = 0;
        }

        if (WorldController.isLoaded()) {
            loadedFrameCount++;
        }

        if (gameSettings != null)
            gameSettings.update();

        // These services update before the null-world check, so they keep running when there is no
        // world.
        nmGenerator.update(loadedFrameCount);
        worldNavMesh.update();
        brushLoader.update();
        fontController.update();

        // Without a world, the counters are neither reset nor copied, and no worker threads start.
        if (world == null) {
            return;
        }

        //In-update
        tempObjCount.set(0);
        tempTransformCount.set(0);
        tempComponentCount.set(0);
        tempPooledObjectCount = 0;
        tempRenderedPooledObjectCount = 0;
        tempPhysicsObjs = 0;
        tempPhysicsColliders = 0;
        tempPhysicsTerrainChunks = 0;
        tempDrawCalls = 0;

        Profile p;
        // When the profiler is inactive, p is null and is still passed to pop.
        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Instantiates") : null;
        world.makeInstantiates();
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Editor Instantiates") : null;
        // Each spawned ghost gets its transform's back-reference rebound and its transforms
        // spawned before it joins ghostObjects. Spawns are applied before removals, so an object
        // queued for both in one frame ends up removed.
        synchronized (spawnGhosts) {
            for (int i = 0; i < spawnGhosts.size(); i++) {
                GameObject obj = spawnGhosts.get(i);
                obj.transform.gameObject = obj;
                obj.spawnTransforms(0, true);
                ghostObjects.add(obj);
            }
            spawnGhosts.clear();
        }

        synchronized (removeGhosts) {
            for (int i = 0; i < removeGhosts.size(); i++) {
                GameObject obj = removeGhosts.get(i);
                obj.unspawnTransforms();
                ghostObjects.remove(obj);
            }
            removeGhosts.clear();
        }
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Voxel chunks update") : null;
        ChunkController.update();
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Skinning update") : null;
        SkinningSplitter.update();
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("SUI pre-update") : null;
        supremeUI.preUpdate();
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Wireframe pre-update") : null;
        wireframeRenderer.enginePreUpdate();
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Components pre-update") : null;
        // The parallel pass below reads the preUpdate fields of ObjectComponents, so it runs after
        // this pre-update walk.
        preUpdateWorld(world, frameCount);
        ProfilerV2.pop(p);

        //Components parallel update
        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Components parallel-update") : null;
        parallelUpdateComponents();
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Components update") : null;
        updateWorld(world, frameCount);
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("SUI update") : null;
        supremeUI.update();
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Wireframe update") : null;
        wireframeRenderer.engineUpdate();
        ProfilerV2.pop(p);

        //Physics thread
        physicsThread = new Thread() {
            @Override
            public void run() {
                Profile p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Physics") : null;
                updatePhysicsWorld(world);
                ProfilerV2.pop(p);

                p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Transforms pos-physics") : null;
                transformUpdater.posPhysicsUpdate(frameID);
                ProfilerV2.pop(p);
            }
        };
        physicsThread.setName("Physics");
        physicsThread.setPriority(Thread.MAX_PRIORITY);
        physicsThread.start();

        //Sound Thread
        soundThread = new Thread() {
            @Override
            public void run() {
                Profile p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Sound") : null;
                soundEngine.calculateFrame();
                soundEngine.freeMemory();
                ProfilerV2.pop(p);
            }
        };
        soundThread.setName("Sound");
        soundThread.start();

        //Transforms Thread
        transformThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Profile p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Transforms update") : null;

                transformUpdater.updateSchedules();
                transformUpdater.update(frameID);

                ProfilerV2.pop(p);
            }
        });
        transformThread.setName("Transforms");
        transformThread.setPriority(Thread.MAX_PRIORITY);
        transformThread.start();

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Vertex update") : null;
        // Runs on the render thread before rendering, while the worker threads are still running.
        VertexManager.preUpdate();
        ProfilerV2.pop(p);

        //OpenGL Render
        if (graphicsEngine != null) {
            // preRender runs every frame. The scene renders from frame 0, while the screen quad,
            // GUI and 2D text start at START_JAVA_AFTER_FRAMES. At frameCount 9 only the scene is
            // drawn; at 10 the overlay is added. A ConcurrentModificationException is printed, and
            // the frame continues to the thread joins.
            try {
                // This profile is pushed whether or not the profiler is active, unlike most others
                // in this method.
                p = ProfilerV2.pushProfile("Graphics");
                graphicsEngine.preRender(world);
                if (frameCount > START_RENDERING_AFTER_FRAMES)
                    graphicsEngine.renderScene(world);
                if (frameCount >= START_JAVA_AFTER_FRAMES) {
                    graphicsEngine.drawQuadWithRender();
                    graphicsEngine.renderAllGUI();
                    graphicsEngine.fontRenderer2D.render(graphicsEngine);
                }
                graphicsEngine.freeMemory();
                ProfilerV2.pop(p);
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }

        // All three worker threads must finish before post-update reads their results. An
        // interrupt is only printed, and the remaining joins still run.
        Profile joinProfile = ProfilerV2.pushProfile("Thread join");
        try {
            p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Wait sound thread") : null;
            soundThread.join();
            ProfilerV2.pop(p);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Wait transforms thread") : null;
            transformThread.join();
            ProfilerV2.pop(p);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Wait physics thread") : null;
            physicsThread.join();
            ProfilerV2.pop(p);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ProfilerV2.pop(joinProfile);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("SUI pos-update") : null;
        supremeUI.posUpdate();
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Objects pos-update") : null;
        posUpdateWorld(world, frameCount);
        ProfilerV2.pop(p);

        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Transforms update") : null;
        transformUpdater.posUpdate();
        ProfilerV2.pop(p);

        // Publishes this frame's counters to the World for readers such as the profiler.
        world.ObjCount = tempObjCount.get();
        world.MatrixCount = tempTransformCount.get();
        world.pooledObjectCount = tempPooledObjectCount;
        world.visiblePooledObjectCount = tempRenderedPooledObjectCount;
        world.physicsObjsCount = tempPhysicsObjs;
        world.physicsCollidersCount = tempPhysicsColliders;
        world.physicsTerrainChunks = tempPhysicsTerrainChunks;
        world.drawCalls = tempDrawCalls;
        world.componentCount = tempComponentCount.get();
    }

    public static void afterFrameUpdate(Context context) {
        // Input's static posFrame runs after each frame.
        if (input != null)
            Input.posFrame();
    }

    /**
     * Adds are applied before removals. Collection.parallelStream needs Android API 24 (N), so
     * older devices update sequentially. On newer ones, components may run at the same time on
     * common-pool threads, so their parallel methods must tolerate concurrent calls.
     */
    private static void parallelUpdateComponents() {
        synchronized (appendParallelAllComponents) {
            parallelAllComponents.addAll(appendParallelAllComponents);
            appendParallelAllComponents.clear();
        }

        synchronized (removeParallelAllComponents) {
            parallelAllComponents.removeAll(removeParallelAllComponents);
            removeParallelAllComponents.clear();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (int i = 0; i < parallelAllComponents.size(); i++) {
                Component c = parallelAllComponents.get(i);
                callParallelUpdateToComponent(c);
            }
            return;
        }


        parallelAllComponents.parallelStream().forEach(component -> {
            callParallelUpdateToComponent(component);
        });
    }

    /**
     * A component whose GameObject fails notGarbage is logged and queued for removal, which takes
     * effect next frame rather than during the stream. Otherwise the component's gameObject is
     * replaced by the pre-update object, and editor components are left out of the count. The
     * started flag is set before parallelStart runs, so the first enabled, active call starts the
     * component and every later call updates it. A disabled component or an inactive object gets
     * parallelDisabledUpdate instead.
     */
    private static void callParallelUpdateToComponent(Component component) {
        if (ObjectUtils.notGarbage(component.gameObject)) {
            ObjectComponents components = component.gameObject.getComponentsEngine();
            component.gameObject = components.preUpdateObject;
            boolean ce = components.preUpdateIsEditor;
            if (!ce) {
                tempComponentCount.incrementAndGet();
            }

            if (components.preUpdateIsActive) {
                if (component.enabled) {
                    if (!component.privatedComponentParallelStartRunned) {
                        component.privatedComponentParallelStartRunned = true;
                        component.parallelStart(component.gameObject, ce);
                    } else {
                        component.parallelUpdate(component.gameObject, ce);
                    }
                } else
                    component.parallelDisabledUpdate(component.gameObject, ce);
            } else
                component.parallelDisabledUpdate(components.preUpdateObject, ce);
        } else {
            Log.e("Engine", "Cant update component(" + component.getTittle() + "), due to a null GameObject on Engine.class");
            removeParallelComponent(component);
        }

    }

    /**
     * World roots are walked before ghosts, and each root is the master of its whole subtree. The
     * size is read once, so roots added during the walk wait for the next frame.
     */
    public static void preUpdateWorld(World world, int frameCount) {
        List<GameObject> objs = world.getObjects();
        for (int i = 0, n = objs.size(); i < n; i++) {
            GameObject obj = objs.get(i);
            preUpdateComponents(obj, obj, true);
        }

        for (int i = 0, n = ghostObjects.size(); i < n; i++) {
            GameObject obj = ghostObjects.get(i);
            preUpdateComponents(obj, obj, true);
        }
    }

    /**
     * Activity is inherited: once an ancestor is disabled, each descendant takes the disabled path
     * whatever its own flag. For example, with the root enabled, a child disabled and a grandchild
     * enabled, the grandchild gets disabledPreUpdate. masterParent is set to the subtree's root.
     */
    private static void preUpdateComponents(GameObject obj, GameObject master, boolean active) {
        if (ProfilerV2.isActive())
            ProfilerV2.pushProfile("Object (" + obj.transform.name + ")");
        if (active)
            active = obj.isEnabled();
        obj.masterParent = master;
        if (active) {
            obj.getComponentsEngine().preUpdate(false);
        } else {
            obj.getComponentsEngine().disabledPreUpdate(false);
        }
        int n = obj.childrenCount();
        for (int i = 0; i < n; i++) {
            GameObject children = obj.childAt(i);
            preUpdateComponents(children, master, active);
        }
        ProfilerV2.pop(null);
    }

    public static void updateWorld(World world, int frameCount) {
        List<GameObject> objs = world.getObjects();
        for (int i = 0, n = objs.size(); i < n; i++) {
            GameObject obj = objs.get(i);
            updateComponents(obj, frameCount, true);
        }

        for (int i = 0, n = ghostObjects.size(); i < n; i++) {
            GameObject obj = ghostObjects.get(i);
            updateComponents(obj, frameCount, true);
        }
    }

    /**
     * obj.update runs whether or not the object is active. Physics schedules also run for inactive
     * objects, once frameCount reaches START_JAVA_AFTER_FRAMES.
     */
    private static void updateComponents(GameObject obj, int frameCount, boolean active) {
        Profile p;
        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Object (" + obj.transform.name + ")") : null;
        if (active)
            active = obj.isEnabled();
        obj.update();
        if (active) {
            obj.getComponentsEngine().update();
        } else {
            obj.getComponentsEngine().disabledUpdate();
        }
        if (frameCount >= Engine.START_JAVA_AFTER_FRAMES)
            obj.getObjectPhysics().runSchedules(obj);

        int i = 0;
        int n = obj.childrenCount();

        for (; i < n; i++) {
            GameObject children = obj.childAt(i);
            updateComponents(children, frameCount, active);
        }
        ProfilerV2.pop(p);
    }

    public static void posUpdateWorld(World world, int frameCount) {
        List<GameObject> objs = world.getObjects();
        for (int i = 0, n = objs.size(); i < n; i++) {
            GameObject obj = objs.get(i);
            posUpdateComponents(obj, true);
        }

        for (int i = 0, n = ghostObjects.size(); i < n; i++) {
            GameObject obj = ghostObjects.get(i);
            posUpdateComponents(obj, true);
        }
    }

    /**
     * Inactive objects and their descendants get no posUpdate at all, only a profiler marker.
     */
    private static void posUpdateComponents(GameObject obj, boolean active) {
        Profile p;
        p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Object (" + obj.transform.name + ")") : null;
        if (active)
            active = obj.isEnabled();
        if (active) {
            obj.getComponentsEngine().posUpdate();
        } else {
            ProfilerV2.pushPopProfile("Disabled");
        }

        int i = 0;
        int n = obj.childrenCount();

        for (; i < n; i++) {
            GameObject children = obj.childAt(i);
            posUpdateComponents(children, active);
        }
        ProfilerV2.pop(p);
    }

    /**
     * Runs on the physics thread. It is gated on loadedFrameCount, not the caller's frameCount, so
     * physics starts only after the world has been loaded for START_PHYSICS_AFTER_FRAMES drawn
     * frames. Only top-level world objects have their physics updated here; children and ghosts
     * are not visited.
     */
    private static void updatePhysicsWorld(World world) {
        if (loadedFrameCount >= Engine.START_PHYSICS_AFTER_FRAMES) {
            Profile p;
            p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Objects update") : null;
            List<GameObject> objs = world.getObjects();
            for (int i = 0, n = objs.size(); i < n; i++) {
                GameObject obj = objs.get(i);
                if (obj.isEnabled())
                    obj.getObjectPhysics().update(obj);
                else
                    obj.getObjectPhysics().disabledUpdate(obj);
            }
            ProfilerV2.pop(p);

            p = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Simulation") : null;
            // The simulation steps only while the game runs unpaused; otherwise the physics engine
            // gets stoppedUpdate.
            if (GameController.isRunningExcludePaused())
                physicsEngine.update(world);
            else
                physicsEngine.stoppedUpdate(world);
            ProfilerV2.pop(p);
        }
    }

    /**
     * Uses the application context from Main.
     */
    public static GameSettings getGameSettings() {
        return getGameSettings(Main.getContext());
    }

    /**
     * Loads the project's settings JSON on first use. Any exception is printed and falls back to a
     * default GameSettings. onDeserialize runs on both the loaded and the default instance before
     * the result is cached.
     */
    public static GameSettings getGameSettings(Context context) {
        if (gameSettings == null) {
            try {
                gameSettings = Core.classExporter.getBuilder().fromJson(Core.classExporter.loadJson("_PROJECT/settings.config", context), GameSettings.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (gameSettings == null) {
                gameSettings = new GameSettings();
            }
            gameSettings.onDeserialize();
        }
        return gameSettings;
    }

    /**
     * Queued objects join the ghost list at the next onDrawFrame that has a non-null world.
     */
    public static void spawnGhost(GameObject obj) {
        synchronized (spawnGhosts) {
            spawnGhosts.add(obj);
        }
    }

    public static void spawnGhosts(List<GameObject> objs) {
        synchronized (spawnGhosts) {
            spawnGhosts.addAll(objs);
        }
    }

    /**
     * The object's transforms are unspawned and it leaves the ghost list at the next onDrawFrame
     * that has a non-null world, after that frame's spawns are applied.
     */
    public static void deleteGhost(GameObject obj) {
        synchronized (removeGhosts) {
            removeGhosts.add(obj);
        }
    }

    public static void deleteGhosts(List<GameObject> objs) {
        synchronized (removeGhosts) {
            removeGhosts.addAll(objs);
        }
    }
}
