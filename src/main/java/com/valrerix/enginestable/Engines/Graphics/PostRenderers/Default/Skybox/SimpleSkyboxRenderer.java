/*
 * Draws the background directly into the G-buffer. The background is either the camera's solid
 * color on a cube, or the world's skybox texture and colors on a cube or panorama mesh with a
 * configurable rotation. start must run first, because it builds the skybox shader and loads both
 * meshes. render chooses the mesh, colors and texture from the camera background type and the
 * world light settings, then builds a model matrix at the camera position scaled by the render
 * distance. It then issues one shader pass, whose hasAlbedo variant depends on whether a
 * renderable texture exists. All binding and drawing goes through the Listener.
 */
package com.valrerix.enginestable.Engines.Graphics.PostRenderers.Default.Skybox;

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
import com.valrerix.enginestable.Engines.Graphics.Utils.BlendUtils;
import com.valrerix.enginestable.Engines.Graphics.VOS.VertexAttach;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;

import java.util.List;

public class SimpleSkyboxRenderer {
    /**
     * Shader-variant switch, set each frame to whether the chosen texture can be rendered.
     */
    private static final String hasAlbedoCondition = "hasAlbedo";

    private PostProcessing skyboxShader;
    private Vertex cubemapVertex;
    private Vertex panoramaVertex;
    /**
     * Model matrix for the chosen mesh, rebuilt on every render.
     */
    private float[] modelMatrix = new float[16];
    private Listener listener;

    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute clearColorAttribute = new ShaderAttribute("clearColor");
    private final ShaderAttribute skyboxColorAttribute = new ShaderAttribute("skyboxColor");

    private final Quaternion skyRot = new Quaternion();
    /**
     * Scratch quaternion given to createFromAxisAngle for each axis step, so the rotation is
     * composed without a new allocation per frame.
     */
    private final Quaternion skyRotTmp = new Quaternion();

    public void start(SceneRenderer sceneRendererInstance, Listener listener) {
        this.skyboxShader = PostProcessing.build(sceneRendererInstance.posTemplates.simpleSkybox);
        this.listener = listener;
        this.cubemapVertex = Vertex.loadPrimitive(Vertex.Primitive.CUBEMAP);
        this.panoramaVertex = Vertex.loadPrimitive(Vertex.Primitive.PANORAMA);
    }

    /**
     * Chooses the geometry and inputs first, then draws one pass into gBuffer between the
     * listener's bind and unbind calls.
     */
    public void render(
            SceneRenderer sceneRendererInstance,
            Camera camera,
            float[] viewMatrix,
            float[] projectionMatrix,
            float[] viewInvertMatrix,
            float[] projectionMatrixInvert,
            List<Light> lightList, List<MaterialReference> materialReferenceList,
            FrameBuffer gBuffer, World world
    ) {
        // These start as null and only one branch fills them. The solid-color path leaves instance
        // and skyboxColor null, which later selects the white fallbacks.
        Vertex vertex = null;
        TextureInstance instance = null;
        ColorINT solidColor = null;
        ColorINT skyboxColor = null;


        // Solid-color background: the cube mesh is always used with no rotation, and the camera's
        // own color becomes the clear color.
        if (camera.getBackgroundType() == Camera.BackgroundType.SolidColor) {
            vertex = cubemapVertex;
            solidColor = camera.solidColor;

            MatrixUtils.setIdentity(modelMatrix);
            MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());
            skyRot.setIdentity();
            MatrixUtils.rotate(modelMatrix, skyRot);

            // Cube meshes are scaled to 0.57 of the render distance, so a distance of 1000 gives
            // 570.
            MatrixUtils.scale(modelMatrix, camera.getRenderDistance() * 0.57f);
        } else {
            LigthSettings lightSettings = world.getLigthSettings();

            // The world texture may be missing or not yet usable. The renderability check at bind
            // time handles both cases.
            instance = lightSettings.getTexture();
            solidColor = lightSettings.clearColor;
            skyboxColor = lightSettings.skyboxColor;

            float skyboxScale = 0.57f;

            // Only the Panorama type switches to the panorama mesh at 0.95 scale; every other
            // skybox type keeps the cube at 0.57.
            switch (lightSettings.skyboxType) {
                case Panorama:
                    skyboxScale = 0.95f;
                    vertex = panoramaVertex;
                    break;
                default:
                    vertex = cubemapVertex;
            }

            MatrixUtils.setIdentity(modelMatrix);
            MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());
            skyRot.setIdentity();
            // The rotation is composed by successive mulLocal calls in the order Y, then X, then
            // Z. Changing the order changes the resulting orientation when more than one angle is
            // non-zero.
            skyRot.mulLocal(Quaternion.createFromAxisAngle(0, 1, 0, lightSettings.skyboxRotationY, skyRotTmp));
            skyRot.mulLocal(Quaternion.createFromAxisAngle(1, 0, 0, lightSettings.skyboxRotationX, skyRotTmp));
            skyRot.mulLocal(Quaternion.createFromAxisAngle(0, 0, 1, lightSettings.skyboxRotationZ, skyRotTmp));
            MatrixUtils.rotate(modelMatrix, skyRot);

            MatrixUtils.scale(modelMatrix, camera.getRenderDistance() * skyboxScale);
        }

        // Unlike the atmospheric path, this renderer draws straight into the G-buffer with no
        // offscreen stage.
        listener.bind(gBuffer);

        // Render the skybox
        final RenderPass skyboxPass = skyboxShader.renderPass;
        // hasAlbedo is false when instance is null or not renderable, selecting the shader variant
        // that does not sample a texture.
        skyboxPass.setCondition(hasAlbedoCondition, TextureInstance.isRenderable(instance));
        final ShaderBinder binder1 = skyboxShader.shaderBinder;
        if (skyboxPass.prepareRender()) {
            try {
                // Blending is enabled before drawing; face culling is left as the caller set it.
                BlendUtils.enableBlend();
                if (binder1 == null)
                    throw new NullPointerException("Shader binder can't be null");
                final Shader shader = skyboxPass.bindShader();
                final ShaderAttributes shaderAttributes = skyboxPass.getShaderAttributes();
                final ShaderCache cache = skyboxPass.getShaderCache();

                listener.bindMatrixes(viewMatrix, projectionMatrix, viewInvertMatrix, projectionMatrixInvert, shaderAttributes, cache);

                int bindingCounter = 0;

                // Texture units are counted from zero; the albedo texture takes the unit that
                // follows the position inputs.
                bindingCounter = binder1.bindPos(null, shader, bindingCounter, shaderAttributes);
                if (albedoAttribute.present(shader)) {
                    if (TextureInstance.isRenderable(instance)) {
                        bindingCounter = SceneRenderer.bindTexture(bindingCounter, instance, albedoAttribute.get());
                    } else {
                        // Binds the shared white texture so the albedo sampler is never left
                        // empty.
                        bindingCounter = SceneRenderer.bindTexture(bindingCounter, TextureManager.whiteTexture, albedoAttribute.get());
                    }
                }

                if (clearColorAttribute.present(shader)) {
                    // Uploads the camera's solid color or the world's clearColor, depending on
                    // which branch ran above.
                    OGLES.glUniform4f(clearColorAttribute.get(), solidColor.getFRed(), solidColor.getFGreen(), solidColor.getFBlue(), solidColor.getFAlpha());
                }

                if (skyboxColorAttribute.present(shader)) {
                    if (skyboxColor != null) {
                        OGLES.glUniform4f(skyboxColorAttribute.get(), skyboxColor.getFRed(), skyboxColor.getFGreen(), skyboxColor.getFBlue(), skyboxColor.getFAlpha());
                    } else {
                        // On the solid-color path skyboxColor is null, so the tint is neutral
                        // white (1,1,1,1).
                        OGLES.glUniform4f(skyboxColorAttribute.get(), 1, 1, 1, 1);
                    }
                }

                final VertexAttach vao = listener.bindVertex(shaderAttributes, vertex);
                listener.renderVertex(shaderAttributes, vertex, modelMatrix);
                listener.unbindVertex(vao);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            skyboxPass.endRender();
        } else {
            System.out.println("Simple skybox post shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        listener.unbind(gBuffer);
    }


    /**
     * Does nothing, because this renderer holds no offscreen buffer that would need releasing.
     */
    public void disabledRepeat() {

    }

    /**
     * Callbacks from the owning renderer for framebuffer binding, matrix upload and mesh drawing;
     * render uses only the bind, matrix and vertex calls.
     */
    public interface Listener {
        void bind(FrameBuffer gBuffer);

        void drawFSQ(ShaderAttributes shaderAttributes);

        void renderVertex(ShaderAttributes shaderAttributes, Vertex vertex, float[] modelMatrix);

        VertexAttach bindVertex(ShaderAttributes shaderAttributes, Vertex vertex);

        void unbindVertex(VertexAttach vao);

        void renderVertex(Vertex vertex);

        void unbind(FrameBuffer gBuffer);

        void bindMatrixes(float[] viewMatrix, float[] projectionMatrix, float[] viewInvertMatrix, float[] projectionMatrixInvert, ShaderAttributes shaderAttributes, ShaderCache cache);

        int bindGBufferHasInput(FrameBuffer gBuffer, ShaderAttributes shaderAttributes, int bindIndex);
    }
}
