/*
 * Renders each enabled camera of a frame in two stages: a deferred stage into the camera's
 * G-buffer, then a forward stage into its S-buffer, with the camera's post renderer run between
 * them. In each stage, regular materials and pooled instance groups (HPOP) are drawn with normal
 * depth testing first. Those whose shader binder is marked draw-in-front are drawn last, with the
 * depth function forced to always pass. The deferred stage also draws terrains and gizmos. The
 * forward stage collects Z-ordered materials through a prepass listener, sorts and draws them,
 * then draws particles. Scratch lists are instance fields emptied after each use, so render must
 * not overlap with itself.
 */
package com.valrerix.enginestable.Engines.Graphics.Renderers;

import JAVARuntime.Color;
import JAVARuntime.GizmoElement;
import JAVARuntime.GizmoObject;
import JAVARuntime.GizmoTransform;

import android.opengl.GLES20;

import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.Profile;
import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.ProfilerV2;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem.ParticleRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Renderer.TerrainRenderer;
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
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Renderers.Lite.TransparentElement;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.VOS.SkeletonAttach;
import com.valrerix.enginestable.Engines.Graphics.VOS.VertexAttach;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Concrete SceneRenderer that supplies its own binders, filters and transparent-element collection
 * and relies on the inherited attribute, attach and draw helpers for the actual GL work.
 */
public class AdvancedSceneRenderer extends SceneRenderer {

    /**
     * Deferred binding delegates to the binder's bindDeffered. Unlike FORWARD_BINDER, the camera
     * argument is accepted but not passed on, so deferred material binding does not vary with the
     * rendering camera.
     */
    private static final BindListener DEFERRED_BINDER = new BindListener() {
        @Override
        public int bind(Material mat, ShaderBinder binder, Shader shader, int v, ShaderAttributes shaderAttributes, Camera currentRenderCamera) {
            return binder.bindDeffered(mat, shader, v, shaderAttributes);
        }
    };

    /**
     * Accepts every model renderer and skinned model renderer, so the deferred geometry pass adds
     * no per-renderer exclusion of its own.
     */
    private static final Filter DEFERRED_FILTER = new Filter() {
        @Override
        public boolean render(ModelRenderer mRend) {
            return true;
        }

        @Override
        public boolean render(SkinnedModelRenderer mRend) {
            return true;
        }
    };

    /**
     * Filter handed to the Z-ordered prepass. It also accepts renderers of both kinds, so the only
     * selection for transparent drawing is the binder's isOrderedByZ flag checked in forwardPass.
     */
    private static final Filter TRANSPARENT_FILTER = new Filter() {
        @Override
        public boolean render(ModelRenderer mRend) {
            return true;
        }

        @Override
        public boolean render(SkinnedModelRenderer mRend) {
            return true;
        }
    };

    /**
     * Lazily created material used for solid gizmos in the deferred pass. It is built on the first
     * frame that renders gizmos, reused afterwards, and has its texture and color overwritten per
     * gizmo.
     */
    private Material gizmoMaterial;
    /**
     * Companion material for gizmos with transparency enabled. It is created alongside
     * gizmoMaterial and given the same texture and color, though the solid gizmo draw binds only
     * gizmoMaterial.
     */
    private Material transparentGizmoMaterial;
    /**
     * One terrain renderer per scene renderer. Its preRender runs once per frame before the camera
     * loop, and its render runs once per camera inside the deferred pass.
     */
    private final TerrainRenderer terrainRenderer = new TerrainRenderer();
    /**
     * Per-camera scratch list that prepassListener fills during forwardPass. It is sorted by z,
     * drawn, then cleared before particles, so it is empty between cameras.
     */
    private final List<TransparentElement> transparentElements = new ArrayList<>();

    /**
     * Forward binding passes the current render camera through to bindForward, unlike the deferred
     * binder.
     */
    private static final SceneRenderer.BindListener FORWARD_BINDER = new SceneRenderer.BindListener() {
        @Override
        public int bind(Material mat, ShaderBinder binder, Shader shader, int v, ShaderAttributes shaderAttributes, Camera currentRenderCamera) {
            return binder.bindForward(mat, shader, v, shaderAttributes, currentRenderCamera);
        }
    };

    /**
     * Accepts every renderer in the forward pass. Draw-in-front and Z-ordered materials are
     * already excluded by the material loop before this filter is used.
     */
    private static final SceneRenderer.Filter FORWARD_FILTER = new SceneRenderer.Filter() {
        @Override
        public boolean render(ModelRenderer mRend) {
            return true;
        }

        @Override
        public boolean render(SkinnedModelRenderer mRend) {
            return true;
        }
    };

    /**
     * Callback given to prepassZOrderedMaterialObjects. Each call wraps one drawable into a
     * TransparentElement: its renderer, material, vertex data, model matrix, z key and dual-face
     * flag. Both overloads append to the same list, so static and skinned entries are sorted
     * together.
     */
    private final SceneRenderer.PrepassListener prepassListener = new SceneRenderer.PrepassListener() {
        @Override
        public void addElement(ModelRenderer modelRenderer, Material material, Vertex vertex, float[] matrix, float z, boolean dualFace) {
            transparentElements.add(new TransparentElement(modelRenderer, material, vertex, matrix, z, dualFace));
        }

        @Override
        public void addElement(SkinnedModelRenderer skinnedModelRenderer, Material material, Vertex vertex, float[] matrix, float z, boolean dualFace) {
            transparentElements.add(new TransparentElement(skinnedModelRenderer, material, vertex, matrix, z, dualFace));
        }
    };

    /**
     * Gizmos already handled as wireframe-only this frame. They are excluded from the solid draw
     * by reference comparison, and the list is cleared at the end of the gizmo block.
     */
    private final List<GizmoElement> removeGizmos = new ArrayList<>();
    /**
     * Distinct vertex objects used by the solid gizmos of one camera, compared by reference. Each
     * is attached once so every gizmo sharing it draws under that attachment, and the list is
     * cleared after the draw.
     */
    private final List<Vertex> vertiices = new LinkedList<>();
    /**
     * Receives gizmoMaterial through setMaterial at the moment that material is first created.
     */
    private final ModelRenderer matLink = new ModelRenderer();
    private final ModelRenderer transMatLink = new ModelRenderer();
    /**
     * Scratch vector reused for camera-distance-scaled gizmos, so no Vector3 is allocated per
     * gizmo draw.
     */
    private final Vector3 tmpGizmoScale = new Vector3();

    /**
     * Drives one frame: it resets counters, prepares terrains once, then renders each usable
     * camera. For each camera it fills the G-buffer, runs post processing, then fills the forward
     * buffer. sw and sh are the full surface size; each camera's own size comes from its scaled
     * rect. Triangle and vertex totals from every camera are published to world at the end.
     */
    @Override
    public void render(World world, int sw, int sh, List<Camera> rawCameras, List<Light> rawLights, List<MaterialReference> materials, List<HPOP> hpos, List<STerrain> terrains, List<GizmoElement> gizmos) {
        // The totals start at zero here and are copied into world.renderedTriangles and
        // world.renderedVertices after the loop, so the world sees the sum over every camera of
        // this frame.
        totalTriangles = 0;
        totalVertices = 0;
        statistics.reset();
        Profile mterremderp = null;
        // A profile is pushed only when the profiler is active. pop is then called unconditionally
        // with the handle, which stays null when profiling is off. The same pattern surrounds
        // every section below.
        if (ProfilerV2.isActive()) mterremderp = ProfilerV2.pushProfile("STerrain pre-render");
        // Runs once per frame, before any camera, so terrain preparation is shared by the deferred
        // pass of every camera.
        terrainRenderer.preRender();
        ProfilerV2.pop(mterremderp);
        Profile camerasLoopProfile = null;
        if (ProfilerV2.isActive()) camerasLoopProfile = ProfilerV2.pushProfile("Cameras loop");

        for (int r = 0; r < rawCameras.size(); r++) {
            final Camera camera = rawCameras.get(r);

            // A camera is skipped when it is null, when allowRender is false, or when its game
            // object counts as garbage. A skipped camera gets no buffers and no profile entry.
            if (camera != null && camera.allowRender && ObjectUtils.notGarbage(camera.gameObject)) {
                Profile camProfile = null;
                if (ProfilerV2.isActive())
                    camProfile = ProfilerV2.pushProfile("Camera (" + camera.gameObject.transform.name + ")");

                // An exception while rendering this camera is printed and swallowed, so the
                // remaining cameras and the final world totals still run.
                try {
                    // Per-camera statistics start from zero for this camera and are reset again
                    // when it finishes.
                    perCameraStatistics.reset();
                    camera.preRender();

                    // The camera's share of the surface, truncated to int. For example, a 1080 by
                    // 1920 surface with a scaled rect of 0.5 by 1.0 gives tmpSW 540 and tmpSH
                    // 1920.
                    int tmpSW = (int) (sw * camera.getScaledRectWidth());
                    int tmpSH = (int) (sh * camera.getScaledRectHeight());
                    int renderPercentage = camera.renderPercentage;

                    // Each size goes through clampMin with 2, so a very small or zero rect still
                    // yields a usable buffer size for the bind and post renderer calls.
                    final int w = Mathf.clampMin(2, tmpSW);
                    final int h = Mathf.clampMin(2, tmpSH);

                    // Lower bound for the render percentage. With w 540 and h 1920, ceil(2F / 540)
                    // and ceil(2F / 1920) are both 1, so the bound passed to clampMin with
                    // renderPercentage is 1. A term would exceed 1 only for a w or h below 2.
                    final int m = Mathf.clampMin((int) Mathf.max(Mathf.ceil(2F / w), Mathf.ceil(2F / h)), renderPercentage);

                    // The matrices and render position are read once per camera. They are shared
                    // by the deferred pass, 3D text, wireframe, post processing and the forward
                    // pass.
                    final float[] viewMatrix = camera.getViewMatrix();
                    final float[] inverseViewMatrix = camera.getInverseViewMatrix();
                    final float[] projectionMatrix = camera.getFrustumMatrix();
                    final float[] inverseProjetionMatrix = camera.getInverseFrustumMatrix();
                    final Vector3 cameraPosition = camera.getRenderCameraPosition();

                    // -- Setting the buffers
                    final FrameBuffer frameBufferG = initFrameBuffer(sw, sh, w, h, m, camera.gBuffer, 4, true);
                    // The buffers returned by initFrameBuffer are stored back on the camera, so
                    // the next frame passes the same objects in as the previous gBuffer and
                    // sBuffer. Both use the same w, h and m.
                    camera.gBuffer = frameBufferG;
                    final FrameBuffer frameBufferS = initFrameBuffer(sw, sh, w, h, m, camera.sBuffer, 1, true);
                    camera.sBuffer = frameBufferS;

                    // ----- GBuffer
                    frameBufferG.bind(w, h, m);
                    {
                        // Each camera's G-buffer starts fully transparent with a cleared depth
                        // buffer. Blending is off for the whole G-buffer block, so fragments
                        // replace the stored values instead of mixing with them.
                        OGLES.glClearColor(0, 0, 0, 0);
                        OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);
                        OGLES.glDisable(GLES20.GL_BLEND);

                        Profile objmapp = null;
                        if (ProfilerV2.isActive())
                            objmapp = ProfilerV2.pushProfile("Objects rendering");
                        {
                            // Deferred geometry goes into the bound G-buffer in this order:
                            // regular materials, pooled groups, terrains, gizmos, then
                            // draw-in-front content.
                            deferredPass(world, camera, cameraPosition, viewMatrix, inverseViewMatrix, projectionMatrix, inverseProjetionMatrix, rawLights, materials, hpos, terrains, gizmos);
                        }
                        ProfilerV2.pop(objmapp);

                        Profile text3dprofie = null;
                        if (ProfilerV2.isActive())
                            text3dprofie = ProfilerV2.pushProfile("3D Texts");

                        // 3D text and the wireframe overlay are drawn while the G-buffer is still
                        // bound, after the deferred geometry, so they land in the same buffer.
                        Engine.graphicsEngine.fontRenderer3D.render(projectionMatrix, viewMatrix, camera);

                        ProfilerV2.pop(text3dprofie);

                        Profile wflinee = null;
                        if (ProfilerV2.isActive())
                            wflinee = ProfilerV2.pushProfile("Wireframe");

                        // The wireframe renderer receives the runtime-facing camera wrapper from
                        // toJAVARuntime rather than the engine camera itself.
                        Engine.wireframeRenderer.onCamera((JAVARuntime.Camera) camera.toJAVARuntime(), projectionMatrix, viewMatrix);

                        ProfilerV2.pop(wflinee);
                    }
                    frameBufferG.unbind(sw, sh);

                    // The 2D texture binding is cleared, and blending, which was off only for the
                    // G-buffer block, is turned back on before post processing and the forward
                    // pass.
                    OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, 0);
                    OGLES.glEnable(GLES20.GL_BLEND);
                    // Every buffer used this frame is appended to DEBUG_BUFFERS: the G-buffer here
                    // and the S-buffer after the forward pass.
                    DEBUG_BUFFERS.add(frameBufferG);

                    Profile postProfile = null;
                    if (ProfilerV2.isActive()) postProfile = ProfilerV2.pushProfile("Post processing");

                    // The post renderer gets the camera's size and render percentage plus both
                    // buffers before internalPrepareRender. It runs here, before the forward pass
                    // draws into frameBufferS for this camera.
                    camera.postRenderer.setRect(w, h, m);
                    camera.postRenderer.camera = camera;
                    camera.postRenderer.GBuffer = frameBufferG;
                    camera.postRenderer.SBuffer = frameBufferS;
                    camera.postRenderer.internalPrepareRender(this, sw, sh);
                    camera.postRenderer.render(this, camera, viewMatrix, inverseViewMatrix, projectionMatrix, inverseProjetionMatrix, rawLights, hpos, materials, world);

                    ProfilerV2.pop(postProfile);

                    // ----- Forward
                    frameBufferS.bind(w, h, m);
                    {
                        // Only the clear color is set for the S-buffer, and blending stays
                        // enabled, so forward and transparent draws blend with the buffer's
                        // existing contents.
                        OGLES.glClearColor(0, 0, 0, 0);
                        OGLES.glEnable(GLES20.GL_BLEND);

                        Profile objmapp = null;
                        if (ProfilerV2.isActive())
                            objmapp = ProfilerV2.pushProfile("Transparent rendering");
                        {
                            // Forward content goes into the S-buffer in this order: regular
                            // forward materials, pooled groups, sorted Z-ordered elements,
                            // particles, then draw-in-front content.
                            forwardPass(world, camera, cameraPosition, viewMatrix, inverseViewMatrix, projectionMatrix, inverseProjetionMatrix, rawLights, materials, hpos, terrains, gizmos);
                        }
                        ProfilerV2.pop(objmapp);
                    }
                    frameBufferS.unbind(sw, sh);

                    OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, 0);
                    OGLES.glBindTexture(OGLES.GL_TEXTURE_2D, 0);
                    DEBUG_BUFFERS.add(frameBufferS);

                    // Reset again so per-camera figures do not leak into the next camera.
                    perCameraStatistics.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ProfilerV2.pop(camProfile);
            }
        }

        ProfilerV2.pop(camerasLoopProfile);
        // The clear color is left at transparent black for whatever draws after this method.
        OGLES.glClearColor(0, 0, 0, 0);
        // Publishes the totals gathered across all cameras of this frame.
        world.renderedTriangles = totalTriangles;
        world.renderedVertices = totalVertices;
    }

    /**
     * Fills the bound G-buffer for one camera in a fixed order: regular materials, regular pooled
     * groups, terrains, gizmos, and finally draw-in-front materials and pooled groups with the
     * depth test forced to pass. The parameter named cameraMatrix receives the inverse view matrix
     * from render. Each draw sits in its own try block, so a failure is printed and the loop
     * continues. requireNonNull checks sit outside those blocks, and their exceptions escape to
     * render's per-camera catch.
     */
    private void deferredPass(World world, Camera camera, Vector3 cameraPosition, float[] viewMatrix, float[] cameraMatrix, float[] projectionMatrix, float[] inverseProjetionMatrix, List<Light> rawLights, List<MaterialReference> materials, List<HPOP> hpos, List<STerrain> terrains, List<GizmoElement> gizmos) {
        Profile matprofile = null;
        if (ProfilerV2.isActive()) matprofile = ProfilerV2.pushProfile("Geometry");
        // -- Material
        for (int v = 0; v < materials.size(); v++) {
            // Null references and references whose material is gone are skipped silently; only a
            // missing deferred shader is reported.
            final MaterialReference materialReference = materials.get(v);

            if (materialReference == null) continue;

            final Material mat = materialReference.get();

            if (mat == null) continue;

            // The DeferredMaterialShader carries both a deferredPass and a forwardPass; this
            // method uses only the deferred one.
            final DeferredMaterialShader matShader = mat.deferredMaterialShader;

            if (matShader == null) {
                System.out.println("Material shader is not present!");
                continue;
            }

            // Materials without a deferred program are skipped. Draw-in-front ones are left for
            // the last section of this method, so each material is handled in exactly one of the
            // two loops.
            if (!matShader.deferredPresent()) continue;
            final ShaderBinder shaderBinder = matShader.getShaderBinder();
            // A null binder throws NullPointerException outside the try below, which ends this
            // pass and is caught by render's per-camera handler.
            Objects.requireNonNull(shaderBinder, "Shader binder can't be null");
            if (shaderBinder.isDrawInFront()) continue;
            final RenderPass renderPass = matShader.deferredPass;

            // prepareRender gates the whole draw. When it returns false, the failure is printed
            // and endRender is not called. When it returns true, endRender runs even if drawing
            // threw, because the catch comes before it.
            if (renderPass.prepareRender()) {
                try {
                    final Shader shader = renderPass.bindShader();
                    final ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();
                    // Near and far planes are read per material and passed, with the matrices and
                    // the bound shader, its attributes and cache, into renderMaterialObjects along
                    // with the deferred binder and filter. v is the material's index in the list.
                    final float renderCameraNear = camera.getNearPlane();
                    final float renderCameraFar = camera.getFarPlane();

                    renderMaterialObjects(mat, camera, cameraPosition, viewMatrix, cameraMatrix, projectionMatrix, inverseProjetionMatrix, shader, shaderAttributes, shaderBinder, shaderCache, false, v, renderCameraNear, renderCameraFar, DEFERRED_BINDER, DEFERRED_FILTER);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                renderPass.endRender();
            } else {
                System.out.println("Material shader failed to compile, ignoring render at deferredPas");
            }
        }

        ProfilerV2.pop(matprofile);
        Profile hpopp = null;
        if (ProfilerV2.isActive()) hpopp = ProfilerV2.pushProfile("Dynamic hpop");
        // -- hpops
        for (int v = 0; v < hpos.size(); v++) {
            // Each HPOP is one mesh and material drawn once per HPO instance matrix. A group is
            // skipped when it has no instances, no mesh renderer, no material or no vertex data.
            final HPOP hpop = hpos.get(v);
            if (hpop.getHpos().isEmpty()) continue;
            if (hpop.getMeshRenderer() == null) continue;
            final Material mat = hpop.getMeshRenderer().material;
            final Vertex vertex = hpop.getMeshRenderer().getVertex();
            if (mat == null) continue;
            if (vertex == null) continue;
            final DeferredMaterialShader matShader = mat.deferredMaterialShader;
            if (matShader == null) {
                System.out.println("Material shader is not present!");
                continue;
            }
            // Same split as the material loop above: only deferred programs whose binder is not
            // draw-in-front are drawn here.
            if (!matShader.deferredPresent()) continue;

            final ShaderBinder shaderBinder = matShader.getShaderBinder();
            Objects.requireNonNull(shaderBinder, "Shader binder can't be null");
            if (shaderBinder.isDrawInFront()) continue;
            final RenderPass renderPass = matShader.deferredPass;

            if (renderPass.prepareRender()) {
                try {
                    final Shader shader = renderPass.bindShader();
                    final ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();
                    // The shared mesh's vertex attributes and an empty skeleton attachment are set
                    // up once for the group. Each instance then only supplies its own matrix to
                    // renderVertex, and both attachments are detached after the loop when
                    // non-null.
                    final VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                    final SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);
                    final float renderCameraNear = camera.getNearPlane();
                    final float renderCameraFar = camera.getFarPlane();
                    // setAttributes receives the camera matrices, position and planes plus two
                    // zero arguments. Its return value is handed to the binder as the v argument.
                    int lastLightSize = setAttributes(viewMatrix, cameraMatrix, projectionMatrix, inverseProjetionMatrix, cameraPosition, shader, mat, shaderAttributes, shaderCache, renderCameraNear, renderCameraFar, 0, 0);
                    DEFERRED_BINDER.bind(mat, shaderBinder, shader, lastLightSize, shaderAttributes, camera);

                    // The cull limit is squared. With enableMaxRenderDistance and
                    // maxRenderDistance 50 it is 2500; otherwise a camera render distance of 200
                    // gives 40000.
                    final float distanceMax = hpop.maxRenderDistance * hpop.maxRenderDistance;
                    final Vector3 cameraRenderPosition = camera.getRenderCameraPosition();

                    final float cameraRenderDistance = hpop.enableMaxRenderDistance ? distanceMax : (camera.getRenderDistance() * camera.getRenderDistance());

                    for (int sub = 0; sub < hpop.getHpos().size(); sub++) {
                        // Counts every instance slot visited, including null and culled ones.
                        // tempRenderedPooledObjectCount counts only instances that pass both the
                        // distance and visibility tests.
                        Engine.tempPooledObjectCount++;
                        final HPO hpo = hpop.getHposNonCheck().get(sub);
                        if (hpo == null) continue;

                        final float[] transform = hpo.getMatrix();
                        // The distance value is compared against the squared limit. An instance
                        // exactly at the limit is kept, since only greater values are skipped.
                        float distance = hpo.getPosition().sqrtDistance(cameraRenderPosition);
                        if (distance > cameraRenderDistance) continue;

                        // camera.isVisible decides per instance whether the mesh under that
                        // instance's matrix is drawn.
                        if (camera.isVisible(vertex, transform)) {
                            Engine.tempRenderedPooledObjectCount++;
                            renderVertex(shaderAttributes, vertex, transform);
                        }
                    }

                    if (vertexAttach != null) dettachVertexAttributes(vertexAttach);
                    if (skeletonAttach != null) dettachSkeletonAttributes(skeletonAttach);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // endRender follows the catch, so the pass is closed even when an instance draw
                // threw.
                renderPass.endRender();
            } else {
                System.out.println("Material shader failed to compile to HPOP, ignoring render at deferredPas");
            }
        }
        ProfilerV2.pop(hpopp);

        Profile profile = null;
        if (ProfilerV2.isActive()) profile = ProfilerV2.pushProfile("STerrains");
        // Terrains are drawn once per camera into the G-buffer after meshes and pooled groups,
        // using only the projection and view matrices.
        terrainRenderer.render(terrains, camera, projectionMatrix, viewMatrix);
        ProfilerV2.pop(profile);

        profile = null;
        if (ProfilerV2.isActive()) profile = ProfilerV2.pushProfile("Gizmos");
        // Gizmos are drawn only when the camera allows them. Wireframe-capable gizmos are drawn
        // first. Those in WireFrame or SimpleWireFrame mode are then excluded from the solid draw,
        // while Both-mode gizmos get both.
        if (camera.renderGizmos()) {
            // The wireframe loop and endDraw run only when beginDraw returns true.
            if (Engine.wireframeRenderer.beginDraw(projectionMatrix)) {
                for (int f = 0; f < gizmos.size(); f++) {
                    final GizmoElement gizmoElement = gizmos.get(f);

                    if (gizmoElement == null) continue;
                    // Only WireFrame, Both and SimpleWireFrame modes take part in the wireframe
                    // draw; every other mode is left to the solid draw below.
                    if (gizmoElement.getRenderMode() != GizmoElement.RenderMode.WireFrame &&
                            gizmoElement.getRenderMode() != GizmoElement.RenderMode.Both &&
                            gizmoElement.getRenderMode() != GizmoElement.RenderMode.SimpleWireFrame) continue;
                    if (gizmoElement.getVertex() == null) continue;

                    // A gizmo rejected by camera.filterGizmo is not recorded in removeGizmos, and
                    // the solid loops reject it again with the same filter.
                    if (camera.filterGizmo(gizmoElement)) {

                        final Vertex vertex = gizmoElement.getVertex().vertex;
                        final Color color = gizmoElement.getColor();
                        // The wireframe draw needs both vertex data and a color. A gizmo missing
                        // either is still recorded as wireframe-only when its mode says so.
                        if (vertex != null && color != null) {
                            final WireframeRenderer wireframeRenderer = Engine.wireframeRenderer;
                            final float[] matrix = gizmoElement.getMatrix();
                            wireframeRenderer.drawImmediate(vertex, color.instance, viewMatrix, matrix, gizmoElement.getWireFrameWidth());
                        }

                        // Both-mode gizmos are not recorded here, so they are also drawn solid.
                        if (gizmoElement.getRenderMode() == GizmoElement.RenderMode.WireFrame ||
                                gizmoElement.getRenderMode() == GizmoElement.RenderMode.SimpleWireFrame) {
                            removeGizmos.add(gizmoElement);
                        }
                    }
                }

                Engine.wireframeRenderer.endDraw();
            }

            // Created on the first gizmo-enabled frame, marked not saveable with a reserved file
            // tag, and registered through MaterialManager.addMaterial. The returned material is
            // kept, so later frames reuse it.
            if (gizmoMaterial == null) {
                gizmoMaterial = new Material();
                gizmoMaterial.file = "@@GIZMOS@@";
                gizmoMaterial.saveable = false;
                gizmoMaterial.setShaderName("SelfIlumin/Simple");
                gizmoMaterial = MaterialManager.addMaterial(gizmoMaterial);
                matLink.setMaterial(gizmoMaterial);
            }

            if (transparentGizmoMaterial == null) {
                transparentGizmoMaterial = new Material();
                transparentGizmoMaterial.file = "@@TRANSPARENTGIZMOS@@";
                transparentGizmoMaterial.saveable = false;
                transparentGizmoMaterial.setShaderName("SelfIlumin/Transparent");
                transparentGizmoMaterial = MaterialManager.addMaterial(transparentGizmoMaterial);
                transMatLink.setMaterial(transparentGizmoMaterial);
            }

            // Null gizmos and gizmos rejected by filterGizmo still count here, so this test can
            // pass with nothing to draw. It skips only when every entry was recorded as
            // wireframe-only.
            if ((gizmos.size() - removeGizmos.size()) > 0) {
                final DeferredMaterialShader matShader = gizmoMaterial.deferredMaterialShader;
                if (matShader == null) {
                    System.out.println("The gizmo material has no shader");
                } else {
                    // Solid gizmos use only gizmoMaterial's deferred program; nothing is drawn
                    // when that program is absent.
                    if (matShader.deferredPresent()) {
                        final ShaderBinder binder = matShader.getShaderBinder();
                        Objects.requireNonNull(binder, "Shader binder can't be null");
                        final RenderPass renderPass = matShader.deferredPass;

                        if (renderPass.prepareRender()) {
                            try {
                                final Shader shader = renderPass.bindShader();
                                final ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                                final ShaderCache shaderCache = renderPass.getShaderCache();
                                // Texture and color are reset to none and pure green before the
                                // first bind. A gizmo that sets neither is drawn with whatever the
                                // previous gizmo in draw order left, starting from these values.
                                gizmoMaterial.setTexture("Texture", null);
                                gizmoMaterial.setColor("Color", new ColorINT(0, 255, 0));
                                final float renderCameraNear = camera.getNearPlane();
                                final float renderCameraFar = camera.getFarPlane();

                                int lastLightSize = setAttributes(viewMatrix, cameraMatrix, projectionMatrix, inverseProjetionMatrix, cameraPosition, shader, gizmoMaterial, shaderAttributes, shaderCache, renderCameraNear, renderCameraFar, 0, 0);
                                DEFERRED_BINDER.bind(gizmoMaterial, binder, shader, lastLightSize, shaderAttributes, camera);

                                // First pass: collect the distinct vertex objects of drawable
                                // gizmos, matched by reference. Nulls, wireframe-only gizmos,
                                // gizmos without vertex data and gizmos the camera filters out are
                                // skipped.
                                for (int e = 0; e < gizmos.size(); e++) {
                                    final GizmoElement gizmoElement = gizmos.get(e);
                                    if (gizmoElement == null) continue;
                                    boolean remove = false;
                                    for (int t = 0; t < removeGizmos.size(); t++) {
                                        if (removeGizmos.get(t) == gizmoElement) {
                                            remove = true;
                                            break;
                                        }
                                    }

                                    if (remove) continue;
                                    if (gizmoElement.getVertex() == null) continue;
                                    if (!camera.filterGizmo(gizmoElement)) continue;
                                    Vertex vertex = gizmoElement.getVertex().vertex;
                                    boolean valid = false;

                                    for (int pp = 0; pp < vertiices.size(); pp++) {
                                        if (vertiices.get(pp) == vertex) {
                                            valid = true;
                                            break;
                                        }
                                    }

                                    if (!valid) vertiices.add(vertex);
                                }

                                // Tracks whether this loop currently has face culling disabled, so
                                // GL state changes only on a transition and can be restored
                                // afterwards.
                                boolean dualFaceActive = false;

                                // Each distinct vertex object is attached once, then every
                                // matching gizmo is drawn with its own matrix. For example, three
                                // gizmos on mesh A and one on mesh B give two attachments and four
                                // draws.
                                for (int q = 0; q < vertiices.size(); q++) {
                                    Vertex vertex = vertiices.get(q);
                                    // Attach
                                    VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                                    SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);

                                    for (int v = 0; v < gizmos.size(); v++) {
                                        final GizmoElement gizmoElement = gizmos.get(v);
                                        if (gizmoElement == null) continue;
                                        if (gizmoElement.getVertex() == null) continue;
                                        // Only gizmos whose vertex object is the one currently
                                        // attached are drawn this round. The remaining checks
                                        // repeat the collection filters and also require a
                                        // non-null matrix.
                                        if (vertex != gizmoElement.getVertex().vertex) continue;
                                        boolean removed = false;
                                        for (int t = 0; t < removeGizmos.size(); t++) {
                                            if (removeGizmos.get(t) == gizmoElement) {
                                                removed = true;
                                                break;
                                            }
                                        }
                                        if (removed) continue;
                                        if (!camera.filterGizmo(gizmoElement)) continue;
                                        if (gizmoElement.getMatrix() == null) continue;

                                        boolean update = false;

                                        // A present texture or color is written to gizmoMaterial,
                                        // and also to transparentGizmoMaterial when transparency
                                        // is enabled. Either change sets update so the material is
                                        // rebound before this gizmo draws.
                                        if (gizmoElement.getTexture() != null) {
                                            if (!gizmoElement.isEnableTransparency()) {
                                                gizmoMaterial.setTexture("Texture", gizmoElement.getTexture().instance);
                                            } else {
                                                transparentGizmoMaterial.setTexture("Texture", gizmoElement.getTexture().instance);
                                                gizmoMaterial.setTexture("Texture", gizmoElement.getTexture().instance);
                                            }

                                            update = true;
                                        }

                                        if (gizmoElement.getColor() != null) {
                                            if (!gizmoElement.isEnableTransparency()) {
                                                gizmoMaterial.setColor("Color", gizmoElement.getColor().instance);
                                            } else {
                                                transparentGizmoMaterial.setColor("Color", gizmoElement.getColor().instance);
                                                gizmoMaterial.setColor("Color", gizmoElement.getColor().instance);
                                            }

                                            update = true;
                                        }

                                        // Without a change the previous binding stays, so an
                                        // unchanged gizmo inherits the texture and color of the
                                        // gizmo drawn before it.
                                        if (update) {
                                            DEFERRED_BINDER.bind(gizmoMaterial, binder, shader, lastLightSize, shaderAttributes, camera);
                                        }

                                        boolean render = true;

                                        // Only a GizmoObject can request dual-face rendering. Any
                                        // other gizmo type turns culling back on if an earlier
                                        // gizmo had turned it off.
                                        if (gizmoElement instanceof GizmoObject) {
                                            GizmoObject gizmoObject = (GizmoObject) gizmoElement;
                                            if (gizmoObject.isDualFaceRender()) {
                                                if (!dualFaceActive) {
                                                    dualFaceActive = true;
                                                    OGLES.glDisable(OGLES.GL_CULL_FACE);
                                                }
                                            } else {
                                                if (dualFaceActive) {
                                                    dualFaceActive = false;
                                                    OGLES.glEnable(OGLES.GL_CULL_FACE);
                                                }
                                            }
                                        } else if (dualFaceActive) {
                                            dualFaceActive = false;
                                            OGLES.glEnable(OGLES.GL_CULL_FACE);
                                        }

                                        // For a camera-scaled transform gizmo, tmpGizmoScale is
                                        // zeroed and built from the gizmo's scale and its distance
                                        // to the camera position. getMatrixForCamera with that
                                        // scale replaces getMatrix, and render is cleared so the
                                        // gizmo is drawn only once.
                                        if (gizmoElement.isScaleBasedCamera() && gizmoElement instanceof GizmoTransform) {
                                            GizmoTransform gizmoTransform = (GizmoTransform) gizmoElement;
                                            Vector3 scale = gizmoTransform.getScale().instance;
                                            tmpGizmoScale.set(0);
                                            tmpGizmoScale.addLocal(scale, cameraPosition.distance(gizmoTransform.getPosition().instance));
                                            renderVertex(shaderAttributes, vertex, gizmoTransform.getMatrixForCamera(tmpGizmoScale));
                                            render = false;
                                        }

                                        if (render) {
                                            renderVertex(shaderAttributes, vertex, gizmoElement.getMatrix());
                                        }
                                    }

                                    // Detached per vertex object before the next one is attached.
                                    if (vertexAttach != null) dettachVertexAttributes(vertexAttach);
                                    if (skeletonAttach != null) dettachSkeletonAttributes(skeletonAttach);
                                }

                                // Culling is turned back on if the last drawn gizmo left it off.
                                if (dualFaceActive) {
                                    OGLES.glEnable(OGLES.GL_CULL_FACE);
                                }

                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }

                            // endRender and the clearing of vertiices come after the catch, so a
                            // failed draw does not leave stale vertex entries for the next camera.
                            renderPass.endRender();
                            vertiices.clear();
                        } else {
                            System.out.println("Material shader failed to compile, ignoring render at deferredPas");
                        }
                    }
                }
            }

            // Cleared on every frame that renders gizmos, so wireframe-only records from this
            // camera do not carry into the next camera.
            removeGizmos.clear();
        }
        ProfilerV2.pop(profile);
        // -- DIF
        profile = null;
        if (ProfilerV2.isActive()) profile = ProfilerV2.pushProfile("DIF");
        // Draw-in-front section: with the depth function set to always pass, these materials and
        // pooled groups draw over everything already in the G-buffer. The function returns to
        // less-or-equal at the end of the method.
        OGLES.glDepthFunc(GLES20.GL_ALWAYS);

        for (int v = 0; v < materials.size(); v++) {
            final MaterialReference materialReference = materials.get(v);

            if (materialReference == null) continue;

            final Material mat = materialReference.get();

            if (mat == null) continue;

            final DeferredMaterialShader matShader = mat.deferredMaterialShader;

            if (matShader == null) {
                System.out.println("Material shader is not present!");
                continue;
            }

            if (!matShader.deferredPresent()) continue;
            final ShaderBinder shaderBinder = matShader.getShaderBinder();
            Objects.requireNonNull(shaderBinder, "Shader binder can't be null");
            // The inverse of the first material loop: only draw-in-front binders get through.
            if (!shaderBinder.isDrawInFront()) continue;
            final RenderPass renderPass = matShader.deferredPass;

            if (renderPass.prepareRender()) {
                try {
                    final Shader shader = renderPass.bindShader();
                    final ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();
                    final float renderCameraNear = camera.getNearPlane();
                    final float renderCameraFar = camera.getFarPlane();

                    renderMaterialObjects(mat, camera, cameraPosition, viewMatrix, cameraMatrix, projectionMatrix, inverseProjetionMatrix, shader, shaderAttributes, shaderBinder, shaderCache, false, v, renderCameraNear, renderCameraFar, DEFERRED_BINDER, DEFERRED_FILTER);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                renderPass.endRender();
            } else {
                System.out.println("Material shader failed to compile, ignoring render at deferredPas");
            }
        }

        // -- hpops
        for (int v = 0; v < hpos.size(); v++) {
            final HPOP hpop = hpos.get(v);
            if (hpop.getHpos().isEmpty()) continue;
            if (hpop.getMeshRenderer() == null) continue;
            final Material mat = hpop.getMeshRenderer().material;
            final Vertex vertex = hpop.getMeshRenderer().getVertex();
            if (mat == null) continue;
            if (vertex == null) continue;
            final DeferredMaterialShader matShader = mat.deferredMaterialShader;
            // Unlike the earlier pooled loop, a missing deferred shader throws here instead of
            // being reported and skipped, and the exception leaves this method.
            Objects.requireNonNull(matShader, "The matShader can't be null!");
            if (!matShader.deferredPresent()) continue;
            final ShaderBinder shaderBinder = matShader.getShaderBinder();
            Objects.requireNonNull(shaderBinder, "Shader binder can't be null");
            // Only draw-in-front pooled groups, culled by the same squared distance limit and
            // visibility test as before.
            if (!shaderBinder.isDrawInFront()) continue;
            final RenderPass renderPass = matShader.deferredPass;

            if (renderPass.prepareRender()) {
                try {
                    final Shader shader = renderPass.bindShader();
                    final ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();
                    final VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                    final SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);
                    final float renderCameraNear = camera.getNearPlane();
                    final float renderCameraFar = camera.getFarPlane();
                    int lastLightSize = setAttributes(viewMatrix, cameraMatrix, projectionMatrix, inverseProjetionMatrix, cameraPosition, shader, mat, shaderAttributes, shaderCache, renderCameraNear, renderCameraFar, 0, 0);
                    DEFERRED_BINDER.bind(mat, shaderBinder, shader, lastLightSize, shaderAttributes, camera);

                    final float distanceMax = hpop.maxRenderDistance * hpop.maxRenderDistance;
                    final Vector3 cameraRenderPosition = camera.getRenderCameraPosition();

                    final float cameraRenderDistance = hpop.enableMaxRenderDistance ? distanceMax : (camera.getRenderDistance() * camera.getRenderDistance());

                    for (int sub = 0; sub < hpop.getHpos().size(); sub++) {
                        Engine.tempPooledObjectCount++;
                        final HPO hpo = hpop.getHposNonCheck().get(sub);
                        if (hpo == null) continue;

                        final float[] transform = hpo.getMatrix();
                        float distance = hpo.getPosition().sqrtDistance(cameraRenderPosition);
                        if (distance > cameraRenderDistance) continue;

                        if (camera.isVisible(vertex, transform)) {
                            Engine.tempRenderedPooledObjectCount++;
                            renderVertex(shaderAttributes, vertex, transform);
                        }
                    }

                    if (vertexAttach != null) dettachVertexAttributes(vertexAttach);
                    if (skeletonAttach != null) dettachSkeletonAttributes(skeletonAttach);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                renderPass.endRender();
            } else {
                System.out.println("Material shader failed to compile to HPOP, ignoring render at deferredPas");
            }
        }
        ProfilerV2.pop(profile);
        // Restores the depth function used by the rest of the frame.
        OGLES.glDepthFunc(GLES20.GL_LEQUAL);
    }

    /**
     * Draws one camera's forward content into the bound S-buffer with blending enabled. The order
     * is: materials that are neither draw-in-front nor Z-ordered, pooled groups, Z-ordered
     * materials collected and sorted, particles, then draw-in-front materials and pooled groups
     * with the depth test forced to pass. Every selection uses the forward program and the
     * forwardPass render pass.
     */
    private void forwardPass(World world, Camera camera, Vector3 cameraPosition, float[] viewMatrix, float[] cameraMatrix, float[] projectionMatrix, float[] inverseProjetionMatrix, List<Light> rawLights, List<MaterialReference> materials, List<HPOP> hpos, List<STerrain> terrains, List<GizmoElement> gizmos) {
        Profile matprofile = null;
        if (ProfilerV2.isActive()) matprofile = ProfilerV2.pushProfile("Geometry");
        // -- Material
        for (int v = 0; v < materials.size(); v++) {
            final MaterialReference materialReference = materials.get(v);

            if (materialReference == null) continue;

            final Material mat = materialReference.get();

            if (mat == null) continue;

            final DeferredMaterialShader matShader = mat.deferredMaterialShader;

            if (matShader == null) {
                System.out.println("Material shader is not present!");
                continue;
            }
            // A material reaches this draw only with a forward program and a binder that is
            // neither draw-in-front nor Z-ordered. Z-ordered materials go through the prepass
            // below, and draw-in-front ones go to the last section.
            if (!matShader.forwardPresent()) continue;
            final ShaderBinder shaderBinder = matShader.getShaderBinder();
            Objects.requireNonNull(shaderBinder, "Shader binder can't be null");
            if (shaderBinder.isDrawInFront()) continue;
            if (shaderBinder.isOrderedByZ()) continue;

            final RenderPass renderPass = matShader.forwardPass;
            if (renderPass.prepareRender()) {
                try {
                    final Shader shader = renderPass.bindShader();
                    final ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();
                    final float renderCameraNear = camera.getNearPlane();
                    final float renderCameraFar = camera.getFarPlane();

                    // Drawn through FORWARD_BINDER, so the binder receives the current camera.
                    renderMaterialObjects(mat, camera, cameraPosition, viewMatrix, cameraMatrix, projectionMatrix, inverseProjetionMatrix, shader, shaderAttributes, shaderBinder, shaderCache, false, v, renderCameraNear, renderCameraFar, FORWARD_BINDER, FORWARD_FILTER);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                renderPass.endRender();
            } else {
                System.out.println("Material shader failed to compile, ignoring render at deferredPas");
            }
        }
        ProfilerV2.pop(matprofile);
        Profile hpopp = null;
        if (ProfilerV2.isActive()) hpopp = ProfilerV2.pushProfile("Dynamic hpop");
        // -- hpops
        for (int v = 0; v < hpos.size(); v++) {
            final HPOP hpop = hpos.get(v);
            if (hpop.getHpos().isEmpty()) continue;
            if (hpop.getMeshRenderer() == null) continue;
            final Material mat = hpop.getMeshRenderer().material;
            final Vertex vertex = hpop.getMeshRenderer().getVertex();
            if (mat == null) continue;
            if (vertex == null) continue;
            final DeferredMaterialShader matShader = mat.deferredMaterialShader;
            if (matShader == null) {
                System.out.println("Material shader is not present!");
                continue;
            }
            // Pooled groups with a forward program and no draw-in-front flag. Their instances are
            // culled and drawn as in the deferred pass, but bound through FORWARD_BINDER.
            if (!matShader.forwardPresent()) continue;

            final ShaderBinder shaderBinder = matShader.getShaderBinder();
            Objects.requireNonNull(shaderBinder, "Shader binder can't be null");
            if (shaderBinder.isDrawInFront()) continue;
            final RenderPass renderPass = matShader.forwardPass;

            if (renderPass.prepareRender()) {
                try {
                    final Shader shader = renderPass.bindShader();
                    final ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();
                    final VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                    final SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);
                    final float renderCameraNear = camera.getNearPlane();
                    final float renderCameraFar = camera.getFarPlane();
                    int lastLightSize = setAttributes(viewMatrix, cameraMatrix, projectionMatrix, inverseProjetionMatrix, cameraPosition, shader, mat, shaderAttributes, shaderCache, renderCameraNear, renderCameraFar, 0, 0);
                    FORWARD_BINDER.bind(mat, shaderBinder, shader, lastLightSize, shaderAttributes, camera);

                    final float distanceMax = hpop.maxRenderDistance * hpop.maxRenderDistance;
                    final Vector3 cameraRenderPosition = camera.getRenderCameraPosition();

                    final float cameraRenderDistance = hpop.enableMaxRenderDistance ? distanceMax : (camera.getRenderDistance() * camera.getRenderDistance());

                    for (int sub = 0; sub < hpop.getHpos().size(); sub++) {
                        Engine.tempPooledObjectCount++;
                        final HPO hpo = hpop.getHposNonCheck().get(sub);
                        if (hpo == null) continue;

                        final float[] transform = hpo.getMatrix();
                        float distance = hpo.getPosition().sqrtDistance(cameraRenderPosition);
                        if (distance > cameraRenderDistance) continue;

                        if (camera.isVisible(vertex, transform)) {
                            Engine.tempRenderedPooledObjectCount++;
                            renderVertex(shaderAttributes, vertex, transform);
                        }
                    }

                    if (vertexAttach != null) dettachVertexAttributes(vertexAttach);
                    if (skeletonAttach != null) dettachSkeletonAttributes(skeletonAttach);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                renderPass.endRender();
            } else {
                System.out.println("Material shader failed to compile to HPOP, ignoring render at deferredPas");
            }
        }
        ProfilerV2.pop(hpopp);
        // -- Z Based (transparent) objects
        for (int v = 0; v < materials.size(); v++) {
            // Each material with a forward program and a Z-ordered binder is pre-passed.
            // prepassListener appends its drawables to transparentElements instead of drawing them
            // now.
            final MaterialReference materialReference = materials.get(v);
            if (materialReference == null) continue;
            final Material mat = materialReference.get();
            if (mat == null) continue;

            final DeferredMaterialShader matShader = mat.deferredMaterialShader;
            if (matShader == null) continue;
            if (!matShader.forwardPresent()) continue;
            final ShaderBinder shaderBinder = matShader.getShaderBinder();
            if (!shaderBinder.isOrderedByZ()) continue;
            prepassZOrderedMaterialObjects(mat, camera, TRANSPARENT_FILTER, prepassListener);
        }

        // Sorted ascending by z only when there are at least two entries. The draw loop then walks
        // from the end, so the largest z is drawn first. For example, z values 3, 9, 1 sort to 1,
        // 3, 9 and are drawn as 9, 3, 1.
        if (transparentElements.size() > 1)
            Collections.sort(transparentElements, (o1, o2) -> Float.compare(o1.z, o2.z));

        for (int g = transparentElements.size() - 1; g >= 0; g--) {
            // Each element is drawn on its own: prepare the pass, bind the material through
            // bindMaterialAttributes, attach the vertex data, draw the single matrix, then detach
            // and unbind. Consecutive elements can carry different materials.
            final TransparentElement mat = transparentElements.get(g);
            final Material material = mat.material;
            final Vertex vertex = mat.vertex;
            final boolean dualFace = mat.dualFace;
            final float[] matrix = mat.matrix;
            final DeferredMaterialShader matShader = material.deferredMaterialShader;
            final ShaderBinder shaderBinder = matShader.getShaderBinder();
            final RenderPass renderPass = matShader.forwardPass;
            if (renderPass.prepareRender()) {
                try {
                    final Shader shader = renderPass.bindShader();
                    final ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();

                    // Only elements without a skinned renderer are bound and drawn. For the
                    // others, the pass is prepared and ended with nothing drawn.
                    if (mat.skinnedModelRenderer == null) {
                        final float renderCameraNear = camera.getNearPlane();
                        final float renderCameraFar = camera.getFarPlane();
                        // g, the element's position in the sorted list, fills the argument slot
                        // where the material loops pass the material index.
                        bindMaterialAttributes(material, camera, cameraPosition, viewMatrix, cameraMatrix, projectionMatrix, inverseProjetionMatrix, shader, shaderAttributes, shaderBinder, shaderCache, g, renderCameraNear, renderCameraFar, FORWARD_BINDER);

                        final VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                        final SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);

                        // Dual-face elements draw with culling off. Culling is turned back on
                        // right after the draw, or in the catch if the draw throws.
                        if (dualFace)
                            OGLES.glDisable(OGLES.GL_CULL_FACE);
                        renderVertex(shaderAttributes, vertex, matrix);
                        if (dualFace)
                            OGLES.glEnable(OGLES.GL_CULL_FACE);

                        if (vertexAttach != null) dettachVertexAttributes(vertexAttach);
                        if (skeletonAttach != null) dettachSkeletonAttributes(skeletonAttach);

                        unbindBuffers();
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    if (dualFace)
                        OGLES.glEnable(OGLES.GL_CULL_FACE);
                }

                renderPass.endRender();
            }
        }

        // Emptied so the next camera's prepass starts from an empty list.
        transparentElements.clear();

        Profile particlesProfile = null;
        if (ProfilerV2.isActive()) particlesProfile = ProfilerV2.pushProfile("Particles");

        // Particles draw after all transparent elements and before the draw-in-front section.
        ParticleRenderer.render(camera, projectionMatrix, viewMatrix);

        ProfilerV2.pop(particlesProfile);

        // -- DIF
        Profile profile = null;
        if (ProfilerV2.isActive()) profile = ProfilerV2.pushProfile("DIF");
        // Same draw-in-front treatment as in the deferred pass, now for forward programs: the
        // depth function always passes and is restored to less-or-equal at the end.
        OGLES.glDepthFunc(GLES20.GL_ALWAYS);

        for (int v = 0; v < materials.size(); v++) {
            final MaterialReference materialReference = materials.get(v);

            if (materialReference == null) continue;

            final Material mat = materialReference.get();

            if (mat == null) continue;

            final DeferredMaterialShader matShader = mat.deferredMaterialShader;

            if (matShader == null) {
                System.out.println("Material shader is not present!");
                continue;
            }

            if (!matShader.forwardPresent()) continue;
            final ShaderBinder shaderBinder = matShader.getShaderBinder();
            Objects.requireNonNull(shaderBinder, "Shader binder can't be null");
            // Only draw-in-front forward materials are drawn here.
            if (!shaderBinder.isDrawInFront()) continue;
            final RenderPass renderPass = matShader.forwardPass;

            if (renderPass.prepareRender()) {
                try {
                    final Shader shader = renderPass.bindShader();
                    final ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();
                    final float renderCameraNear = camera.getNearPlane();
                    final float renderCameraFar = camera.getFarPlane();

                    renderMaterialObjects(mat, camera, cameraPosition, viewMatrix, cameraMatrix, projectionMatrix, inverseProjetionMatrix, shader, shaderAttributes, shaderBinder, shaderCache, false, v, renderCameraNear, renderCameraFar, FORWARD_BINDER, FORWARD_FILTER);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                renderPass.endRender();
            } else {
                System.out.println("Material shader failed to compile, ignoring render at deferredPas");
            }
        }

        // -- hpops
        for (int v = 0; v < hpos.size(); v++) {
            final HPOP hpop = hpos.get(v);
            if (hpop.getHpos().isEmpty()) continue;
            if (hpop.getMeshRenderer() == null) continue;
            final Material mat = hpop.getMeshRenderer().material;
            final Vertex vertex = hpop.getMeshRenderer().getVertex();
            if (mat == null) continue;
            if (vertex == null) continue;
            final DeferredMaterialShader matShader = mat.deferredMaterialShader;
            Objects.requireNonNull(matShader, "The matShader can't be null!");
            if (!matShader.forwardPresent()) continue;
            final ShaderBinder shaderBinder = matShader.getShaderBinder();
            Objects.requireNonNull(shaderBinder, "Shader binder can't be null");
            // Only draw-in-front forward pooled groups, culled by the same squared distance limit
            // and visibility test.
            if (!shaderBinder.isDrawInFront()) continue;
            final RenderPass renderPass = matShader.forwardPass;

            if (renderPass.prepareRender()) {
                try {
                    final Shader shader = renderPass.bindShader();
                    final ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();
                    final VertexAttach vertexAttach = attachVertexAttributes(vertex, shaderAttributes);
                    final SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);
                    final float renderCameraNear = camera.getNearPlane();
                    final float renderCameraFar = camera.getFarPlane();
                    int lastLightSize = setAttributes(viewMatrix, cameraMatrix, projectionMatrix, inverseProjetionMatrix, cameraPosition, shader, mat, shaderAttributes, shaderCache, renderCameraNear, renderCameraFar, 0, 0);
                    DEFERRED_BINDER.bind(mat, shaderBinder, shader, lastLightSize, shaderAttributes, camera);

                    final float distanceMax = hpop.maxRenderDistance * hpop.maxRenderDistance;
                    final Vector3 cameraRenderPosition = camera.getRenderCameraPosition();

                    final float cameraRenderDistance = hpop.enableMaxRenderDistance ? distanceMax : (camera.getRenderDistance() * camera.getRenderDistance());

                    for (int sub = 0; sub < hpop.getHpos().size(); sub++) {
                        Engine.tempPooledObjectCount++;
                        final HPO hpo = hpop.getHposNonCheck().get(sub);
                        if (hpo == null) continue;

                        final float[] transform = hpo.getMatrix();
                        float distance = hpo.getPosition().sqrtDistance(cameraRenderPosition);
                        if (distance > cameraRenderDistance) continue;

                        if (camera.isVisible(vertex, transform)) {
                            Engine.tempRenderedPooledObjectCount++;
                            renderVertex(shaderAttributes, vertex, transform);
                        }
                    }

                    if (vertexAttach != null) dettachVertexAttributes(vertexAttach);
                    if (skeletonAttach != null) dettachSkeletonAttributes(skeletonAttach);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                renderPass.endRender();
            } else {
                System.out.println("Material shader failed to compile to HPOP, ignoring render at deferredPas");
            }
        }
        ProfilerV2.pop(profile);
        // Restores the depth function after the forward draw-in-front section.
        OGLES.glDepthFunc(GLES20.GL_LEQUAL);
    }
}
