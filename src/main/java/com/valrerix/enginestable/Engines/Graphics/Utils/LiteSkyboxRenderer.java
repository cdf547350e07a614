/*
 * Draws the sky behind a scene with one post-processing shader. The sky is either a cube around
 * the camera in the camera's solid colour, or the world's skybox texture on a cube or panorama
 * mesh, rotated by the world's skybox angles. start must run first to build the shader and load
 * both meshes. render then builds a model matrix centred on the camera, sets the hasAlbedo
 * condition, binds the texture and colour uniforms, and hands matrix binding and the draw to the
 * caller's Listener.
 */
package com.valrerix.enginestable.Engines.Graphics.Utils;

import android.opengl.GLES20;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialReference;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.Generic.RenderPass;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttribute;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributes;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderCache;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.PostProcessing;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.VOS.VertexAttach;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.List;

public class LiteSkyboxRenderer {
    /**
     * A render-pass condition that is set each frame to whether a skybox texture exists.
     */
    private final static String hasAlbedoCondition = "hasAlbedo";

    private Vertex cubemapVertex;
    private Vertex panoramaVertex;

    private PostProcessing skyboxShader;
    /**
     * Reset to identity in every render call, so no transform carries over between frames.
     */
    private float[] modelMatrix = new float[16];
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute clearColorAttribute = new ShaderAttribute("clearColor");
    private final ShaderAttribute skyboxColorAttribute = new ShaderAttribute("skyboxColor");
    private final Quaternion skyRot = new Quaternion();
    /**
     * Scratch target passed to createFromAxisAngle for each axis rotation.
     */
    private final Quaternion skyRotTmp = new Quaternion();

    private Listener listener;

    /**
     * render reads the shader, the listener and both meshes set here.
     */
    public void start(SceneRenderer renderer, Listener listener) {
        skyboxShader = PostProcessing.build(renderer.posTemplates.liteSkybox);

        this.listener = listener;

        cubemapVertex = Vertex.loadPrimitive(Vertex.Primitive.CUBEMAP);
        panoramaVertex = Vertex.loadPrimitive(Vertex.Primitive.PANORAMA);
    }

    public void disabledRepeat() {

    }

    public void render(SceneRenderer renderer, Camera camera, float[] ViewMatrix, float[] ProjectionMatrix, float[] iViewMatrix, float[] iProjectionMatrix, List<Light> lights, List<MaterialReference> postReferences, World world) {
        TextureInstance skybox = null;
        ColorINT clearColor, skyboxColor = null;
        Vertex renderMesh;
        float factorScale;

        // Solid colour path: no texture, identity rotation, and skyboxColor stays null, so white
        // is sent below.
        if (camera.getBackgroundType() == Camera.BackgroundType.SolidColor) {
            // The scale is render distance times this factor, e.g. a distance of 1000 gives a cube
            // scale of 570 (or 950 for the panorama).
            factorScale = 0.57f;

            renderMesh = cubemapVertex;
            clearColor = camera.solidColor;

            // Translating to the camera keeps the sky centred on the viewer wherever it moves.
            MatrixUtils.setIdentity(modelMatrix);
            MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());

            skyRot.setIdentity();
            MatrixUtils.rotate(modelMatrix, skyRot);
            MatrixUtils.scale(modelMatrix, camera.getRenderDistance() * factorScale);
        } else {
            LigthSettings ligthSettings = world.getLigthSettings();

            skybox = ligthSettings.getTexture();
            clearColor = ligthSettings.clearColor;
            skyboxColor = ligthSettings.skyboxColor;

            // Any skybox type other than Panorama uses the cube mesh.
            switch (ligthSettings.skyboxType) {
                case Panorama:
                    factorScale = 0.95f;
                    renderMesh = panoramaVertex;
                    break;
                default:
                    factorScale = 0.57f;
                    renderMesh = cubemapVertex;
                    break;
            }

            MatrixUtils.setIdentity(modelMatrix);
            MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());

            // Rotations are composed in the order Y, X, Z. Quaternion products don't commute, so
            // changing the order changes the result when two or more angles are non-zero.
            skyRot.setIdentity();
            skyRot.mulLocal(Quaternion.createFromAxisAngle(0, 1, 0, ligthSettings.skyboxRotationY, skyRotTmp));
            skyRot.mulLocal(Quaternion.createFromAxisAngle(1, 0, 0, ligthSettings.skyboxRotationX, skyRotTmp));
            skyRot.mulLocal(Quaternion.createFromAxisAngle(0, 0, 1, ligthSettings.skyboxRotationZ, skyRotTmp));
            MatrixUtils.rotate(modelMatrix, skyRot);
            MatrixUtils.scale(modelMatrix, camera.getRenderDistance() * factorScale);
        }


        PostProcessing skyboxShader = this.skyboxShader;

        RenderPass renderPass = skyboxShader.renderPass;
        // Set before prepareRender, so it is in place when the pass is prepared and its shader
        // bound.
        renderPass.setCondition(hasAlbedoCondition, skybox != null);
        ShaderBinder shaderBinder = skyboxShader.shaderBinder;

        // When the pass isn't ready, nothing is drawn and only a message is printed. endRender
        // runs only on the prepared path.
        if (renderPass.prepareRender()) {
            try {
                // The sky is drawn with blending off, and blending is turned back on after the
                // mesh is unbound.
                OGLES.glDisable(GLES20.GL_BLEND);

                if (shaderBinder == null) {
                    throw new NullPointerException("Shader binder can't be null");
                }

                Shader shader = renderPass.bindShader();
                ShaderAttributes shaderAttributes = renderPass.getShaderAttributes();
                ShaderCache shaderCache = renderPass.getShaderCache();
                listener.bindMatrixes(ViewMatrix, ProjectionMatrix, iViewMatrix, iProjectionMatrix, shaderAttributes, shaderCache);
                // Texture units are handed out in sequence: bindPos returns the next free unit and
                // albedo takes it, e.g. if bindPos uses units 0 and 1, albedo gets unit 2.
                int lastTextureOffset = 0;

                lastTextureOffset = shaderBinder.bindPos(null, shader, lastTextureOffset, shaderAttributes);

                if (albedoAttribute.present(shader)) {
                    // Without a renderable skybox the white texture is bound, so the sampler
                    // always has a texture.
                    if (TextureInstance.isRenderable(skybox)) {
                        SceneRenderer.bindTexture(lastTextureOffset++, skybox, albedoAttribute.get());
                    } else {
                        SceneRenderer.bindTexture(lastTextureOffset++, TextureManager.whiteTexture, albedoAttribute.get());
                    }
                }

                // Each uniform is set only when the bound shader declares it.
                if (clearColorAttribute.present(shader)) {
                    OGLES.glUniform4f(clearColorAttribute.get(), clearColor.getFRed(), clearColor.getFGreen(), clearColor.getFBlue(), clearColor.getFAlpha());
                }

                if (skyboxColorAttribute.present(shader)) {
                    if (skyboxColor != null) {
                        OGLES.glUniform4f(skyboxColorAttribute.get(), skyboxColor.getFRed(), skyboxColor.getFGreen(), skyboxColor.getFBlue(), skyboxColor.getFAlpha());
                    } else {
                        OGLES.glUniform4f(skyboxColorAttribute.get(), 1f, 1f, 1f, 1f);
                    }
                }

                // The listener binds the mesh, draws it with modelMatrix, then unbinds the same
                // attachment it returned.
                VertexAttach vao = listener.bindVertex(shaderAttributes, renderMesh);
                listener.renderVertex(shaderAttributes, renderMesh, modelMatrix);
                listener.unbindVertex(vao);

                OGLES.glEnable(GLES20.GL_BLEND);
            } catch (Exception | Error ee) {
                ee.printStackTrace();
            }

            renderPass.endRender();
        } else {
            System.out.println("Lite skybox post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
    }

    /**
     * Callbacks that bind camera matrices and draw meshes for the renderer. render uses
     * bindMatrixes, bindVertex, renderVertex with a model matrix, and unbindVertex.
     */
    public interface Listener {
        void bindMatrixes(float[] ViewMatrix, float[] ProjectionMatrix, float[] iViewMatrix, float[] iProjectionMatrix, ShaderAttributes shaderAttrs, ShaderCache shaderCache);

        VertexAttach bindVertex(ShaderAttributes shaderAttrs, Vertex vertex);

        void unbindVertex(VertexAttach vao);

        int bindGBufferHasInput(FrameBuffer buffer, ShaderAttributes shaderAttrs, int targetTextureOffset);

        void drawFSQ(ShaderAttributes shaderAttributes);

        void renderVertex(ShaderAttributes shaderAttrs, Vertex vertex, float[] modelMatrix);

        void renderVertex(Vertex vertex);
    }

}
