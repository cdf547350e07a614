/*
 * Holds the scene lists (HPOPs, terrains, lights, cameras, gizmos and two GUI lists) that other
 * code fills through synchronized add and remove methods, and drives GL drawing from them.
 * onSurfaceCreated builds both scene renderers and sets the base GL state, so it must run before
 * any render method, because the renderers stay null until then. The per-frame methods prepare the
 * managers, render the scene through the renderer picked by the graphics settings, composite each
 * camera's color texture onto the screen in layer order, and draw the GUI lists, which are emptied
 * after each draw. The static width and height from onSurfaceChanged are shared by the scene
 * render and the camera composite.
 */
package com.valrerix.enginestable.Engines.Graphics;

import JAVARuntime.GUIElement;
import JAVARuntime.GizmoElement;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.Profile;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.valrerix.enginestable.Engines.Engine.Batching.ParallelBatchingUpdater;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Filter;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialManager;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialReference;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Profiller.Extends.TimeCounter;
import com.valrerix.enginestable.Engines.Engine.Settings.GraphicsSettings;
import com.valrerix.enginestable.Engines.Engine.TextRender.FontRenderer2D;
import com.valrerix.enginestable.Engines.Engine.TextRender.FontRenderer3D;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Renderers.AdvancedSceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.Renderers.Lite.LiteSceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.WorldShaderDataListener;
import com.valrerix.enginestable.Engines.Graphics.Utils.BlendUtils;
import com.valrerix.enginestable.Engines.Graphics.VOS.FSQ;
import com.valrerix.enginestable.Engines.Graphics.VOS.QuadImage;
import com.valrerix.enginestable.Engines.Graphics.VOS.QuadImageAttributes;
import com.valrerix.enginestable.Engines.Graphics.VOS.ShaderManager;
import com.valrerix.enginestable.Engines.Graphics.VOS.VBOController;
import com.valrerix.enginestable.Engines.Graphics.VOS.VIOController;
import com.valrerix.enginestable.Engines.SupremeUI.Renderer.SUIRenderer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Controllers, managers and font renderers are final fields created with the engine, while the two
 * scene renderers are only created once a GL surface exists.
 */
public class GraphicsEngine {

    //Pre compiled renders stuffs
    public final ShaderManager shaderManager = new ShaderManager();
    /**
     * In this class the instance is only read by the null check in freeMemory; the material list
     * itself is the static MaterialManager.materials.
     */
    @Deprecated
    public final MaterialManager materialManager = new MaterialManager();
    /**
     * Both controllers are used here only to unbind their buffers after each GUI list is drawn.
     */
    public final VBOController vboController = new VBOController();
    public final VIOController vioController = new VIOController();

    //Scene datas
    private final List<HPOP> hpops = new ArrayList<>();
    /**
     * Passed with the other scene lists to the active renderer under its own lock; entries stay
     * until removeTerrain.
     */
    private final List<STerrain> terrains = new ArrayList<>();
    /**
     * Static, so one list is shared by every GraphicsEngine instance and the static accessors, and
     * the static lock methods and renderScene synchronize on the same object.
     */
    private final static List<Light> lights = new ArrayList<>();
    /**
     * Sorted in place by layer each time drawQuadWithRender runs, so the index order seen through
     * cameraAt can change between frames.
     */
    private final List<Camera> cameras = new ArrayList<>();
    /**
     * Gizmos are never removed one by one: they stay until freeMemory clears the whole list.
     */
    private final List<GizmoElement> gizmos = new ArrayList<>();
    /**
     * Holds the elements for one frame only: renderGUI empties it after drawing, so callers must
     * re-add elements every frame. While the game view is hidden the list is not drawn and not
     * cleared.
     */
    private final List<GUIElement> guiElements = new ArrayList<>();
    /**
     * Same one-frame lifetime as guiElements, but drawn without a parent rect and whatever the
     * game view's visibility.
     */
    private final List<GUIElement> editorGUIElements = new ArrayList<>();

    /**
     * Maps the renderer setting to an instance: Unselected logs a message and falls back to the
     * advanced renderer, and any other unknown value throws. Before onSurfaceCreated both results
     * are null.
     */
    public SceneRenderer getActiveRenderer() {
        GraphicsSettings.Renderer activeR = Engine.getGameSettings().getGraphicsSettings().renderer;

        if (activeR == GraphicsSettings.Renderer.Advanced) {
            return advSceneRenderer;

        } else if (activeR == GraphicsSettings.Renderer.Lite) {
            return liteSceneRenderer;

        } else if (activeR == GraphicsSettings.Renderer.Unselected) {
            System.out.println("Can't renderer with " + activeR + " graphics engine");
            return advSceneRenderer;

        } else {
            throw new RuntimeException("Can't renderer with " + activeR + " graphics engine");
        }
    }

    /**
     * Assigned in onSurfaceCreated, so a new pair replaces the old ones each time the surface is
     * recreated.
     */
    private AdvancedSceneRenderer advSceneRenderer;
    private LiteSceneRenderer liteSceneRenderer;

    //GUI stuffs
    public final SUIRenderer suiRenderer = new SUIRenderer();


    public final FontRenderer2D fontRenderer2D = new FontRenderer2D();
    public final FontRenderer3D fontRenderer3D = new FontRenderer3D();

    /**
     * Lets shader data code read lights and cameras by index without copying the lists. Null
     * entries and entries whose game object fails ObjectUtils.notGarbage come back as null, so
     * callers must skip nulls.
     */
    private final WorldShaderDataListener worldShaderDataListener = new WorldShaderDataListener() {
        @Override
        public int lightCount() {
            return lights.size();
        }

        @Override
        public Light lightAt(final int i) {
            final Light light = lights.get(i);
            // A stale light is reported as null rather than removed, so lightCount still counts
            // it.
            return light != null && ObjectUtils.notGarbage(light.gameObject) ? light : null;
        }

        @Override
        public int cameraCount() {
            return cameras.size();
        }

        @Override
        public Camera cameraAt(final int i) {
            final Camera camera = cameras.get(i);
            return camera != null && ObjectUtils.notGarbage(camera.gameObject) ? camera : null;
        }
    };

    /**
     * Static and shared, advanced once per preRender call.
     */
    public static final ParallelBatchingUpdater parallelBatchingUpdater = new ParallelBatchingUpdater();

    /**
     * Last size given to onSurfaceChanged, used as the full-screen size for the scene render, for
     * camera framebuffer sizes and for unbinding camera buffers.
     */
    public static int width;
    public static int height;
    public static int lineWidth = 1;

    private final TimeCounter timeCounter = new TimeCounter();

    /**
     * Runs once per new GL context: textures, shaders and fonts are set up on the new context
     * before the UI systems, then the fixed GL state is applied.
     */
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {



        // The renderers are built here, not in the field declarations, so that a fresh pair exists
        // for each new surface.
        this.advSceneRenderer = new AdvancedSceneRenderer();
        this.liteSceneRenderer = new LiteSceneRenderer();


        // The texture manager receives the new context before the default textures are added to
        // it.
        TextureManager.onSurfaceCreated(gl, config);
        TextureManager.addDefaultTextures();
        shaderManager.onSurfaceCreated();

        fontRenderer2D.onSurfaceCreated();
        fontRenderer3D.onSurfaceCreated();

        // Clears to opaque black; drawQuadWithRender sets the same colour again before its clear.
        final float color = 0;
        OGLES.glClearColor(color, color, color, 1.0f);

        // GL_LEQUAL also passes fragments at exactly the stored depth, so geometry drawn again at
        // the same depth is not rejected.
        OGLES.glEnable(GL10.GL_DEPTH_TEST);
        OGLES.glDepthFunc(GL10.GL_LEQUAL);

        // Back-face culling drops triangles facing away from the camera, with front faces set by
        // GL's default winding.
        OGLES.glEnable(GL10.GL_CULL_FACE);
        OGLES.glCullFace(GL10.GL_BACK);

        // These filters apply to whichever 2D texture is bound at this moment, not to every
        // texture made later.
        OGLES.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        OGLES.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        Engine.supremeUI.onSurfaceCreated();

        suiRenderer.onSurfaceCreated();
    }

    /**
     * Stores the size in the static fields used by the render methods; among the renderers only
     * the 3D font renderer is told about the change here.
     */
    public void onSurfaceChanged(final int width, final int height) {
        GraphicsEngine.width = width;
        GraphicsEngine.height = height;

        fontRenderer3D.onSurfaceChanged(width, height);
    }

    /**
     * Each preparation stage gets its own profile only while the profiler is active; otherwise pop
     * is called with null. The world argument is not used here.
     */
    public void preRender(final World world) {
        Profile preRender = null, pre;
        if (ProfilerV2.isActive()) {
            preRender = ProfilerV2.pushProfile("Pre-render");
        }

        pre = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Materials pre-render") : null;
        // Material preparation runs first, ahead of batching, textures, wireframe, 2D text, SUI
        // and particles, in that fixed order.
        MaterialManager.preRender();
        ProfilerV2.pop(pre);

        pre = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Parallel batching") : null;
        parallelBatchingUpdater.update();
        ProfilerV2.pop(pre);

        pre = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Texture pre-render") : null;
        TextureManager.preRender();
        ProfilerV2.pop(pre);

        pre = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Wireframe pre-render") : null;
        Engine.wireframeRenderer.preRender();
        ProfilerV2.pop(pre);

        pre = ProfilerV2.isActive() ? ProfilerV2.pushProfile("2D Texts pre-render") : null;
        fontRenderer2D.preRender();
        ProfilerV2.pop(pre);

        pre = ProfilerV2.isActive() ? ProfilerV2.pushProfile("SUI pre-render") : null;
        suiRenderer.preRender();
        ProfilerV2.pop(pre);

        pre = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Particles pre-render") : null;
        ParticleRenderer.preRender();
        ProfilerV2.pop(pre);

        ProfilerV2.pop(preRender);
    }

    /**
     * The renderer setting is read again inside the locks, so a change takes effect on the next
     * scene render. An unknown value logs a message and renders nothing, while the wireframe
     * post-render still runs.
     */
    public void renderScene(final World world) {
        Profile renderWorld = null, postRender;
        if (ProfilerV2.isActive()) {
            renderWorld = ProfilerV2.pushProfile("Render world");
        }
        // The gizmo, camera, light, HPOP and terrain locks are held for the whole scene render, so
        // adding or removing any of them from another thread waits until this render finishes.
        synchronized (gizmos) {
        // Any other code that takes more than one of these locks must take them in the same order
        // (gizmos, cameras, lights, hpops, terrains) to avoid a deadlock with this method.
        synchronized (cameras) {
        synchronized (lights) {
        synchronized (hpops) {
        synchronized (terrains) {
            GraphicsSettings.Renderer activeR = Engine.getGameSettings().getGraphicsSettings().renderer;
            if (activeR == GraphicsSettings.Renderer.Advanced) {
                advSceneRenderer.render(world, width, height, cameras, lights, MaterialManager.materials, hpops, terrains, gizmos);

            } else if (activeR == GraphicsSettings.Renderer.Lite) {
                liteSceneRenderer.render(world, width, height, cameras, lights, MaterialManager.materials, hpops, terrains, gizmos);

            } else {
                System.out.println("Can't renderer with " + activeR + " graphics engine");
            }


        }
        }
        }
        }
        }

        // Runs after all five locks are released, so it does not block list changes.
        postRender = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Wireframe pos-render") : null;
        Engine.wireframeRenderer.posRender();
        ProfilerV2.pop(postRender);

        ProfilerV2.pop(renderWorld);
    }

    /**
     * Clears the screen, then draws each camera's rendered color texture as a quad in that
     * camera's screen rect. Cameras are sorted ascending by layer, so a higher layer is drawn
     * later and lands on top under the normal blend.
     */
    public void drawQuadWithRender() {
        Profile worldDraw = null;
        if (ProfilerV2.isActive()) {
            worldDraw = ProfilerV2.pushProfile("Draw camera quad");
        }

        BlendUtils.enableBlend();
        BlendUtils.setNormalBlend();

        final float col = 0f;
        OGLES.glClearColor(col, col, col, 1.0f);
        OGLES.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        synchronized (cameras) {
            // A null camera sorts as layer 0.
            Collections.sort(cameras, (c1, c2) -> {
                final float layer1 = c1 != null ? c1.getLayer() : 0;
                final float layer2 = c2 != null ? c2.getLayer() : 0;
                return Float.compare(layer1, layer2);
            });

            GraphicsSettings.Renderer activeR = Engine.getGameSettings().getGraphicsSettings().renderer;
            if (activeR == GraphicsSettings.Renderer.Advanced) {
                for (int i = 0; i < cameras.size(); i++) {
                    final Camera camera = cameras.get(i);

                    // A camera is composited only if it allows rendering, is shown on screen and
                    // its buffer exists with color textures; otherwise it is skipped for this
                    // frame.
                    if (camera.allowRender && camera.showInScreen) {
                        boolean ready = true;
                        if (camera.sBuffer == null || !camera.sBuffer.hasColorTextures()) {
                            ready = false;
                        }

                        if (ready) {
                            // The full-screen quad is created and loaded lazily per camera; a
                            // failed draw below drops it so it is loaded again on the next frame.
                            if (camera.fsq == null) {
                                camera.fsq = new FSQ();
                                camera.fsq.load("Engine/Primitives/Models/fsq.obj");

                            }


                            // With filters, the camera buffer is bound again at the camera's pixel
                            // rect size so every filter's preDraw works on it before the quad is
                            // drawn.
                            if (!camera.filters.isEmpty()) {

                                // The rect is a fraction of the screen; for example a 1920-pixel
                                // width and a scaled rect width of 0.333 give 639.36, truncated to
                                // 639.
                                final int framebufferWidth = (int) (width * camera.getScaledRectWidth());
                                final int framebufferHeight = (int) (height * camera.getScaledRectHeight());

                                final int renderPercentage = camera.renderPercentage;

                                final int optimizedW = Mathf.clampMin(2, framebufferWidth);
                                final int optimizedH = Mathf.clampMin(2, framebufferHeight);

                                int optimizedP = (int) Mathf.max(
                                        Mathf.ceil(2.0f / (float) optimizedW),
                                        Mathf.ceil(2.0f / (float) optimizedH)
                                );

                                // The bind percentage is derived from the clamped sizes together
                                // with the camera's renderPercentage.
                                optimizedP = Mathf.clampMin(optimizedP, renderPercentage);

                                camera.sBuffer.bind(optimizedW, optimizedH, optimizedP);

                                for (int j = 0; j < camera.filters.size(); j++) {
                                    final Filter filter = camera.filters.get(j);
                                    if (filter != null) {
                                        filter.preDraw(camera.sBuffer, camera);
                                    }
                                }
                                // Unbinding gets the full surface size, not the camera's rect
                                // size.
                                camera.sBuffer.unbind(width, height);
                            }
                            // Draws the buffer's color texture into the camera's scaled rect
                            // position and size on screen.
                            boolean drawed = camera.fsq.draw(camera.sBuffer.getColorTexture(), camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY());

                            if (!drawed) {
                                camera.fsq = null;
                            }

                            // posDraw runs after the quad is on screen, in the same list order as
                            // preDraw, and skips null filters.
                            if (!camera.filters.isEmpty()) {
                                for (int j = 0; j < camera.filters.size(); j++) {
                                    final Filter filter = camera.filters.get(j);
                                    if (filter != null) {
                                        filter.posDraw(camera.sBuffer, camera);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activeR == GraphicsSettings.Renderer.Lite) {
                // The Lite path composites from the camera's liteFBO in the same layer order, but
                // runs no filters.
                for (int i = 0; i < cameras.size(); i++) {
                    final Camera camera = cameras.get(i);

                    if (camera.allowRender && camera.showInScreen) {
                        boolean ready = true;
                        if (camera.liteFBO == null || !camera.liteFBO.hasColorTextures()) {
                            ready = false;
                        }

                        if (ready) {
                            if (camera.fsq == null) {
                                camera.fsq = new FSQ();
                                camera.fsq.load("Engine/Primitives/Models/fsq.obj");

                            }

                            boolean drawed = camera.fsq.draw(camera.liteFBO.getColorTexture(), camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectPosX(), camera.getScaledRectPosY());

                            if (!drawed) {
                                camera.fsq = null;
                            }
                        }
                    }
                }

            } else {
                System.out.println("Can't renderer with " + activeR + " graphics engine");
            }
        }


        // Blending is switched off and reset to the normal mode so later drawing starts from a
        // known state.
        BlendUtils.disableBlend();
        BlendUtils.setNormalBlend();

        ProfilerV2.pop(worldDraw);
    }

    /**
     * Both lists are drawn with transparent blending, game GUI first and editor GUI second, so
     * editor elements appear over game elements.
     */
    public void renderAllGUI() {

        BlendUtils.enableBlend();
        BlendUtils.setTransparentBlend();

        renderGUI();
        renderEditorGUI();

        BlendUtils.disableBlend();
        BlendUtils.setNormalBlend();
    }

    /**
     * When the game view is hidden this returns after popping its profile, skipping both the GUI
     * elements and SUI, and the element list keeps its entries.
     */
    public void renderGUI() {
        Profile guiRender = null, suiRender;
        if (ProfilerV2.isActive()) {
            guiRender = ProfilerV2.pushProfile("Render GUI");
        }

        if (!GameView.staticCalls.isVisible()) {
            ProfilerV2.pop(guiRender);
            return;
        }

        // Drawing happens while holding the list lock, so addGUIElement from another thread waits
        // until the list has been drawn and cleared.
        synchronized (this.guiElements) {
            renderGUI(this.guiElements, GameView.staticCalls.getRect());
        }

        // Buffers are unbound after the list so SUI, which draws next, starts with nothing bound.
        vboController.unbindVAO();
        vioController.unbindVIO();

        ProfilerV2.pop(guiRender);

        suiRender = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Render SUI") : null;
        suiRenderer.onGUI();
        ProfilerV2.pop(suiRender);
    }

    /**
     * Drawn with a null parent rect and no visibility check, so editor elements are drawn even
     * when the game view is hidden.
     */
    public void renderEditorGUI() {
        Profile editorGUIRender = null;
        if (ProfilerV2.isActive()) {
            editorGUIRender = ProfilerV2.pushProfile("Render editor GUI");
        }

        synchronized (this.editorGUIElements) {
            renderGUI(this.editorGUIElements, null);
        }

        vboController.unbindVAO();
        vioController.unbindVIO();

        ProfilerV2.pop(editorGUIRender);
    }

    /**
     * An empty list returns before any shader work. Otherwise the quad shader is loaded once,
     * tracked by QuadImage.shaderLoadedInOGL, and elements are drawn in ascending layer order;
     * null entries sort as layer 0.
     */
    private void renderGUI(final List<GUIElement> guis, final PercentageRect parent) {
        if (guis.isEmpty()) {
            return;
        }

        if (!QuadImage.shaderLoadedInOGL) {
            QuadImage.load("Engine/Primitives/Models/fsq.obj", "Engine/GUI/guiquad", shaderManager);
        }

        final QuadImageAttributes attributes = QuadImage.attributes(shaderManager);

        // Fewer than two elements need no ordering, so the sort is skipped.
        if (guis.size() >= 2)
            Collections.sort(guis, (g1, g2) -> {
                final float layer1 = g1 != null ? g1.getLayer() : 0;
                final float layer2 = g2 != null ? g2.getLayer() : 0;
                return Float.compare(layer1, layer2);
            });

        for (int i = 0; i < guis.size(); i++)
            guis.get(i).drawRender(this, parent);

        // Quad attributes are disabled once after all elements, not once per element.
        QuadImage.disableAttributes(attributes);

        // Clearing here gives each element a one-frame lifetime.
        guis.clear();
    }

    /**
     * A null gizmo throws NullPointerException at once instead of failing later inside the scene
     * render.
     */
    public void addGizmo(final GizmoElement gizmo) {
        Objects.requireNonNull(gizmo, "gizmo element can't be null");

        synchronized (gizmos) {
            gizmos.add(gizmo);
        }
    }

    public void addGUIElement(final GUIElement gui) {
        Objects.requireNonNull(gui, "gui element can't be null");

        synchronized (guiElements) {
            guiElements.add(gui);
        }
    }

    public void addEditorGUIElement(final GUIElement gui) {
        Objects.requireNonNull(gui, "gui element can't be null");

        synchronized (editorGUIElements) {
            editorGUIElements.add(gui);
        }
    }

    /**
     * The lock covers only this call, so a count followed by cameraAt can see a different list if
     * another thread adds or removes a camera in between.
     */
    public int cameraCount() {
        synchronized (cameras) {
            return cameras.size();
        }
    }

    public Camera cameraAt(final int i) {
        synchronized (cameras) {
            return cameras.get(i);
        }
    }

    public void addCamera(final Camera value) {
        Objects.requireNonNull(value, "value can't be null");

        synchronized (cameras) {
            cameras.add(value);
        }
    }

    public void removeCamera(final Camera value) {
        Objects.requireNonNull(value, "value can't be null");

        synchronized (cameras) {
            // Removes the first equal entry; a camera not in the list leaves it unchanged.
            cameras.remove(value);
        }
    }

    public int hpopCount() {
        synchronized (hpops) {
            return hpops.size();
        }
    }

    public HPOP hpopAt(final int i) {
        synchronized (hpops) {
            return hpops.get(i);
        }
    }

    public void addHPOP(final HPOP value) {
        Objects.requireNonNull(value, "value can't be null");

        synchronized (hpops) {
            hpops.add(value);
        }
    }

    public void removeHPOP(final HPOP value) {
        Objects.requireNonNull(value, "value can't be null");

        synchronized (hpops) {
            hpops.remove(value);
        }
    }

    public static int lightCount() {
        synchronized (lights) {
            return lights.size();
        }
    }

    public static Light lightAt(final int i) {
        synchronized (lights) {
            return lights.get(i);
        }
    }

    /**
     * Adds without a null check, so a null entry can reach the list; the shader data listener
     * reports such an entry as null.
     */
    public static void addLight(final Light value) {
        synchronized (lights) {
            lights.add(value);
        }
    }

    /**
     * The index must be between 0 and the current size, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public static void addLight(final int index, final Light value) {
        Objects.requireNonNull(value, "value can't be null");

        synchronized (lights) {
            lights.add(index, value);
        }
    }

    public static void removeLight(final Light value) {
        Objects.requireNonNull(value, "value can't be null");

        synchronized (lights) {
            lights.remove(value);
        }
    }

    public int terrainCount() {
        synchronized (terrains) {
            return terrains.size();
        }
    }

    public STerrain terrainAt(final int i) {
        synchronized (terrains) {
            return terrains.get(i);
        }
    }

    public void addTerrain(final STerrain value) {
        Objects.requireNonNull(value, "value can't be null");

        synchronized (terrains) {
            terrains.add(value);
        }
    }

    public void removeTerrain(final STerrain value) {
        Objects.requireNonNull(value, "value can't be null");

        synchronized (terrains) {
            terrains.remove(value);
        }
    }

    /**
     * Stops drawing for each frame MR and SMR of every live material, then clears the gizmo and
     * both GUI lists. Cameras, lights, HPOPs and terrains are left as they are.
     */
    public void freeMemory() {
        if (materialManager != null) {
            // The material list is walked without a lock, so an IndexOutOfBoundsException from a
            // list that shrinks mid-loop ends the walk instead of propagating.
            for (int i = 0; i < MaterialManager.materials.size(); i++) {
                try {
                    final MaterialReference matReference = MaterialManager.materials.get(i);
                    // Only references that pass weakTest and still yield a material are touched.
                    if (matReference != null && matReference.weakTest()) {
                        final Material material = matReference.get();
                        if (material != null) {
                            for (int j = 0; j < material.frameMRCount(); j++) {
                                material.frameMRAt(j).allowRender = false;
                            }
                            for (int j = 0; j < material.frameSMRCount(); j++) {
                                material.frameSMRAt(j).allowRender = false;
                            }
                        }
                    }
                } catch (final IndexOutOfBoundsException ex) {
                    break;
                }
            }
        }

        synchronized (gizmos) {
            gizmos.clear();
        }

        synchronized (guiElements) {
            guiElements.clear();
        }

        synchronized (editorGUIElements) {
            editorGUIElements.clear();
        }
    }

    boolean camerasFQSPrepared = false;

    boolean guiattributesPrepared = false;

    /**
     * Static; informs the texture and shader managers that the GL context is gone. The scene
     * renderers are not touched here, since onSurfaceCreated builds new ones.
     */
    public static void lostContext() {
        TextureManager.lostContext();
        ShaderManager.lostContext();
    }

}
