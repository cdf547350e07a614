/*
 * Draws each camera's view of a world into that camera's own off-screen frame buffer, using four
 * variants of one "Lite/Diffuse" shader template that the constructor compiles on the engine
 * thread. Until that compile has finished, render returns without drawing. For each camera, the
 * private render runs passes in a fixed order: opaque vertex-UV, opaque world-UV, background,
 * particles, z-sorted transparent passes, gizmos, and finally a draw-in-front round. DrawListener
 * filters pick the materials for each pass, and the opaque filters also set frameHas* flags that
 * decide whether later passes run at all. Transparent passes gather draws into the shared
 * transparentElements list, sort it by z, draw it and empty it.
 */
package com.valrerix.enginestable.Engines.Graphics.Renderers.Lite;

import android.opengl.GLES20;

import JAVARuntime.Color;
import JAVARuntime.GizmoElement;
import JAVARuntime.GizmoObject;
import JAVARuntime.GizmoTransform;

import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.Profile;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialManager;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialReference;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.Wireframe.WireframeRenderer;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.Generic.RenderPass;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributes;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderCache;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Lite.LiteDiffuseBinder;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.Utils.BlendUtils;
import com.valrerix.enginestable.Engines.Graphics.Utils.LiteSkyboxRenderer;
import com.valrerix.enginestable.Engines.Graphics.VOS.SkeletonAttach;
import com.valrerix.enginestable.Engines.Graphics.VOS.VertexAttach;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Uses helpers and counters inherited from SceneRenderer, such as attachVertexAttributes,
 * renderVertex, setAttributes, renderMaterialObjects, initFrameBuffer, totalTriangles and
 * DEBUG_BUFFERS, and adds only the pass ordering and material routing.
 */
public class LiteSceneRenderer extends SceneRenderer {

    /**
     * Hands binding straight to ShaderBinder.bindDeffered and returns whatever index it produces;
     * the camera argument is not used.
     */
    private static final BindListener DEFERRED_BINDER = new BindListener() {
        @Override
        public int bind(Material material, ShaderBinder shaders, Shader shader, int lastIndex, ShaderAttributes attributes, Camera camera) {
            return shaders.bindDeffered(material, shader, lastIndex, attributes);
        }
    };

    /**
     * Accepts every model and skinned renderer, so the DrawListener material filters alone decide
     * what each pass draws.
     */
    private static final Filter DEFERRED_FILTER = new Filter() {
        @Override
        public boolean render(ModelRenderer renderer) {
            return true;
        }

        @Override
        public boolean render(SkinnedModelRenderer renderer) {
            return true;
        }
    };
    /**
     * Filter for the first opaque pass, and also the classifier for the frame. It accepts only
     * LiteDiffuseBinder materials that are not draw-in-front, use vertex UVs and are not ordered
     * by Z. Each material it rejects raises a flag that turns on a later pass. For example, an
     * opaque world-UV binder returns false here but sets frameHasWorldUv, so render then runs the
     * world-UV opaque pass.
     */
    private final DrawListener drawDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder diffuseBinder = (LiteDiffuseBinder) binder;

                // This check runs first, so a draw-in-front material only raises
                // frameHasDrawInFront in this round. Its UV and transparency flags are raised
                // later, by the draw-in-front listener.
                if (binder.isDrawInFront()) {
                    frameHasDrawInFront = true;
                    return false;
                }

                if (diffuseBinder.uvSource == LiteDiffuseBinder.UV.Vertex) {
                    if (diffuseBinder.isOrderedByZ()) {
                        frameHasTransparentDiffuse = true;
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    // For world-UV materials the flag is chosen by the transparency field, while
                    // the world-UV pass filters below choose by isOrderedByZ.
                    if (diffuseBinder.transparency != LiteDiffuseBinder.Transparency.Opaque) {
                        frameHasTransparentWorldUv = true;
                    } else {
                        frameHasWorldUv = true;
                    }
                    return false;
                }
            }
            return false;
        }
    };
    /**
     * Same routing as drawDiffuseListener, but only for draw-in-front materials. All others are
     * rejected without touching the flags, so in the second round the flags describe front
     * materials only. render clears three flags before this listener runs.
     */
    private final DrawListener drawDIFDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder diffuseBinder = (LiteDiffuseBinder) binder;

                if (!binder.isDrawInFront()) {
                    return false;
                }

                if (diffuseBinder.uvSource == LiteDiffuseBinder.UV.Vertex) {
                    if (diffuseBinder.isOrderedByZ()) {
                        frameHasTransparentDiffuse = true;
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    if (diffuseBinder.transparency != LiteDiffuseBinder.Transparency.Opaque) {
                        frameHasTransparentWorldUv = true;
                    } else {
                        frameHasWorldUv = true;
                    }
                    return false;
                }
            }
            return false;
        }
    };
    /**
     * Pure filter for the vertex-UV transparent pass, with no flag side effects. It accepts
     * Z-ordered, non-front LiteDiffuseBinder materials with vertex UVs.
     */
    private final DrawListener drawTransparentDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder diffuseBinder = (LiteDiffuseBinder) binder;

                if (!diffuseBinder.isOrderedByZ()) {
                    return false;
                }

                if (binder.isDrawInFront()) {
                    return false;
                }

                if (diffuseBinder.uvSource == LiteDiffuseBinder.UV.Vertex) {
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Draw-in-front counterpart of drawTransparentDiffuseListener: Z-ordered, front, vertex UVs.
     */
    private final DrawListener drawDIFTransparentDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder diffuseBinder = (LiteDiffuseBinder) binder;

                if (!diffuseBinder.isOrderedByZ()) {
                    return false;
                }

                if (!binder.isDrawInFront()) {
                    return false;
                }

                if (diffuseBinder.uvSource == LiteDiffuseBinder.UV.Vertex) {
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Filter for the opaque world-UV pass: materials not ordered by Z, not draw-in-front, with
     * world UVs.
     */
    private final DrawListener drawWorldUVDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder diffuseBinder = (LiteDiffuseBinder) binder;

                if (diffuseBinder.isOrderedByZ()) {
                    return false;
                }

                if (binder.isDrawInFront()) {
                    return false;
                }

                if (diffuseBinder.uvSource == LiteDiffuseBinder.UV.World) {
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Draw-in-front counterpart of drawWorldUVDiffuseListener.
     */
    private final DrawListener drawDIFWorldUVDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder diffuseBinder = (LiteDiffuseBinder) binder;

                if (diffuseBinder.isOrderedByZ()) {
                    return false;
                }

                if (!binder.isDrawInFront()) {
                    return false;
                }

                if (diffuseBinder.uvSource == LiteDiffuseBinder.UV.World) {
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Filter for the transparent world-UV pass: Z-ordered, not draw-in-front, world UVs.
     */
    private final DrawListener drawTransparentWorldUVDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder diffuseBinder = (LiteDiffuseBinder) binder;

                if (!diffuseBinder.isOrderedByZ()) {
                    return false;
                }

                if (binder.isDrawInFront()) {
                    return false;
                }

                if (diffuseBinder.uvSource == LiteDiffuseBinder.UV.World) {
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Draw-in-front counterpart of drawTransparentWorldUVDiffuseListener.
     */
    private final DrawListener drawDIFTransparentWorldUVDiffuseListener = new DrawListener() {
        @Override
        public boolean filterMaterial(ShaderBinder binder) {
            if (binder instanceof LiteDiffuseBinder) {
                LiteDiffuseBinder diffuseBinder = (LiteDiffuseBinder) binder;

                if (!diffuseBinder.isOrderedByZ()) {
                    return false;
                }

                if (!binder.isDrawInFront()) {
                    return false;
                }

                if (diffuseBinder.uvSource == LiteDiffuseBinder.UV.World) {
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Receives each candidate transparent draw from prepassZOrderedMaterialObjects and queues it,
     * with its matrix and z, in transparentElements. drawTransparentShader later sorts and draws
     * that list.
     */
    private final PrepassListener prepassListener = new PrepassListener() {

        @Override
        public void addElement(ModelRenderer renderer, Material material, Vertex vertex, float[] matrix, float z, boolean dualFace) {
            transparentElements.add(new TransparentElement(renderer, material, vertex, matrix, z, dualFace));
        }

        @Override
        public void addElement(SkinnedModelRenderer renderer, Material material, Vertex vertex, float[] matrix, float z, boolean dualFace) {
            transparentElements.add(new TransparentElement(renderer, material, vertex, matrix, z, dualFace));
        }
    };
    /**
     * Created on first use in drawGizmos and reused after that; it carries the texture and colour
     * of each material gizmo.
     */
    private Material gizmoMaterial;
    /**
     * Also created on first use. Transparent gizmos get their texture and colour mirrored onto it,
     * but the gizmo draw binds gizmoMaterial's pass.
     */
    private Material transparentGizmoMaterial;
    /**
     * Set by the posted engine runnable and null until it has run. drawShader and
     * drawTransparentShader return early while the variant they are given is null.
     */
    public DeferredMaterialShader diffuseShader = null, transparentDiffuseShader = null, diffuseWorldUVShader = null, transparentDiffuseWorldUVShader = null;
    private LiteSkyboxRenderer simpleSkyboxRenderer = null;
    /**
     * Each of these per-camera flags is cleared at the start of the private render and set only by
     * the opaque DrawListeners. Each one gates an extra pass.
     */
    private boolean frameHasWorldUv = false;
    private boolean frameHasTransparentDiffuse = false;
    private boolean frameHasTransparentWorldUv = false;
    private boolean frameHasDrawInFront = false;
    /**
     * Filled during the prepass and emptied at the end of each drawTransparentShader call, so
     * every transparent pass starts from an empty list.
     */
    private final List<TransparentElement> transparentElements = new ArrayList<>();
    /**
     * Becomes true only as the last step of the constructor's posted runnable.
     */
    private boolean loaded = false;
    /**
     * Gizmos already drawn as pure wireframe in this call. The material stage skips them, and the
     * list is cleared before drawGizmos returns.
     */
    private final List<GizmoElement> removeGizmos = new ArrayList<>();
    /**
     * The distinct gizmo vertices for one material pass, compared by identity. Each vertex is
     * attached once and then drawn for every gizmo that shares it.
     */
    private final List<Vertex> vertiices = new LinkedList<>();

    /**
     * Given the gizmo materials through setMaterial when those materials are first created.
     */
    private final ModelRenderer matLink = new ModelRenderer();
    private final ModelRenderer transMatLink = new ModelRenderer();

    /**
     * Scratch scale for camera-scaled gizmos, reused on every draw rather than allocated.
     */
    private final Vector3 tmpGizmoScale = new Vector3();

    /**
     * Compilation is posted to the engine thread instead of running in the constructor. All four
     * variants come from the same template and differ only in deferredPass conditions: diffuse has
     * disableAlpha, transparentDiffuse has none, diffuseWorldUV has useWorldUV and disableAlpha,
     * and transparentDiffuseWorldUV has useWorldUV only.
     */
    public LiteSceneRenderer() {
        Engine.postOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                final LiteSceneRenderer sceneRenderer = LiteSceneRenderer.this;
                // Each variant keeps its own compile() result, and its conditions are set on that
                // result's deferredPass.
                final DeferredMaterialShader diffuseShader = Engine.graphicsEngine.getActiveRenderer().shaderTemplates.find("Lite/Diffuse").compile();
                diffuseShader.deferredPass.setCondition("disableAlpha", true);
                sceneRenderer.diffuseShader = diffuseShader;
                final DeferredMaterialShader transparentDiffuseShader = Engine.graphicsEngine.getActiveRenderer().shaderTemplates.find("Lite/Diffuse").compile();
                sceneRenderer.transparentDiffuseShader = transparentDiffuseShader;
                final DeferredMaterialShader diffuseWorldUVShader = Engine.graphicsEngine.getActiveRenderer().shaderTemplates.find("Lite/Diffuse").compile();
                diffuseWorldUVShader.deferredPass.setCondition("useWorldUV", true);
                diffuseWorldUVShader.deferredPass.setCondition("disableAlpha", true);
                sceneRenderer.diffuseWorldUVShader = diffuseWorldUVShader;
                final DeferredMaterialShader transparentDiffuseWorldUVShader = Engine.graphicsEngine.getActiveRenderer().shaderTemplates.find("Lite/Diffuse").compile();
                transparentDiffuseWorldUVShader.deferredPass.setCondition("useWorldUV", true);
                sceneRenderer.transparentDiffuseWorldUVShader = transparentDiffuseWorldUVShader;
                // The skybox renderer calls back into this renderer for matrices, G-buffer input,
                // full-screen quads and vertex drawing, so the skybox uses the same helpers as the
                // scene passes.
                sceneRenderer.simpleSkyboxRenderer = new LiteSkyboxRenderer();
                sceneRenderer.simpleSkyboxRenderer.start(sceneRenderer, new LiteSkyboxRenderer.Listener() {
                    @Override
                    public void bindMatrixes(float[] view, float[] inverseView, float[] frustum, float[] inverseFrustum, ShaderAttributes attributes, ShaderCache cache) {
                        sceneRenderer.bindMatrixes(view, inverseView, frustum, inverseFrustum, attributes, cache);
                    }

                    @Override
                    public int bindGBufferHasInput(FrameBuffer frameBuffer, ShaderAttributes shaderAttributes, int lastIndex) {
                        return sceneRenderer.bindGBufferHasInput(frameBuffer, shaderAttributes, lastIndex);
                    }

                    @Override
                    public void drawFSQ(ShaderAttributes shaderAttributes) {
                        sceneRenderer.drawFSQ(shaderAttributes);
                    }

                    @Override
                    public VertexAttach bindVertex(ShaderAttributes shaderAttributes, Vertex vertex) {
                        return sceneRenderer.attachVertexAttributes(vertex, shaderAttributes);
                    }

                    @Override
                    public void unbindVertex(VertexAttach vertexAttach) {
                        sceneRenderer.dettachVertexAttributes(vertexAttach);
                    }

                    @Override
                    public void renderVertex(Vertex vertex) {
                        sceneRenderer.renderVertex(vertex);
                    }

                    @Override
                    public void renderVertex(ShaderAttributes shaderAttributes, Vertex vertex, float[] matrix) {
                        sceneRenderer.renderVertex(shaderAttributes, vertex, matrix);
                    }
                });
                // Set only after all four shader fields and the skybox renderer have been
                // assigned.
                sceneRenderer.loaded = true;
            }
        });
    }

    /**
     * Draws every eligible camera in list order into its own frame buffer. An exception for one
     * camera is printed and the loop moves on to the next camera. Triangle and vertex totals cover
     * all cameras and are written to the world at the end.
     */
    @Override
    public void render(World world, int width, int height, List<Camera> cameras, List<Light> lights, List<MaterialReference> materials, List<HPOP> hropbjects, List<STerrain> sTerrains, List<GizmoElement> gizmoElements) {

        //Shaders not loaded yet, wait
        if (!loaded) {
            // Returning here skips the counter reset, so the world keeps the counts from the last
            // rendered frame.
            return;
        }

        //Clean up
        totalTriangles = 0;
        // These totals are reset once per call, not once per camera, so the counts written to the
        // world add up across all cameras.
        totalVertices = 0;
        statistics.reset();

        //Render
        for (int i = 0; i < cameras.size(); i++) {
            Camera camera = cameras.get(i);

            // Skips null cameras, cameras with allowRender off, and cameras whose game object
            // fails ObjectUtils.notGarbage.
            if (camera == null || !camera.allowRender || !ObjectUtils.notGarbage(camera.gameObject)) {
                continue;
            }

            try {
                perCameraStatistics.reset();
                camera.preRender();

                // The buffer size is the output size times the camera's scaled rect, truncated.
                // For example, a width of 1080 with a rect width of 0.5 gives 540.
                int textureWidth = (int) (width * camera.getScaledRectWidth());
                int textureHeight = (int) (height * camera.getScaledRectHeight());

                float[] viewMatrix = camera.getViewMatrix();
                float[] inverseViewMatrix = camera.getInverseViewMatrix();
                float[] frustumMatrix = camera.getFrustumMatrix();
                float[] inverseFrustumMatrix = camera.getInverseFrustumMatrix();
                Vector3 cameraPosition = camera.getRenderCameraPosition();

                int renderPercentage = camera.renderPercentage;
                // Raises each dimension to at least 2, so the divisions below never divide by
                // zero.
                textureWidth = Mathf.clampMin(2, textureWidth);
                textureHeight = Mathf.clampMin(2, textureHeight);


                // With both sides at least 2, each ceil(2f / side) is 1. For example, 2/540 is
                // about 0.0037, whose ceil is 1, and 2/2 is 1. buffScale is therefore 1, and
                // renderPercentage is only raised from values below 1.
                int buffScale = (int) Mathf.max(Mathf.ceil(2f / textureWidth), Mathf.ceil(2f / textureHeight));

                //Set a minimal scale
                renderPercentage = Mathf.clampMin(buffScale, renderPercentage);

                // initFrameBuffer receives the camera's previous buffer and returns the one to
                // use, which is stored back on the camera for the next frame.
                camera.liteFBO = initFrameBuffer(width, height, textureWidth, textureHeight, renderPercentage, camera.liteFBO, 1, true);
                FrameBuffer mainBuffer = camera.liteFBO;

                // The buffer is cleared to transparent black with depth reset before any pass. A
                // SolidColor background only changes the clear colour afterwards.
                mainBuffer.bind(textureWidth, textureHeight, renderPercentage);
                OGLES.glClearColor(0, 0, 0, 0);
                OGLES.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                BlendUtils.disableBlend();

                // All of the scene's passes run between this bind and the unbind below.
                render(world, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, lights, materials, hropbjects, gizmoElements);

                // 3D text and wireframe overlays are drawn into the same bound buffer after the
                // scene passes.
                Engine.graphicsEngine.fontRenderer3D.render(frustumMatrix, viewMatrix, camera);

                Engine.wireframeRenderer.onCamera((JAVARuntime.Camera) camera.toJAVARuntime(), frustumMatrix, viewMatrix);

                //Disable blend, just in case
                BlendUtils.disableBlend();

                //Unbind mainBuffer
                mainBuffer.unbind(width, height);
                OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                // Blending is left enabled after each camera, and the buffer is added to
                // DEBUG_BUFFERS.
                OGLES.glEnable(GLES20.GL_BLEND);

                DEBUG_BUFFERS.add(mainBuffer);

                OGLES.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                perCameraStatistics.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Resets the clear colour, because a SolidColor camera changes it in the private render.
        OGLES.glClearColor(0, 0, 0, 0);

        // These totals are copied only after every camera has been drawn.
        world.renderedTriangles = totalTriangles;
        world.renderedVertices = totalVertices;
    }

    /**
     * Runs every pass for one camera in a fixed order. The first opaque pass classifies all
     * materials, its flags turn the later passes on or off, and the depth function ends as
     * GL_LEQUAL whether or not a draw-in-front round ran.
     */
    private void render(World world, Camera camera, Vector3 cameraPosition, float[] viewMatrix, float[] inverseViewMatrix, float[] frustumMatrix, float[] inverseFrustumMatrix, List<Light> lights, List<MaterialReference> materials, List<HPOP> hropbjects, List<GizmoElement> gizmoElements) {
        // The flags are cleared here, so a previous camera cannot trigger passes for this one.
        frameHasWorldUv = false;
        frameHasTransparentDiffuse = false;
        frameHasTransparentWorldUv = false;
        frameHasDrawInFront = false;

        // This pass calls the filter on every material and HPOP, which both draws accepted opaque
        // geometry and sets the flags checked below.
        drawShader(diffuseShader, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, materials, hropbjects, drawDiffuseListener);

        if (frameHasWorldUv) {
            drawShader(diffuseWorldUVShader, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, materials, hropbjects, drawWorldUVDiffuseListener);
        }

        // The background is drawn after opaque geometry. Only Skybox draws anything; Alpha and
        // SolidColor call disabledRepeat, and SolidColor also sets the clear colour without
        // clearing.
        switch (camera.getBackgroundType()) {
            case Alpha:
                OGLES.glClearColor(0, 0, 0, 0);
                simpleSkyboxRenderer.disabledRepeat();
                break;
            case Skybox:
                OGLES.glClearColor(0, 0, 0, 0);
                simpleSkyboxRenderer.render(this, camera, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, lights, materials, world);
                break;
            case SolidColor:
                OGLES.glClearColor(camera.solidColor.getFRed(), camera.solidColor.getFGreen(), camera.solidColor.getFBlue(), camera.solidColor.getFAlpha());
                simpleSkyboxRenderer.disabledRepeat();
                break;
        }

        // A profile is pushed only while the profiler is active; otherwise null is passed to pop.
        Profile profile = ProfilerV2.isActive() ? ProfilerV2.pushProfile("Particles") : null;
        ParticleRenderer.render(camera, frustumMatrix, viewMatrix);
        ProfilerV2.pop(profile);

        // Transparent passes run with blending on and switch it off again. Each one runs only if
        // the first pass found a matching material.
        if (frameHasTransparentDiffuse) {
            BlendUtils.enableBlend();
            drawTransparentShader(transparentDiffuseShader, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, materials, hropbjects, drawTransparentDiffuseListener);
            BlendUtils.disableBlend();
        }

        if (frameHasTransparentWorldUv) {
            BlendUtils.enableBlend();
            drawTransparentShader(transparentDiffuseWorldUVShader, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, materials, hropbjects, drawTransparentWorldUVDiffuseListener);
            BlendUtils.disableBlend();
        }

        // Gizmos are drawn after all transparent geometry but before the draw-in-front round.
        drawGizmos(camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, gizmoElements);

        // With GL_ALWAYS, front materials pass the depth test over everything drawn so far. Three
        // flags are cleared so that the DIF listeners can recompute them from front materials
        // only.
        if (frameHasDrawInFront) {
            OGLES.glDepthFunc(GLES20.GL_ALWAYS);
            frameHasWorldUv = false;
            frameHasTransparentDiffuse = false;
            frameHasTransparentWorldUv = false;
            drawShader(diffuseShader, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, materials, hropbjects, drawDIFDiffuseListener);
            if (frameHasWorldUv) {
                drawShader(diffuseWorldUVShader, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, materials, hropbjects, drawDIFWorldUVDiffuseListener);
            }
            if (frameHasTransparentDiffuse) {
                BlendUtils.enableBlend();
                drawTransparentShader(transparentDiffuseShader, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, materials, hropbjects, drawDIFTransparentDiffuseListener);
                BlendUtils.disableBlend();
            }
            if (frameHasTransparentWorldUv) {
                BlendUtils.enableBlend();
                drawTransparentShader(transparentDiffuseWorldUVShader, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, materials, hropbjects, drawDIFTransparentWorldUVDiffuseListener);
                BlendUtils.disableBlend();
            }
        }
        // Restored on every call, whether or not the draw-in-front round ran.
        OGLES.glDepthFunc(GLES20.GL_LEQUAL);
    }

    /**
     * Binds one variant's pass once and draws every accepted material and HPOP through it. Each
     * material's own shader supplies only its ShaderBinder and a presence check; the program comes
     * from the variant. Any exception is printed, and endRender still runs whenever prepareRender
     * succeeded.
     */
    private void drawShader(DeferredMaterialShader deferredMaterialShader, Camera camera, Vector3 cameraPosition, float[] viewMatrix, float[] inverseViewMatrix, float[] frustumMatrix, float[] inverseFrustumMatrix, List<MaterialReference> materialReferences, List<HPOP> hpops, DrawListener drawListener) {
        // The variant can be null before loading or fail to compile; in either case the pass is
        // skipped.
        if (deferredMaterialShader == null || !deferredMaterialShader.deferredPresent()) {
            return;
        }

        final RenderPass deferredPas = deferredMaterialShader.deferredPass;

        // If prepareRender returns false, nothing is bound or drawn and endRender is not called.
        if (deferredPas.prepareRender()) {
            try {
                Shader shader = deferredPas.bindShader();
                ShaderCache shaderCache = deferredPas.getShaderCache();
                ShaderAttributes shaderAttributes = deferredPas.getShaderAttributes();
                for (int i = 0; i < materialReferences.size(); i++) {
                    final MaterialReference materialReference = materialReferences.get(i);
                    if (materialReference == null) {
                        continue;
                    }

                    Material material = materialReference.get();
                    if (material == null) {
                        continue;
                    }

                    // A material without a compiled deferred shader is skipped with a console
                    // message, because its binder cannot be trusted to match.
                    final DeferredMaterialShader materialShader = material.deferredMaterialShader;
                    if (materialShader == null) {
                        System.out.println("Material deferred shader is not present!");
                        continue;
                    }

                    if (!materialShader.deferredPresent()) {
                        System.out.println("Material shader failed to compile, ignoring render at deferredPas");
                        continue;
                    }

                    ShaderBinder binder = materialShader.getShaderBinder();

                    if (drawListener.filterMaterial(binder)) {
                        float near = camera.getNearPlane();
                        float far = camera.getFarPlane();
                        // Renderers using this material are drawn by the inherited
                        // renderMaterialObjects. The material's list index i and the camera's clip
                        // planes are passed along.
                        renderMaterialObjects(material, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, shader, shaderAttributes, binder, shaderCache, false, i, near, far, DEFERRED_BINDER, DEFERRED_FILTER);
                    }
                }

                for (int i = 0; i < hpops.size(); i++) {
                    HPOP hpop = hpops.get(i);
                    // An HPOP is skipped when it has no instances or no mesh renderer. Its
                    // instances all share one vertex and one material.
                    if (hpop.getHpos().isEmpty() || hpop.getMeshRenderer() == null) {
                        continue;
                    }

                    Material material = hpop.getMeshRenderer().material;
                    Vertex vertex = hpop.getMeshRenderer().getVertex();

                    if (material == null || vertex == null) {
                        continue;
                    }

                    final DeferredMaterialShader materialShader = material.deferredMaterialShader;
                    if (materialShader == null) {
                        System.out.println("Material shader is not present!");
                        continue;
                    }

                    if (!materialShader.deferredPresent()) {
                        continue;
                    }

                    ShaderBinder binder = materialShader.getShaderBinder();
                    if (drawListener.filterMaterial(binder)) {
                        // The vertex is attached and the material bound once per HPOP. After that,
                        // only each instance's matrix changes from draw to draw.
                        VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                        SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);

                        int lastBind = setAttributes(viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, cameraPosition, shader, material, shaderAttributes, shaderCache, camera.getNearPlane(), camera.getFarPlane(), 0, 0);

                        //Here occurs the binder bind process
                        LiteSceneRenderer.DEFERRED_BINDER.bind(material, binder, shader, lastBind, shaderAttributes, camera);

                        // The limit is squared: a maxRenderDistance of 50 gives 2500, which is
                        // compared with sqrtDistance.
                        float maxDistance = hpop.maxRenderDistance * hpop.maxRenderDistance;

                        Vector3 cameraTranslation = camera.getRenderCameraPosition();

                        // With the HPOP limit disabled, the camera's render distance is used, also
                        // squared.
                        if (!hpop.enableMaxRenderDistance) {
                            maxDistance = camera.getRenderDistance() * camera.getRenderDistance();
                        }

                        for (int j = 0; j < hpop.getHpos().size(); j++) {
                            // Counts every instance slot visited, including null ones. The
                            // rendered counter rises only for instances that pass both culling
                            // checks.
                            Engine.tempPooledObjectCount++;
                            HPO hpo = hpop.getHposNonCheck().get(j);
                            if (hpo != null) {
                                float[] matrix = hpo.getMatrix();
                                if (hpo.getPosition().sqrtDistance(cameraTranslation) <= maxDistance) {

                                    //Per-object culling
                                    if (camera.isVisible(vertex, matrix)) {
                                        Engine.tempRenderedPooledObjectCount++;
                                        renderVertex(shaderAttributes, vertex, matrix);
                                    }
                                }
                            }
                        }

                        // Detached once, after all instances of this HPOP have been drawn.
                        if (vertexAttach != null) {
                            dettachVertexAttributes(vertexAttach);
                        }

                        if (skeletonAttach != null) {
                            dettachSkeletonAttributes(skeletonAttach);
                        }
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            //Disable things at end of render
            deferredPas.endRender();
        }
    }

    /**
     * Works in two phases. First it collects every accepted material's draws into
     * transparentElements through the prepass; then it sorts them by z and draws each one on its
     * own, binding that element's material each time. Skinned elements are collected but not
     * drawn. The list is cleared once drawing ends.
     */
    private void drawTransparentShader(DeferredMaterialShader deferredMaterialShader, Camera camera, Vector3 cameraPosition, float[] viewMatrix, float[] inverseViewMatrix, float[] frustumMatrix, float[] inverseFrustumMatrix, List<MaterialReference> materialReferences, List<HPOP> hpops, DrawListener drawListener) {
        if (deferredMaterialShader == null || !deferredMaterialShader.deferredPresent()) {
            return;
        }

        final RenderPass deferredPas = deferredMaterialShader.deferredPass;

        if (deferredPas.prepareRender()) {
            try {
                Shader shader = deferredPas.bindShader();
                ShaderCache shaderCache = deferredPas.getShaderCache();
                ShaderAttributes shaderAttributes = deferredPas.getShaderAttributes();

                for (int i = 0; i < materialReferences.size(); i++) {
                    final MaterialReference materialReference = materialReferences.get(i);
                    if (materialReference == null) {
                        continue;
                    }

                    Material material = materialReference.get();
                    if (material == null) {
                        continue;
                    }

                    final DeferredMaterialShader materialShader = material.deferredMaterialShader;

                    if (materialShader == null) {
                        continue;
                    }

                    if (!materialShader.deferredPresent()) {
                        continue;
                    }

                    ShaderBinder binder = materialShader.getShaderBinder();
                    if (drawListener.filterMaterial(binder)) {
                        // Only queues draws through prepassListener; nothing is rendered until
                        // every material has been visited.
                        prepassZOrderedMaterialObjects(material, camera, DEFERRED_FILTER, prepassListener);
                    }
                }

                // Sorts in ascending z; a list of 0 or 1 elements needs no sorting.
                if (transparentElements.size() > 1) {
                    Collections.sort(transparentElements, (t0, t1) -> Float.compare(t0.z, t1.z));
                }

                // Walks from the last index to 0, so the largest z is drawn first. For example, z
                // values 3, 1, 2 sort to 1, 2, 3 and are drawn in the order 3, 2, 1.
                for (int i = transparentElements.size() - 1, l = 0; i >= l; i--) {
                    final TransparentElement element = transparentElements.get(i);
                    final Material material = element.material;
                    final Vertex vertex = element.vertex;
                    final boolean dualFace = element.dualFace;
                    final float[] matrix = element.matrix;

                    // The binder comes from the element's material, while the program is the
                    // variant bound above.
                    ShaderBinder binder = material.deferredMaterialShader.getShaderBinder();

                    // Skinned renderers reach this list through the prepass but are passed over
                    // here.
                    if (element.skinnedModelRenderer != null) {
                        //Skinned renderers are not drawn in this pass
                    } else {
                        float near = camera.getNearPlane();
                        float far = camera.getFarPlane();

                        // Attributes are bound for every element, because the sorted order mixes
                        // materials, so the next element can differ from the last.
                        bindMaterialAttributes(material, camera, cameraPosition, viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, shader, shaderAttributes, binder, shaderCache, i, near, far, LiteSceneRenderer.DEFERRED_BINDER);

                        VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                        SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);

                        // Culling is turned off only for this element's draw and turned back on
                        // straight after.
                        if (dualFace) {
                            OGLES.glDisable(GLES20.GL_CULL_FACE);
                        }

                        renderVertex(shaderAttributes, vertex, matrix);

                        if (dualFace) {
                            OGLES.glEnable(GLES20.GL_CULL_FACE);
                        }

                        if (vertexAttach != null) {
                            dettachVertexAttributes(vertexAttach);
                        }

                        if (skeletonAttach != null) {
                            dettachSkeletonAttributes(skeletonAttach);
                        }

                        // Buffers are unbound after each element, before the next material binds.
                        unbindBuffers();
                    }
                }

                // Emptied so the next transparent pass or camera starts with no leftover elements.
                transparentElements.clear();

            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            //Disable things at end of render
            deferredPas.endRender();
        }
    }

    /**
     * Draws gizmos in two stages when the camera allows them. First wireframe and Both elements go
     * through WireframeRenderer, and pure wireframe ones are noted in removeGizmos. Then the
     * remaining elements are drawn with the shared gizmo material, one attach per distinct vertex.
     * removeGizmos is cleared on every return path after the camera check.
     */
    private void drawGizmos(Camera camera, Vector3 cameraPosition, float[] viewMatrix, float[] inverseViewMatrix, float[] frustumMatrix, float[] inverseFrustumMatrix, List<GizmoElement> gizmoElements) {
        if (!camera.renderGizmos()) {
            return;
        }

        //Renders the wireframe gizmos
        WireframeRenderer wireFrameRenderer = Engine.wireframeRenderer;

        if (wireFrameRenderer.beginDraw(frustumMatrix)) {
            for (int i = 0; i < gizmoElements.size(); i++) {
                GizmoElement element = gizmoElements.get(i);
                // Because && binds tighter than ||, an element is skipped when it is null, when
                // its mode is none of WireFrame, Both and SimpleWireFrame, or when it has no
                // vertex.
                if (element == null || element.getRenderMode() != GizmoElement.RenderMode.WireFrame && element.getRenderMode() != GizmoElement.RenderMode.Both && element.getRenderMode() != GizmoElement.RenderMode.SimpleWireFrame || element.getVertex() == null) {
                    continue;
                }

                if (!camera.filterGizmo(element)) {
                    continue;
                }

                Vertex vertex = element.getVertex().vertex;
                Color color = element.getColor();

                // The line is drawn only when both vertex and colour are present, but the element
                // is still noted below according to its mode.
                if (vertex != null && color != null) {
                    float[] matrix = element.getMatrix();

                    wireFrameRenderer.drawImmediate(vertex, color.instance, viewMatrix, matrix, element.getWireFrameWidth());
                }

                // Both mode is not noted, so those elements are drawn again in the material stage.
                if (element.getRenderMode() == GizmoElement.RenderMode.WireFrame || element.getRenderMode() == GizmoElement.RenderMode.SimpleWireFrame) {
                    removeGizmos.add(element);
                }
            }

            wireFrameRenderer.endDraw();
        }

        // Created once. The material returned by addMaterial replaces the local instance, and is
        // then attached to matLink.
        if (gizmoMaterial == null) {
            gizmoMaterial = new Material();
            gizmoMaterial.file = "@@GIZMOS@@";
            gizmoMaterial.saveable = false;
            gizmoMaterial.setShaderName("Lite/SelfIlumin");
            gizmoMaterial = MaterialManager.addMaterial(gizmoMaterial);

            matLink.setMaterial(gizmoMaterial);
        }

        // The transparent material is registered through the materialManager instance, with the
        // "SelfIlumin/Transparent" shader.
        if (transparentGizmoMaterial == null) {
            transparentGizmoMaterial = new Material();
            transparentGizmoMaterial.file = "@@TRANSPARENTGIZMOS@@";
            transparentGizmoMaterial.saveable = false;
            transparentGizmoMaterial.setShaderName("SelfIlumin/Transparent");
            transparentGizmoMaterial = Engine.graphicsEngine.materialManager.addMaterial(transparentGizmoMaterial);

            transMatLink.setMaterial(transparentGizmoMaterial);
        }

        //Renders the custom material gizmos
        if (gizmoElements.size() - removeGizmos.size() > 0) {
            DeferredMaterialShader deferredMaterialShader = gizmoMaterial.deferredMaterialShader;

            if (deferredMaterialShader != null) {
                // On a missing compile, removeGizmos is cleared here because this early return
                // skips the clear at the end.
                if (!deferredMaterialShader.deferredPresent()) {
                    removeGizmos.clear();
                    return;
                }

                ShaderBinder binder = deferredMaterialShader.getShaderBinder();
                // Throws outside the try below, so the exception reaches the per-camera catch in
                // the public render and the rest of that camera's drawing is skipped.
                Objects.requireNonNull(binder, "Shader binder can't be null");

                final RenderPass deferredPas = deferredMaterialShader.deferredPass;

                if (deferredPas.prepareRender()) {
                    try {
                        Shader shader = deferredPas.bindShader();
                        ShaderAttributes shaderAttributes = deferredPas.getShaderAttributes();
                        ShaderCache shaderCache = deferredPas.getShaderCache();

                        //Clean up the temp material
                        gizmoMaterial.setTexture("Texture", null);
                        gizmoMaterial.setColor("Color", new ColorINT(0, 255, 0));

                        float near = camera.getNearPlane();
                        float far = camera.getFarPlane();

                        // lastBind is kept and reused by every rebind below, so each rebind starts
                        // at the same attribute index.
                        int lastBind = setAttributes(viewMatrix, inverseViewMatrix, frustumMatrix, inverseFrustumMatrix, cameraPosition, shader, gizmoMaterial, shaderAttributes, shaderCache, near, far, 0, 0);

                        //Here occours the binder bind process
                        LiteSceneRenderer.DEFERRED_BINDER.bind(gizmoMaterial, binder, shader, lastBind, shaderAttributes, camera);

                        //Collect vertexes
                        for (int i = 0; i < gizmoElements.size(); i++) {
                            GizmoElement element = gizmoElements.get(i);
                            boolean skip = false;
                            for (int j = 0; j < removeGizmos.size(); j++) {
                                if (removeGizmos.get(j) == element) {
                                    skip = true;
                                    break;
                                }
                            }

                            if (skip || element.getVertex() == null) {
                                continue;
                            }

                            if (!camera.filterGizmo(element)) {
                                continue;
                            }

                            Vertex vertex = element.getVertex().vertex;

                            boolean skip1 = false;
                            for (int j = 0; j < vertiices.size(); j++) {
                                if (vertiices.get(j) == vertex) {
                                    skip1 = true;
                                    break;
                                }
                            }
                            if (!skip1) {
                                vertiices.add(vertex);
                            }
                        }

                        // Tracks whether culling is currently off, so glDisable and glEnable are
                        // called only when the state changes, even across vertices.
                        boolean disabledCullFace = false;
                        for (int m = 0; m < vertiices.size(); m++) {
                            Vertex vertex = vertiices.get(m);
                            VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                            SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);
                            // For each collected vertex, the whole element list is scanned again
                            // and every element sharing that vertex is drawn, with the same checks
                            // as the first pass plus a non-null matrix.
                            for (int j = 0; j < gizmoElements.size(); j++) {
                                GizmoElement element = gizmoElements.get(j);

                                if (element.getVertex() == null) {
                                    continue;
                                }

                                if (vertex != element.getVertex().vertex) {
                                    continue;
                                }

                                if (removeGizmos.contains(element)) {
                                    continue;
                                }

                                if (!camera.filterGizmo(element)) {
                                    continue;
                                }

                                if (element.getMatrix() == null) {
                                    continue;
                                }

                                // A rebind happens only when the element sets a texture or colour.
                                // Values set on the material stay there, so a colour-only element
                                // after a textured one is drawn with that texture.
                                boolean bind = false;

                                // For transparent elements the value is written to both materials;
                                // drawing still binds gizmoMaterial.
                                if (element.getTexture() != null) {
                                    if (!element.isEnableTransparency()) {
                                        gizmoMaterial.setTexture("Texture", element.getTexture().instance);
                                    } else {
                                        transparentGizmoMaterial.setTexture("Texture", element.getTexture().instance);
                                        gizmoMaterial.setTexture("Texture", element.getTexture().instance);
                                    }

                                    bind = true;
                                }

                                if (element.getColor() != null) {
                                    if (!element.isEnableTransparency()) {
                                        gizmoMaterial.setColor("Color", element.getColor().instance);
                                    } else {
                                        transparentGizmoMaterial.setColor("Color", element.getColor().instance);
                                        gizmoMaterial.setColor("Color", element.getColor().instance);
                                    }

                                    bind = true;
                                }

                                if (bind) {
                                    //Here occours the binder bind process
                                    LiteSceneRenderer.DEFERRED_BINDER.bind(gizmoMaterial, binder, shader, lastBind, shaderAttributes, camera);
                                }

                                // Only a GizmoObject can request double-sided drawing. Any other
                                // element turns culling back on if an earlier element had turned
                                // it off.
                                if (element instanceof GizmoObject) {
                                    GizmoObject object = (GizmoObject) element;
                                    if (object.isDualFaceRender()) {
                                        if (!disabledCullFace) {
                                            OGLES.glDisable(GLES20.GL_CULL_FACE);
                                            disabledCullFace = true;
                                        }
                                    } else {
                                        if (disabledCullFace) {
                                            OGLES.glEnable(GLES20.GL_CULL_FACE);
                                            disabledCullFace = false;
                                        }
                                    }
                                } else {
                                    if (disabledCullFace) {
                                        OGLES.glEnable(GLES20.GL_CULL_FACE);
                                        disabledCullFace = false;
                                    }
                                }

                                boolean skip = false;
                                //Camera-scaled gizmos use a matrix built from the camera distance
                                if (element.isScaleBasedCamera() && element instanceof GizmoTransform) {
                                    GizmoTransform style = (GizmoTransform) element;
                                    Vector3 scale = style.getScale().instance;
                                    // The scale is rebuilt from zero, using the gizmo's scale and
                                    // its distance from cameraPosition through addLocal.
                                    // getMatrixForCamera then replaces the element's stored matrix
                                    // for this draw.
                                    tmpGizmoScale.set(0);
                                    tmpGizmoScale.addLocal(scale, cameraPosition.distance(style.getPosition().instance));
                                    renderVertex(shaderAttributes, vertex, style.getMatrixForCamera(tmpGizmoScale));
                                    skip = true;
                                }

                                // Elements that are not camera-scaled use their stored matrix.
                                if (!skip) {
                                    renderVertex(shaderAttributes, vertex, element.getMatrix());
                                }
                            }

                            // Detached once, after every element sharing this vertex has been
                            // drawn.
                            if (vertexAttach != null) {
                                dettachVertexAttributes(vertexAttach);
                            }

                            if (skeletonAttach != null) {
                                dettachSkeletonAttributes(skeletonAttach);
                            }
                        }

                        // Restores culling if the last element drawn left it off.
                        if (disabledCullFace) {
                            OGLES.glEnable(GLES20.GL_CULL_FACE);
                        }

                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                    //Disables things at end of render
                    deferredPas.endRender();
                    // Emptied after the pass, so vertices are collected afresh for the next
                    // camera.
                    vertiices.clear();
                } else {
                    System.out.println("Material shader failed to compile, ignoring render at deferredPas");
                }
            } else {
                System.out.println("The gizmo material has no shader");
            }
        }
        // Cleared so wireframe noting starts afresh for the next camera.
        removeGizmos.clear();
    }
}
