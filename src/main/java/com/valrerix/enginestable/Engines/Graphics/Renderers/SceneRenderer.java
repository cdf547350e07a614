/*
 * Draws the objects that use one material through the OGLES wrapper for OpenGL ES. It also builds
 * the pieces other passes share: a full-screen quad, texture-slot binding, lazily created frame
 * buffers and camera matrix uniforms. A caller makes the shader current and then calls
 * renderMaterialObjects. That method binds the material uniforms through setAttributes and a
 * BindListener only when the first object is drawn, and returns whether binding has happened so
 * the next call can skip it. Each draw runs in the same order: unbind buffers, enable vertex
 * attributes, optionally enable skin attributes and joint matrices, set the model matrix, draw the
 * indices, then disable exactly the attributes recorded in the returned attach object. A
 * ShaderCache from the caller remembers the last matrices and material id sent, so unchanged
 * values are not re-sent, and prepassZOrderedMaterialObjects walks the same objects without
 * drawing, reporting each one with its camera distance.
 */
package com.valrerix.enginestable.Engines.Graphics.Renderers;

import JAVARuntime.GizmoElement;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkeletonBone.Utils.JointMatrix;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter.Bone;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter.Part;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialReference;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributes;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderCache;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.ShaderTemplates;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.PosTemplates;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.Utils.FSQUtil;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;
import com.valrerix.enginestable.Engines.Graphics.Utils.PerCameraRendererStatistics;
import com.valrerix.enginestable.Engines.Graphics.Utils.SceneRendererStatistics;
import com.valrerix.enginestable.Engines.Graphics.VOS.CPUSkinnerAttach;
import com.valrerix.enginestable.Engines.Graphics.VOS.SkeletonAttach;
import com.valrerix.enginestable.Engines.Graphics.VOS.SkinAttach;
import com.valrerix.enginestable.Engines.Graphics.VOS.VertexAttach;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Per-draw state lives in the VertexAttach, SkinAttach and SkeletonAttach values that the attach
 * methods return, and the caller must pass each one back to the matching dettach method after
 * drawing.
 */
public class SceneRenderer {
    public static final boolean ENABLE_DEBUG_BUFFERS = false;
    public static final List<FrameBuffer> DEBUG_BUFFERS = new ArrayList<>();
    public static final List<TextureInstance> DEBUG_TEXTURES = new ArrayList<>();
    /**
     * Running count of vertices whose position buffer attachVertexAttributes has enabled, taken as
     * the float count divided by three; it is static and shared by all instances, and nothing in
     * this class resets it.
     */
    public static int totalVertices;
    /**
     * Running count of triangles, taken as the index count divided by three, added by both
     * renderVertex overloads before the draw is issued; renderFSQ does not add to it.
     */
    public static int totalTriangles;
    public final ShaderTemplates shaderTemplates = new ShaderTemplates();
    public final PosTemplates posTemplates = new PosTemplates();
    public final SceneRendererStatistics statistics = new SceneRendererStatistics();
    public final PerCameraRendererStatistics perCameraStatistics = new PerCameraRendererStatistics();
    /**
     * Full-screen quad buffers built once by FSQUtil in the constructor and reused by every
     * drawFSQ call; positions hold three floats per corner, UVs two, and FSQ_TRIANGLES holds the
     * indices drawn as a triangle list.
     */
    final NativeFloatBuffer FSQ_VERTICES;
    final NativeFloatBuffer FSQ_UVS;
    final NativeIntBuffer FSQ_TRIANGLES;

    /**
     * OpenGL enum values kept as local constants so the draw, cull, texture-unit and clear calls
     * can pass them straight to OGLES.
     */
    private static final int GL_TRIANGLES = 4;
    private static final int GL_CULL_FACE = 2884;
    private static final int GL_TEXTURE0 = 33984;
    private static final int GL_DEPTH_BUFFER_BIT = 256;
    private static final int GL_COLOR_BUFFER_BIT = 16384;

    public SceneRenderer() {
        FSQUtil.FSQBuildResult r = FSQUtil.constructFSQ();
        this.FSQ_VERTICES = r.getVertices();
        this.FSQ_UVS = r.getUvs();
        this.FSQ_TRIANGLES = r.getTriangles();
    }

    public static void addDebug(TextureInstance textureInstance) {
    }

    public static void addDebug(FrameBuffer frameBuffer) {
    }

    /**
     * Binds color outputs 0 to 3 and the depth texture to whichever of the u_In0..u_In3 and
     * u_depthIn samplers the shader declares, in that fixed order, with each one taking the next
     * texture unit. Returns the next free unit so callers can chain further binds; for example,
     * starting at 2 with only u_In0, u_In2 and depth present uses units 2, 3 and 4 and returns 5.
     * Depth is skipped when the buffer has none, even if the shader asks for it.
     */
    public int bindGBufferHasInput(FrameBuffer f, ShaderAttributes s, int textureIndex) {
        if (s.u_In0 >= 0) {
            textureIndex = bindTexture(textureIndex, f.getColorTexture(0), s.u_In0);
        }
        if (s.u_In1 >= 0) {
            textureIndex = bindTexture(textureIndex, f.getColorTexture(1), s.u_In1);
        }
        if (s.u_In2 >= 0) {
            textureIndex = bindTexture(textureIndex, f.getColorTexture(2), s.u_In2);
        }
        if (s.u_In3 >= 0) {
            textureIndex = bindTexture(textureIndex, f.getColorTexture(3), s.u_In3);
        }
        if (s.u_depthIn >= 0 && f.hasDepth()) {
            textureIndex = bindTexture(textureIndex, f.getDepth(), s.u_depthIn);
        }
        return textureIndex;
    }

    /**
     * The target shader program must already be in use. The attributes are disabled again after
     * the single draw, so the next mesh draw starts only from attributes it enables itself.
     */
    public void drawFSQ(ShaderAttributes shaderAttributes) {
        VertexAttach attach = bindFSQ(shaderAttributes);
        renderFSQ();
        dettachVertexAttributes(attach);
        unbindBuffers();
    }

    /**
     * Position uses 3 floats with a 12-byte stride, and UV uses 2 floats with an 8-byte stride.
     * When the shader lacks an attribute, the buffer is too small, or setAttribute fails, that
     * slot is left at -1 so dettachVertexAttributes will not touch it; normals, tangents,
     * bitangents and colors are always -1 for the quad.
     */
    private VertexAttach bindFSQ(ShaderAttributes shaderAttributes) {
        int vertice = shaderAttributes.a_vertice;
        if (vertice >= 0 && FSQ_VERTICES != null && FSQ_VERTICES.capacity() > 3) {
            OGLES.glEnableVertexAttribArray(vertice);
            boolean f = FSQ_VERTICES.setAttribute(vertice, 3, 3 * 4);
            if (!f) {
                OGLES.glDisableVertexAttribArray(vertice);
                vertice = -1;
            }
        } else
            vertice = -1;

        int uv = shaderAttributes.a_uv;
        if (uv >= 0 && FSQ_UVS != null && FSQ_UVS.capacity() > 2) {
            OGLES.glEnableVertexAttribArray(uv);
            boolean f = FSQ_UVS.setAttribute(uv, 2, 2 * 4);
            if (!f) {
                OGLES.glDisableVertexAttribArray(uv);
                uv = -1;
            }
        } else
            uv = -1;

        return new VertexAttach(vertice, uv, -1, -1, -1, -1);
    }

    /**
     * Counts the draw in Engine.tempDrawCalls but does not add to totalTriangles.
     */
    private void renderFSQ() {
        FSQ_TRIANGLES.drawElements(GL_TRIANGLES);
        Engine.tempDrawCalls++;
    }

    /**
     * Sets the sampler uniform to the unit number, not to GL_TEXTURE0 plus that number, and
     * activates the unit before binding so the texture lands where the sampler reads. Returns
     * textureSlot + 1; for example, slot 3 points the sampler at unit 3 and returns 4. A null
     * texture throws RuntimeException before any GL call is made.
     */
    public static int bindTexture(int textureSlot, TextureInstance t, int toUniform) {
        if (t == null) {
            throw new RuntimeException("the texture can't be null");
        }
        OGLES.glUniform1i(toUniform, textureSlot);
        OGLES.glActiveTexture(GL_TEXTURE0 + textureSlot);
        t.bind();
        return textureSlot + 1;
    }

    /**
     * Draws every renderer of this material in three stages. First come the plain model renderers
     * and the non-split skinned renderers, grouped by shared frame vertex; then the split skinned
     * renderers, part by part; then the material's bakes. upBoundAttributes says whether the
     * material uniforms are already bound; if not, the first object actually drawn triggers
     * setAttributes and bindListener.bind. A material with nothing visible binds nothing and
     * returns the value it was given.
     */
    public boolean renderMaterialObjects(Material material, Camera camera, Vector3 cameraPos, float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, Shader upShader,
                                         ShaderAttributes upAttributes, ShaderBinder shaderBinder, ShaderCache shaderCache, boolean upBoundAttributes, int lastSentMatID, float near, float far, BindListener bindListener, Filter filter) {
        boolean boundAttributes = upBoundAttributes;
        // Set while scanning skinned renderers inside the vertex loop; split renderers are drawn
        // only after every shared vertex is done, so their per-part attributes never mix with a
        // shared attach.
        boolean hasSplit = false;

        // Split skinned renderers are only noticed inside this loop, so a material with no frame
        // vertices draws none of them, though its bakes are still drawn.
        if (material.frameVertexCount() > 0) {
            for (int i = 0; i < material.frameVertexCount(); i++) {
                Vertex v = material.frameVertexAt(i);

                // Vertex attributes are attached at most once per frame vertex and shared by every
                // renderer that draws that vertex, so between instances only the model matrix
                // changes.
                SkeletonAttach skeletonAttach = null;
                VertexAttach attach = null;
                boolean hasAttach = false;

                //model renderers
                for (int a = 0; a < material.frameMRCount(); a++) {
                    ModelRenderer modelRenderer = material.frameMRAt(a);

                    // Three gates apply in order: the renderer's own allowRender flag, then the
                    // camera's filter, then the caller's Filter.
                    if (!modelRenderer.allowRender) continue;
                    if (!camera.filterRenderer(modelRenderer)) continue;
                    if (!filter.render(modelRenderer)) continue;

                    // Each renderer is revisited for every frame vertex, and this identity check
                    // draws it only during the pass for its own mesh.
                    if (modelRenderer.getVertex() == v) {

                        boolean pass = true;

                        // The frustum test uses the mesh together with the render matrix; a
                        // renderer with disableGraphicsFovTesting always passes.
                        if (!modelRenderer.disableGraphicsFovTesting) {
                            pass = camera.isVisible(v, modelRenderer.getRenderMatrix());
                        }

                        if (pass) {
                            if (!boundAttributes) {
                                // setAttributes is called with texture count 0 and returns it
                                // unchanged, so the listener starts assigning units from 0; the
                                // listener's result is dropped here because static meshes bind no
                                // extra textures.
                                bindListener.bind(material, shaderBinder, upShader, setAttributes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, cameraPos, upShader, material, upAttributes, shaderCache, near, far, lastSentMatID, 0), upAttributes, camera);
                                boundAttributes = true;
                            }

                            if (!hasAttach) {
                                attach = attachVertexAttributes(v, upAttributes);
                                // Forces u_enableAnim to 0 so a static mesh is not deformed by
                                // joint data left over from an earlier skinned draw.
                                skeletonAttach = attachEmptySkeletonAttributes(upAttributes);
                                hasAttach = true;
                            }
                            // Culling is switched off only for this draw and switched on again
                            // afterwards, so the pass relies on culling being enabled when it
                            // starts.
                            if (modelRenderer.dualFaceRenderer) {
                                OGLES.glDisable(GL_CULL_FACE);
                            }
                            renderVertex(upAttributes, v, modelRenderer.getRenderMatrix());
                            if (modelRenderer.dualFaceRenderer) {
                                OGLES.glEnable(GL_CULL_FACE); //Ative o cull se você o desativou
                            }
                        }
                    }
                }

                //skinned model renderers
                for (int a = 0; a < material.frameSMRCount(); a++) {
                    SkinnedModelRenderer skinnedModelRenderer = material.frameSMRAt(a);

                    if (!skinnedModelRenderer.allowRender) continue;
                    if (!camera.filterRenderer(skinnedModelRenderer)) continue;
                    if (!filter.render(skinnedModelRenderer)) continue;

                    // Split renderers are drawn later, part by part; here only the flag is set and
                    // nothing is attached for them.
                    if (skinnedModelRenderer.useSplittedRender()) {
                        hasSplit = true;
                    } else {
                        Vertex targetVertice = skinnedModelRenderer.getVertex();
                        if (targetVertice != null && targetVertice == v) {
                            // Stays 0 when the material was already bound, because the texture
                            // count from that earlier bind is not available here.
                            int textureCount = 0;
                            if (!boundAttributes) {
                                textureCount = bindListener.bind(material, shaderBinder, upShader, setAttributes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, cameraPos, upShader, material, upAttributes, shaderCache, near, far, lastSentMatID, 0), upAttributes, camera);
                                boundAttributes = true;
                            }

                            {
                                SkinAttach skinAttach = null;

                                {
                                    // Skin attributes and joint matrices belong to each renderer,
                                    // so unlike the vertex attributes they are attached and
                                    // detached around every single draw.
                                    skinAttach = attachSkinAttributes(skinnedModelRenderer, upAttributes, upShader, textureCount);
                                    textureCount = skinAttach.texturesCount;
                                }
                                if (!hasAttach) {
                                    attach = attachVertexAttributes(v, upAttributes, false, false);
                                    hasAttach = true;
                                }
                                if (skinnedModelRenderer.dualFaceRenderer) {
                                    OGLES.glDisable(GL_CULL_FACE);
                                }
                                renderVertex(upAttributes, v, skinnedModelRenderer.getRenderMatrix());
                                if (skinnedModelRenderer.dualFaceRenderer) {
                                    OGLES.glEnable(GL_CULL_FACE); //Ative o cull se você o desativou
                                }

                                // After each skinned draw the skin arrays are disabled and
                                // u_enableAnim is reset to 0, so the next renderer starts without
                                // stale joint inputs.
                                dettachSkinAttributes(skinAttach);
                                setSkeletonAttribute(upAttributes, 0);
                            }
                        }
                    }
                }

                // Only vertices drawn at least once have attributes to disable; skeletonAttach
                // stays null when only skinned renderers drew this vertex.
                if (hasAttach) {
                    if (attach != null) {
                        dettachVertexAttributes(attach);
                    }
                    if (skeletonAttach != null) {
                        dettachSkeletonAttributes(skeletonAttach);
                    }
                    unbindBuffers();
                }
            }
        }

        // Repeats the three gates from the vertex loop, then keeps only split renderers.
        if (hasSplit) {
            for (int a = 0; a < material.frameSMRCount(); a++) {
                SkinnedModelRenderer splitRenderer = material.frameSMRAt(a);
                if (!splitRenderer.allowRender) continue;
                if (!camera.filterRenderer(splitRenderer)) continue;
                if (!filter.render(splitRenderer)) continue;
                if (!splitRenderer.useSplittedRender()) continue;

                for (int b = 0; b < splitRenderer.partCount(); b++) {
                    Part part = splitRenderer.partAt(b);
                    Vertex partVertice = part.getVertex();
                    // renderVertex checks triangles with requireNonNull outside its try block, so
                    // skipping parts with no mesh or no triangles stops one incomplete part from
                    // throwing out of the whole pass.
                    if (partVertice == null) continue;
                    if (partVertice.getTriangles() == null) continue;

                    int textureCount = 0;
                    if (!boundAttributes) {
                        textureCount = bindListener.bind(material, shaderBinder, upShader, setAttributes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, cameraPos, upShader, material, upAttributes, shaderCache, near, far, lastSentMatID, 0), upAttributes, camera);
                        boundAttributes = true;
                    }

                    {
                        SkinAttach skinAttach = null;
                        {
                            skinAttach = attachSkinAttributes(part, upAttributes, upShader, textureCount);
                            textureCount = skinAttach.texturesCount;
                        }

                        // Each part has its own mesh, so its vertex attributes are attached and
                        // detached per part instead of being shared.
                        VertexAttach vertexAttach = attachVertexAttributes(partVertice, upAttributes, false, false);
                        if (splitRenderer.dualFaceRenderer) {
                            OGLES.glDisable(GL_CULL_FACE);
                        }
                        // Every part uses the renderer's render matrix; movement within a part
                        // comes from the bone matrices uploaded by attachSkinAttributes.
                        renderVertex(upAttributes, partVertice, splitRenderer.getRenderMatrix());
                        if (splitRenderer.dualFaceRenderer) {
                            OGLES.glEnable(GL_CULL_FACE); //Ative o cull se você o desativou
                        }

                        dettachSkinAttributes(skinAttach);
                        dettachVertexAttributes(vertexAttach);
                        setSkeletonAttribute(upAttributes, 0);
                    }
                }
            }
        }

        //render all bakes
        if (material.hasRenderableBake()) {
            // Every bake is drawn with the single matrix from getBakeMatrix. Bakes skip
            // allowRender, the caller's Filter and the frustum test; only
            // camera.filterMaterialBake decides whether they draw.
            for (int a = 0; a < material.bakeVertexCount(); a++) {
                Vertex v = material.getRenderableBake(a);
                if (v != null) {
                    float[] modelMatrix = material.getBakeMatrix();
                    if (modelMatrix != null) {
                        if (camera.filterMaterialBake(material, v)) {
                            if (!boundAttributes) {
                                bindListener.bind(material, shaderBinder, upShader, setAttributes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, cameraPos, upShader, material, upAttributes, shaderCache, near, far, lastSentMatID, 0), upAttributes, camera);
                                boundAttributes = true;
                            }
                            // prepareAndRenderVertex attaches and detaches the attributes itself
                            // for each bake.
                            prepareAndRenderVertex(upAttributes, v, modelMatrix);
                        }
                    }
                }
            }
        }
        return boundAttributes;
    }

    /**
     * Binds the material uniforms unconditionally, for callers that draw the objects themselves;
     * it always returns true so it can stand in for the bound flag from renderMaterialObjects.
     */
    public boolean bindMaterialAttributes(Material material, Camera camera, Vector3 cameraPos, float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, Shader upShader,
                                          ShaderAttributes upAttributes, ShaderBinder shaderBinder, ShaderCache shaderCache, int lastSentMatID, float near, float far, BindListener bindListener) {
        bindListener.bind(material, shaderBinder, upShader, setAttributes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, cameraPos, upShader, material, upAttributes, shaderCache, near, far, lastSentMatID, 0), upAttributes, camera);
        return true;
    }

    /**
     * Collects objects instead of drawing them, handing each one and its camera distance to the
     * listener, which can then order them. The same renderer gates as in renderMaterialObjects
     * apply, with two differences. Skinned renderers get no frustum test, and they are reported
     * whole even when they use split rendering, excluded only when their mesh is null.
     */
    public void prepassZOrderedMaterialObjects(Material material, Camera camera, Filter filter, PrepassListener listener) {
        if (material.frameVertexCount() > 0) {
            //model renderers
            for (int a = 0; a < material.frameMRCount(); a++) {
                ModelRenderer modelRenderer = material.frameMRAt(a);

                if (!modelRenderer.allowRender) continue;
                if (!camera.filterRenderer(modelRenderer)) continue;
                if (!filter.render(modelRenderer)) continue;

                Vertex v = modelRenderer.getVertex();

                boolean pass = true;

                if (!modelRenderer.disableGraphicsFovTesting) {
                    pass = camera.isVisible(v, modelRenderer.getRenderMatrix());
                }

                if (pass) {
                    // Distance is computed only after the visibility test, so culled renderers
                    // cost no distance calculation.
                    float distance = camera.calculateDistance(v, modelRenderer.getRenderMatrix());
                    listener.addElement(modelRenderer, material, v, modelRenderer.getRenderMatrix(), distance, modelRenderer.dualFaceRenderer);
                }
            }

            //skinned model renderers
            for (int a = 0; a < material.frameSMRCount(); a++) {
                SkinnedModelRenderer skinnedModelRenderer = material.frameSMRAt(a);

                if (!skinnedModelRenderer.allowRender) continue;
                if (!camera.filterRenderer(skinnedModelRenderer)) continue;
                if (!filter.render(skinnedModelRenderer)) continue;

                Vertex targetVertice = skinnedModelRenderer.getVertex();
                if (targetVertice != null) {
                    float distance = camera.calculateDistance(targetVertice, skinnedModelRenderer.getRenderMatrix());
                    listener.addElement(skinnedModelRenderer, material, targetVertice, skinnedModelRenderer.getRenderMatrix(), distance, skinnedModelRenderer.dualFaceRenderer);
                }
            }
        }

        //render all bakes
        if (material.hasRenderableBake()) {
            for (int a = 0; a < material.bakeVertexCount(); a++) {
                Vertex v = material.getRenderableBake(a);
                if (v != null) {
                    float[] modelMatrix = material.getBakeMatrix();
                    if (modelMatrix != null) {
                        if (camera.filterMaterialBake(material, v)) {
                            float distance = camera.calculateDistance(v, modelMatrix);
                            // The cast selects the ModelRenderer overload for a bake, which has no
                            // renderer; bakes are always reported with dualFace false.
                            listener.addElement((ModelRenderer) null, material, v, modelMatrix, distance, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the camera uniforms for the current shader and returns textureCount unchanged, since
     * it binds no textures itself. Projection and view are each skipped when they equal the copy
     * held in shaderCache; when one changes, its inverse is sent too. The cache updates only when
     * the direct matrix uniform exists, so a shader with only an inverse uniform re-sends it on
     * every call. Camera position, near and far are sent on every call.
     */
    public int setAttributes(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, Vector3 cameraPos, Shader upShader, Material material, ShaderAttributes upAttributes, ShaderCache shaderCache, float near, float far, int lastSentMatID, int textureCount) {
        int uniformIn = textureCount;

        {
            // All four matrices are required even when the shader uses none of them; a null throws
            // NullPointerException with the given message.
            Objects.requireNonNull(viewMatrix, "viewMatrix can't be null");
            Objects.requireNonNull(iViewMatrix, "iViewMatrix can't be null");
            Objects.requireNonNull(projectionMatrix, "frustumMatrix can't be null");
            Objects.requireNonNull(iProjectionMatrix, "iFrustumMatrix can't be null");
        }

        if (true) {
            {//Projection matrix
                boolean loadProjectionMatrix = upAttributes.u_PMatrix >= 0 || upAttributes.u_IPMatrix >= 0;
                if (loadProjectionMatrix && !MatrixUtils.equals(shaderCache.lastSentProjectionMatrix, projectionMatrix)) {
                    if (upAttributes.u_PMatrix >= 0) {
                        OGLES.glUniformMatrix4fv(upAttributes.u_PMatrix, 1, false, projectionMatrix, 0);
                        // The cache is updated right after sending, so the next call with the same
                        // matrix skips the upload.
                        MatrixUtils.copy(projectionMatrix, shaderCache.lastSentProjectionMatrix);
                    }
                    if (upAttributes.u_IPMatrix >= 0) {
                        OGLES.glUniformMatrix4fv(upAttributes.u_IPMatrix, 1, false, iProjectionMatrix, 0);
                    }
                }
            }
            {//view matrix
                boolean loadViewMatrix = upAttributes.u_VMatrix >= 0 || upAttributes.u_IVMatrix >= 0;
                if (loadViewMatrix && !MatrixUtils.equals(shaderCache.lastSentViewMatrix, viewMatrix)) {
                    if (upAttributes.u_VMatrix >= 0) {
                        OGLES.glUniformMatrix4fv(upAttributes.u_VMatrix, 1, false, viewMatrix, 0);
                        MatrixUtils.copy(viewMatrix, shaderCache.lastSentViewMatrix);
                    }
                    if (upAttributes.u_IVMatrix >= 0) {
                        OGLES.glUniformMatrix4fv(upAttributes.u_IVMatrix, 1, false, iViewMatrix, 0);
                    }
                }
            }
        }
        //mat id
        if (upAttributes.u_matID >= 0) {
            // The material id is cached as well, so consecutive objects with the same id send it
            // only once; it is sent as a float, so id 7 arrives as 7.0.
            if (shaderCache.lastSentMatID != lastSentMatID) {
                OGLES.glUniform1f(upAttributes.u_matID, (float) lastSentMatID);

                shaderCache.lastSentMatID = lastSentMatID;
            }
        }

        //camera position will only be sent if the shader supports
        if (upAttributes.u_cameraPosition >= 0) {
            OGLES.glUniform3f(upAttributes.u_cameraPosition, cameraPos.x, cameraPos.y, cameraPos.z);
        }

        //near
        if (upAttributes.u_near >= 0) {
            OGLES.glUniform1f(upAttributes.u_near, near);
        }

        //far
        if (upAttributes.u_far >= 0) {
            OGLES.glUniform1f(upAttributes.u_far, far);
        }

        return uniformIn;
    }

    /**
     * Used for draws outside the material loops: it attaches this mesh's attributes, turns
     * animation off, draws with the given model matrix, then detaches. Both arguments must be
     * non-null.
     */
    public void prepareAndRenderVertex(ShaderAttributes shaderAttributes, Vertex vertex, float[] modelMatrix) {
        Objects.requireNonNull(vertex, "vertex can't be null");
        Objects.requireNonNull(modelMatrix, "modelMatrix can't be null");
        VertexAttach vattach = attachVertexAttributes(vertex, shaderAttributes);
        SkeletonAttach skeletonAttach = attachEmptySkeletonAttributes(shaderAttributes);
        renderVertex(shaderAttributes, vertex, modelMatrix);
        unbindBuffers();
        {
            if (vattach != null) {
                dettachVertexAttributes(vattach);
            }
            if (skeletonAttach != null) {
                dettachSkeletonAttributes(skeletonAttach);
            }
            unbindBuffers();
        }
    }

    /**
     * Draws with whatever model matrix is already set. A null index buffer does not throw here:
     * the NullPointerException from capacity() is caught and printed, like any other failure
     * inside the draw.
     */
    public void renderVertex(Vertex vertex) {
        Objects.requireNonNull(vertex, "vertex can't be null");
        try {
            NativeIntBuffer ni = vertex.getTriangles();
            // The triangles are counted before drawing, so a draw that throws still adds to
            // totalTriangles; for example, 36 indices add 12 triangles.
            totalTriangles += (ni.capacity() / 3);
            ni.drawElements(GL_TRIANGLES);
            Engine.tempDrawCalls++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the single-argument overload, null triangles throw NullPointerException from the
     * check before the try block. The model matrix is sent only if the shader declares u_MMatrix.
     */
    public void renderVertex(ShaderAttributes shaderAttributes, Vertex vertex, float[] modelMatrix) {
        Objects.requireNonNull(vertex, "vertex can't be null");
        Objects.requireNonNull(modelMatrix, "modelMatrix can't be null");
        Objects.requireNonNull(vertex.getTriangles(), "vertex triangles can't be null");
        if (shaderAttributes.u_MMatrix >= 0) {
            OGLES.glUniformMatrix4fv(shaderAttributes.u_MMatrix, 1, false, modelMatrix, 0);
        }
        // Failures inside the draw are printed and swallowed so one bad mesh does not end the
        // frame; in that case tempDrawCalls is not incremented.
        try {
            NativeIntBuffer ni = vertex.getTriangles();
            totalTriangles += (ni.capacity() / 3);
            ni.drawElements(GL_TRIANGLES);
            Engine.tempDrawCalls++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VertexAttach attachVertexAttributes(Vertex v, ShaderAttributes u) {
        return attachVertexAttributes(v, u, false, false);
    }

    /**
     * Enables each attribute that the shader declares and the mesh supplies, and returns the
     * indices actually enabled, with -1 for the rest, so dettachVertexAttributes disables exactly
     * those. blackVertices and blackNormals force position and normals to -1 without reading the
     * mesh. Three-float attributes need more than 3 floats and UVs need more than 2, so a buffer
     * holding a single vertex is treated as absent.
     */
    public VertexAttach attachVertexAttributes(Vertex v, ShaderAttributes u, boolean blackVertices, boolean blackNormals) {
        // Clears the engine's tracked index and vertex-array bindings before any attribute is set
        // up.
        unbindBuffers();
        int vertice = u.a_vertice;
        if (!blackVertices) {
            if (vertice >= 0) {
                NativeFloatBuffer nfb = v.getVertices();
                if (nfb != null && nfb.capacity() > 3) {
                    // Added before setAttribute succeeds; a 300-float position buffer adds 100.
                    totalVertices += (nfb.capacity() / 3);
                    OGLES.glEnableVertexAttribArray(vertice);
                    boolean f = nfb.setAttribute(vertice, 3, 3 * 4);
                    // A failed setAttribute disables the array again and records -1, so no array
                    // is left enabled without data.
                    if (!f) {
                        OGLES.glDisableVertexAttribArray(vertice);
                        vertice = -1;
                    }

                } else
                    vertice = -1;
            }
        } else
            vertice = -1;

        int normals = u.a_normal;
        if (!blackNormals) {
            if (normals >= 0) {
                NativeFloatBuffer nfb = v.getNormals();
                if (nfb != null && nfb.capacity() > 3) {
                    OGLES.glEnableVertexAttribArray(normals);
                    boolean f = nfb.setAttribute(normals, 3, 3 * 4);

                    if (!f) {
                        OGLES.glDisableVertexAttribArray(normals);
                        normals = -1;
                    }
                } else
                    normals = -1;
            }
        } else
            normals = -1;

        int uv = u.a_uv;
        if (uv >= 0) {
            NativeFloatBuffer nfb = v.getUVs();
            if (nfb != null && nfb.capacity() > 2) {
                OGLES.glEnableVertexAttribArray(uv);
                boolean f = nfb.setAttribute(uv, 2, 2 * 4);

                if (!f) {
                    OGLES.glDisableVertexAttribArray(uv);
                    uv = -1;
                }
            } else
                uv = -1;
        }

        int tangente = u.a_tangent;
        if (tangente >= 0) {
            NativeFloatBuffer nfb = v.getTangents();
            if (nfb != null && nfb.capacity() > 3) {
                OGLES.glEnableVertexAttribArray(tangente);
                boolean f = nfb.setAttribute(tangente, 3, 3 * 4);

                if (!f) {
                    OGLES.glDisableVertexAttribArray(tangente);
                    tangente = -1;
                }
            } else
                tangente = -1;
        }

        int bitangente = u.a_bitangent;
        if (bitangente >= 0) {
            NativeFloatBuffer nfb = v.getBiTangents();
            if (nfb != null && nfb.capacity() > 3) {
                OGLES.glEnableVertexAttribArray(bitangente);
                boolean f = nfb.setAttribute(bitangente, 3, 3 * 4);

                if (!f) {
                    OGLES.glDisableVertexAttribArray(bitangente);
                    bitangente = -1;
                }
            } else
                bitangente = -1;
        }

        int color = u.a_color;
        if (color >= 0) {
            NativeFloatBuffer nfb = v.getColors();
            if (nfb != null && nfb.capacity() > 3) {
                OGLES.glEnableVertexAttribArray(color);
                // Colors use three components per vertex, like positions and normals.
                boolean f = nfb.setAttribute(color, 3, 3 * 4);

                if (!f) {
                    OGLES.glDisableVertexAttribArray(color);
                    color = -1;
                }
            } else
                color = -1;
        }

        return new VertexAttach(vertice, uv, normals, tangente, bitangente, color);
    }

    /**
     * Disables only the non-negative indices that the matching attach recorded.
     */
    public void dettachVertexAttributes(VertexAttach attach) {
        if (attach.positionAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(attach.positionAttribute);
        }
        if (attach.texCoordAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(attach.texCoordAttribute);
        }
        if (attach.normalsAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(attach.normalsAttribute);
        }
        if (attach.tangentAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(attach.tangentAttribute);
        }
        if (attach.biTangentAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(attach.biTangentAttribute);
        }
        if (attach.colorsAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(attach.colorsAttribute);
        }
    }

    /**
     * Prepares skinning for a whole renderer. When skinning is disabled and bones are not forced,
     * it only turns animation off and returns an attach with both arrays at -1. Otherwise it sends
     * the bind-shape matrix (identity when the mesh has none), enables weights and joint ids as
     * three floats each, and uploads the joint matrices. has ends true only when both arrays
     * attached and no joint index reached the platform limit. Animation turns on only if has is
     * true and skinning is enabled.
     */
    public SkinAttach attachSkinAttributes(SkinnedModelRenderer modelRenderer, ShaderAttributes u, Shader shader, int textureIndex) {
        unbindBuffers();

        boolean has = false;
        int weigths = -1;
        int ids = -1;
        // Passed through unchanged into the returned SkinAttach, since this method binds no
        // textures.
        int textureOffset = textureIndex;

        if (modelRenderer.isDisableSkinning() && !modelRenderer.sendShaderBonesEvenWithSkinningDisabled()) {
            setSkeletonAttribute(u, 0);
        } else {
            if (u.u_vertexBindMatrix >= 0) {
                if (modelRenderer.getVertex().getBindShapeMatrix() != null) {
                    OGLES.glUniformMatrix4fv(u.u_vertexBindMatrix, 1, false, modelRenderer.getVertex().getBindShapeMatrix(), 0);
                } else {
                    OGLES.glUniformMatrix4fv(u.u_vertexBindMatrix, 1, false, Matrix4.getIdentityMatrix(), 0);
                }
            }

            weigths = u.a_jointWeights;
            if (weigths >= 0 && modelRenderer.getVertex().getWeights() != null) {
                NativeFloatBuffer nfb = modelRenderer.getVertex().getWeights();
                OGLES.glEnableVertexAttribArray(weigths);
                boolean f = nfb.setAttribute(weigths, 3, 3 * 4);

                if (!f) {
                    OGLES.glDisableVertexAttribArray(weigths);
                    weigths = -1;
                    has = false;
                } else {
                    has = true;
                }
            } else {
                has = false;
            }


            // A successful joint attach leaves has as the weights step set it, so has stays true
            // only if the weights attached as well.
            if (u.a_jointIds >= 0 && modelRenderer.getVertex().getJoints() != null) {
                NativeFloatBuffer nfb = modelRenderer.getVertex().getJoints();
                OGLES.glEnableVertexAttribArray(u.a_jointIds);
                boolean f = nfb.setAttribute(u.a_jointIds, 3, 3 * 4);

                if (!f) {
                    OGLES.glDisableVertexAttribArray(u.a_jointIds);
                    has = false;
                } else {
                    ids = u.a_jointIds;
                }

            } else {
                ids = u.a_jointIds;
                has = false;
            }

            if (u.u_boneTextureCount >= 0) {
                // Sent as a float; a renderer with 24 joints sends 24.0.
                OGLES.glUniform1f(u.u_boneTextureCount, modelRenderer.jointQuantity);

            }

            JointMatrix[] jArray = modelRenderer.jointMatricesArray;
            if (jArray != null && jArray.length > 0) {
                for (int i = 0; i < jArray.length; i++) {
                    JointMatrix jointMatrix = jArray[i];

                    if (jointMatrix == null) continue;
                    if (jointMatrix.jointIndex < 0) continue;

                    if (jointMatrix.matrix == null) continue;

                    // Stops at the first joint index past the platform limit and turns animation
                    // off; matrices already uploaded for earlier entries stay set.
                    if (jointMatrix.jointIndex >= GPUPlatform.getMaxJointQuantity()) {
                        System.out.println("Trying to render more than supported bones");
                        has = false;
                        break;
                    }

                    // The location is looked up by name on every call; for example, jointIndex 5
                    // reads "u_joints[5]". Joints the shader does not declare return -1 and are
                    // skipped.
                    int location = OGLES.glGetUniformLocation(shader.getProgram(), "u_joints[" + jointMatrix.jointIndex + "]");
                    if (location >= 0) {
                        OGLES.glUniformMatrix4fv(location, 1, false, jointMatrix.matrix, 0);
                    }
                }
            }

            if (has) {
                if (!modelRenderer.isDisableSkinning())
                    setSkeletonAttribute(u, 1);
                else setSkeletonAttribute(u, 0);
            } else setSkeletonAttribute(u, 0);
        }

        return new SkinAttach(has, ids, weigths, textureOffset);
    }

    /**
     * Part version of the skin attach, used by split rendering. It runs the same weight, id and
     * bind-shape steps, but no renderer flag ever turns skinning off, the bone count comes from
     * the part, and there is no platform limit check.
     */
    public SkinAttach attachSkinAttributes(Part part, ShaderAttributes u, Shader shader, int textureIndex) {
        unbindBuffers();

        boolean has = false;
        int weigths;
        int ids;
        int textureOffset = textureIndex;

        {
            if (u.u_vertexBindMatrix >= 0) {
                if (part.getVertex().getBindShapeMatrix() != null) {
                    OGLES.glUniformMatrix4fv(u.u_vertexBindMatrix, 1, false, part.getVertex().getBindShapeMatrix(), 0);
                } else {
                    OGLES.glUniformMatrix4fv(u.u_vertexBindMatrix, 1, false, Matrix4.getIdentityMatrix(), 0);
                }
            }

            weigths = u.a_jointWeights;
            if (weigths >= 0 && part.getVertex().getWeights() != null) {
                NativeFloatBuffer nfb = part.getVertex().getWeights();
                OGLES.glEnableVertexAttribArray(weigths);
                boolean f = nfb.setAttribute(weigths, 3, 3 * 4);

                if (!f) {
                    OGLES.glDisableVertexAttribArray(weigths);
                    weigths = -1;
                    has = false;
                } else
                    has = true;
            } else {
                has = false;
            }

            ids = u.a_jointIds;
            if (ids >= 0 && part.getVertex().getJoints() != null) {
                NativeFloatBuffer nfb = part.getVertex().getJoints();
                OGLES.glEnableVertexAttribArray(ids);
                boolean f = nfb.setAttribute(ids, 3, 3 * 4);

                if (!f) {
                    OGLES.glDisableVertexAttribArray(ids);
                    ids = -1;
                    has = false;
                }
            } else {
                has = false;
            }

            if (u.u_boneTextureCount >= 0) {
                OGLES.glUniform1f(u.u_boneTextureCount, part.boneCount());
            }

            // Each bone's uniform slot comes from getNewID rather than from its position i in this
            // loop, and its matrix comes from getRenderMatrix.
            for (int i = 0; i < part.boneCount(); i++) {
                Bone bone = part.boneAtIndex(i);

                {
                    int location = OGLES.glGetUniformLocation(shader.getProgram(), "u_joints[" + bone.getNewID() + "]");
                    if (location >= 0) {
                        OGLES.glUniformMatrix4fv(location, 1, false, bone.getRenderMatrix(), 0);
                    }
                }

            }

            if (has)
                setSkeletonAttribute(u, 1);
            else setSkeletonAttribute(u, 0);
        }

        return new SkinAttach(has, ids, weigths, textureOffset);
    }

    /**
     * Disables joint ids and weights only where the attach recorded them as enabled.
     */
    public void dettachSkinAttributes(SkinAttach attach) {
        if (attach.idsAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(attach.idsAttribute);
        }

        if (attach.weigthsAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(attach.weigthsAttribute);
        }
    }

    /**
     * Counterpart for CPU-skinned attaches: disables only the recorded position and normals
     * arrays.
     */
    public void dettachCPUSkinnerAttributes(CPUSkinnerAttach attach) {
        if (attach.positionAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(attach.positionAttribute);
        }
        if (attach.normalsAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(attach.normalsAttribute);
        }
    }

    /**
     * Unbinds the index buffer and then the vertex array through the engine-wide graphics
     * controllers; attach methods call it first, and draw paths call it after detaching.
     */
    public void unbindBuffers() {
        Engine.graphicsEngine.vioController.unbindVIO();
        Engine.graphicsEngine.vboController.unbindVAO();
    }

    /**
     * Only turns animation off; the returned SkeletonAttach is built with false and is later
     * handed to dettachSkeletonAttributes.
     */
    public SkeletonAttach attachEmptySkeletonAttributes(ShaderAttributes s) {
        setSkeletonAttribute(s, 0);

        return new SkeletonAttach(false);
    }

    public void dettachSkeletonAttributes(SkeletonAttach a) {
        if (a.positionAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(a.positionAttribute);
        }
        if (a.weigthsAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(a.weigthsAttribute);
        }
        if (a.jointIndiceAttribute >= 0) {
            OGLES.glDisableVertexAttribArray(a.jointIndiceAttribute);
        }
    }

    /**
     * Sends target as a float to u_enableAnim when the shader declares it; callers pass 0 for off
     * and 1 for on.
     */
    public void setSkeletonAttribute(ShaderAttributes s, int target /*0 disable skeleton*/) {
        if (s.u_enableAnim >= 0) {
            OGLES.glUniform1f(s.u_enableAnim, target);
        }
    }

    /**
     * Sends the camera matrices without comparing them against shaderCache, then refreshes the
     * cache, so a following setAttributes call with the same matrices skips them.
     */
    public void bindMatrixes(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, ShaderAttributes u, ShaderCache shaderCache) {
        boolean loadProjectionMatrix = u.u_PMatrix >= 0 || u.u_IPMatrix >= 0;
        if (loadProjectionMatrix) {
            if (u.u_PMatrix >= 0) {
                OGLES.glUniformMatrix4fv(u.u_PMatrix, 1, false, projectionMatrix, 0);
                MatrixUtils.copy(projectionMatrix, shaderCache.lastSentProjectionMatrix);
            }
            if (u.u_IPMatrix >= 0) {
                OGLES.glUniformMatrix4fv(u.u_IPMatrix, 1, false, iProjectionMatrix, 0);
            }
        }
        //view matrix
        boolean loadViewMatrix = u.u_VMatrix >= 0 || u.u_IVMatrix >= 0;
        if (loadViewMatrix) {
            if (u.u_VMatrix >= 0) {
                OGLES.glUniformMatrix4fv(u.u_VMatrix, 1, false, viewMatrix, 0);
                MatrixUtils.copy(viewMatrix, shaderCache.lastSentViewMatrix);
            }
            if (u.u_IVMatrix >= 0) {
                OGLES.glUniformMatrix4fv(u.u_IVMatrix, 1, false, iViewMatrix, 0);
            }
        }
    }

    /**
     * Creates the frame buffer only when target is null; an existing target is returned as is,
     * even if the sizes, outputs or depth flag passed now differ. A new buffer is cleared to
     * transparent black, plus depth when it has one, marked isClear, and unbound by passing the
     * render width and height.
     */
    public FrameBuffer initFrameBuffer(int renderWidth, int renderHeight, int bufferWidth, int bufferHeight, int outputs, FrameBuffer target, int supportedTipes, boolean hasDepth) {

        if (target == null) {
            target = new FrameBuffer(bufferWidth, bufferHeight, outputs, supportedTipes, hasDepth);

            target.bind(bufferWidth, bufferHeight, outputs);
            OGLES.glClearColor(0, 0, 0, 0);
            if (hasDepth) {
                OGLES.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
            } else {
                OGLES.glClear(GL_COLOR_BUFFER_BIT);
            }
            target.isClear = true;
            target.unbind(renderWidth, renderHeight);
        }
        return target;
    }

    public void render(World toRender, int width, int height, List<Camera> a, List<Light> b, List<MaterialReference> c, List<HPOP> d, List<STerrain> e, List<GizmoElement> gizmoElements) {
    }

    /**
     * Caller-supplied gate, applied after each renderer's allowRender flag and the camera filter
     * in both the draw and prepass walks.
     */
    public interface Filter {
        boolean render(ModelRenderer target);

        boolean render(SkinnedModelRenderer target);
    }

    /**
     * Receives the texture count from setAttributes and returns the count after its own texture
     * binds; renderMaterialObjects feeds that result to the skinned paths as their starting
     * offset.
     */
    public interface BindListener {
        int bind(Material mat, ShaderBinder binder, Shader shader, int textureCount, ShaderAttributes att, Camera camera);
    }

    /**
     * Receives each object found by prepassZOrderedMaterialObjects with its mesh, matrix, camera
     * distance and dual-face flag; bakes arrive through the ModelRenderer overload with a null
     * renderer.
     */
    public interface PrepassListener {
        void addElement(ModelRenderer originRenderer, Material mat, Vertex v, float[] matrix, float distance, boolean dualFace);

        void addElement(SkinnedModelRenderer originRenderer, Material mat, Vertex v, float[] matrix, float distance, boolean dualFace);
    }
}
