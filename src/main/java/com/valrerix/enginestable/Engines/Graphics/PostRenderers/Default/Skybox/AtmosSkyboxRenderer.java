/*
 * Draws a procedural atmospheric sky into a private offscreen frame buffer, then copies that image
 * into the G-buffer with a full-screen fill pass. start must run before render, because it builds
 * both post-processing shaders and loads the panorama mesh and noise texture that render uses.
 * Each render call picks a sun direction from the light list, places the panorama around the
 * camera, advances the accumulated time, and draws the sky pass with the atmosphere and cloud
 * uniforms. The fill pass then samples the sky pass's color texture. The Listener does all buffer
 * binding, matrix upload and drawing; bindAttributes shares the same time and noise inputs with
 * other shaders.
 */
package com.valrerix.enginestable.Engines.Graphics.PostRenderers.Default.Skybox;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialReference;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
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

public class AtmosSkyboxRenderer {
    /**
     * Shader-variant switches set on the sky pass every frame from the world's cloud settings.
     */
    private static final String enableCloudsCondition = "enableClouds";
    private static final String enableCirrusCloudsCondition = "enableCirrusClouds";
    private static final String enableCumulusCloudsCondition = "enableCumulusClouds";

    private PostProcessing skyboxShader;
    private PostProcessing skyboxFillShader;
    private Vertex panoramaVertex;
    /**
     * Rebuilt on every render: moved to the camera position, given an identity rotation and scaled
     * from the render distance.
     */
    private float[] modelMatrix = new float[16];
    private Quaternion skyRot = new Quaternion();
    private Listener listener;
    /**
     * Created lazily by the first render and reused across frames. After disabledRepeat deletes it
     * and sets it to null, the next render creates it again.
     */
    private FrameBuffer frameBuffer;
    private TextureInstance noiseTexture;

    /**
     * Looked up per bound shader, and each uniform is uploaded only when present() finds it, so
     * shader variants that drop an input cost nothing.
     */
    private final ShaderAttribute sunDirAttribute = new ShaderAttribute("sunDir");
    private final ShaderAttribute wetnessAttribute = new ShaderAttribute("wetness");
    private final ShaderAttribute atmosphereDensityAttribute = new ShaderAttribute("atmosphereDensity");
    private final ShaderAttribute atmosphereDensityFalloffAttribute = new ShaderAttribute("atmosphereDensityFalloff");
    private final ShaderAttribute atmosphereExtentAttribute = new ShaderAttribute("atmosphereExtent");
    private final ShaderAttribute noiseTextureAttribute = new ShaderAttribute("noiseTex");
    private final ShaderAttribute rayLeighAttribute = new ShaderAttribute("Rayleigh");
    private final ShaderAttribute timeAttribute = new ShaderAttribute("time");
    private final ShaderAttribute viewPortSizeAttribute = new ShaderAttribute("u_viewPortSize");

    /**
     * Reused vector holding the direction toward the sun, sent to the sky shader as sunDir.
     */
    private final Vector3 sunDir = new Vector3();

    /**
     * Simulation clock that only grows. Each frame adds the unscaled delta times
     * skyboxSimulationSpeed; for example, a 0.016 s frame at speed 2 adds 0.032.
     */
    private float time = 0;

    /**
     * Must be called once before render, since render dereferences both shaders and the panorama
     * mesh set here.
     */
    public void start(SceneRenderer sceneRendererInstance, Listener listener) {
        this.skyboxShader = PostProcessing.build(sceneRendererInstance.posTemplates.atmosSkybox);
        this.skyboxFillShader = PostProcessing.build(sceneRendererInstance.posTemplates.skyboxFill);
        this.listener = listener;
        this.panoramaVertex = Vertex.loadPrimitive(Vertex.Primitive.PANORAMA);
        this.noiseTexture = FileTexture.loadFile("@@ASSET@@/Engine/DeferredShaders/Skybox/Atmos/noise.png");
    }

    /**
     * Runs two passes in a fixed order: sky into frameBuffer, then fill into gBuffer. The fill
     * pass reads frameBuffer's color texture, so the sky pass must finish and be unbound first.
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
        final LigthSettings ligthSettings = world.getLigthSettings();
        Vertex vertex = null;

        // Reset every frame to straight up, so the sky falls back to an overhead sun when no
        // qualifying sun light is found.
        sunDir.set(0, 1, 0);

        // Use the first visible sun light as the sun direction
        for (int i = 0; i < lightList.size(); i++) {
            final Light light = lightList.get(i);

            if (light.type == Light.Type.Sun) {
                // A sun qualifies only if the camera's filter accepts it and intensity times color
                // alpha is not at or below zero. For example, intensity 3 with alpha 0 gives 0 and
                // is skipped.
                if (camera.filterLight(light) && !(light.intensity * light.color.getFAlpha() <= 0.0f)) {
                    sunDir.set(light.lightDirection);
                    // Negating the light's direction turns it into the direction pointing toward
                    // the sun.
                    sunDir.mulLocal(-1.0f);
                    // The first qualifying sun in list order wins; any later sun lights are
                    // ignored.
                    break;
                }
            }
        }

        // The mesh is scaled to a fraction of the render distance; a distance of 1000 gives a
        // scale of 950.
        final float skyboxScale = 0.95f;

        vertex = panoramaVertex;
        MatrixUtils.setIdentity(modelMatrix);
        MatrixUtils.translate(modelMatrix, camera.getRenderCameraPosition());
        skyRot.setIdentity();
        MatrixUtils.rotate(modelMatrix, skyRot);
        MatrixUtils.scale(modelMatrix, camera.getRenderDistance() * skyboxScale);

        time += Time.getUnscaledDeltaTime() * ligthSettings.skyboxSimulationSpeed;

        if(frameBuffer == null){
            // The size factor is the camera's skybox resolution times the world's. For example,
            // 0.5 × 0.5 gives 0.25.
            frameBuffer = listener.createFrameBuffer(camera.getSkyboxResolution() * ligthSettings.getSkyboxResolution(), 1, true);
        }

        // Bound with the same product every frame, so resolution changes reach the bind call even
        // though the buffer is created only once.
        listener.bind(frameBuffer, camera.getSkyboxResolution() * ligthSettings.getSkyboxResolution());
        // Read after binding so that the u_viewPortSize uniform matches the target actually being
        // drawn.
        final float viewPortWidth = frameBuffer.getActiveWidth();
        final float viewPortHeight = frameBuffer.getActiveHeight();
        OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);

        // Render the skybox
        final RenderPass skyboxPass = skyboxShader.renderPass;
        // The umbrella clouds switch is on when either cloud type is enabled; the two specific
        // switches follow their own settings.
        skyboxPass.setCondition(enableCloudsCondition, ligthSettings.enableCumulusClouds || ligthSettings.enableCirrusClouds);
        skyboxPass.setCondition(enableCirrusCloudsCondition, ligthSettings.enableCirrusClouds);
        skyboxPass.setCondition(enableCumulusCloudsCondition, ligthSettings.enableCumulusClouds);

        final ShaderBinder binder1 = skyboxShader.shaderBinder;

        // A false result sends control to the failure message. The later frameBuffer unbind, debug
        // registration and fill pass still run.
        if (skyboxPass.prepareRender()) {
            try {
                BlendUtils.disableBlend();
                OGLES.glDisable(OGLES.GL_CULL_FACE);
                if (binder1 == null)
                    throw new NullPointerException("Shader binder can't be null");
                final Shader shader = skyboxPass.bindShader();
                final ShaderAttributes shaderAttributes = skyboxPass.getShaderAttributes();
                final ShaderCache cache = skyboxPass.getShaderCache();

                listener.bindMatrixes(viewMatrix, projectionMatrix, viewInvertMatrix, projectionMatrixInvert, shaderAttributes, cache);

                // Counts texture units; each bind call takes the next free unit and returns the
                // updated count.
                int bindingCounter = 0;

                bindingCounter = binder1.bindPos(null, shader, bindingCounter, shaderAttributes);

                bindingCounter = listener.bindGBufferHasInput(gBuffer, shaderAttributes, bindingCounter);

                if (sunDirAttribute.present(shader)) {
                    OGLES.glUniform3f(sunDirAttribute.get(), sunDir.x, sunDir.y, sunDir.z);
                }

                if (rayLeighAttribute.present(shader)) {
                    ColorINT rayLeigh = ligthSettings.rayLeigh;
                    OGLES.glUniform4f(rayLeighAttribute.get(), rayLeigh.getFRed(), rayLeigh.getFGreen(), rayLeigh.getFBlue(), rayLeigh.getFAlpha());
                }

                if (wetnessAttribute.present(shader)) {
                    OGLES.glUniform1f(wetnessAttribute.get(), ligthSettings.wetness);
                }

                if (atmosphereDensityAttribute.present(shader)) {
                    OGLES.glUniform1f(atmosphereDensityAttribute.get(), ligthSettings.atmosphereDensity);
                }

                if (atmosphereDensityFalloffAttribute.present(shader)) {
                    OGLES.glUniform1f(atmosphereDensityFalloffAttribute.get(), ligthSettings.atmosphereDensityFalloff);
                }

                if (atmosphereExtentAttribute.present(shader)) {
                    OGLES.glUniform1f(atmosphereExtentAttribute.get(), ligthSettings.atmosphereExtent);
                }

                if (timeAttribute.present(shader)) {
                    OGLES.glUniform1f(timeAttribute.get(), time);
                }

                if (viewPortSizeAttribute.present(shader)) {
                    OGLES.glUniform2f(viewPortSizeAttribute.get(), viewPortWidth, viewPortHeight);
                }

                // When the noise texture cannot be rendered, the shared white texture is bound
                // instead, so the sampler always has a texture.
                if (noiseTextureAttribute.present(shader)) {
                    if (TextureInstance.isRenderable(noiseTexture)) {
                        bindingCounter = SceneRenderer.bindTexture(bindingCounter, noiseTexture, noiseTextureAttribute.get());
                    } else {
                        bindingCounter = SceneRenderer.bindTexture(bindingCounter, TextureManager.whiteTexture, noiseTextureAttribute.get());
                    }
                }

                final VertexAttach vao = listener.bindVertex(shaderAttributes, vertex);
                listener.renderVertex(shaderAttributes, vertex, modelMatrix);
                listener.unbindVertex(vao);
                BlendUtils.enableBlend();
                OGLES.glEnable(OGLES.GL_CULL_FACE);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            skyboxPass.endRender();
        } else {
            System.out.println("Atmos skybox post shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        listener.unbind(frameBuffer);
        // The finished sky buffer is registered with the scene renderer's debug list after
        // unbinding.
        SceneRenderer.addDebug(frameBuffer);

        // Second stage: from here on the draw targets the G-buffer.
        listener.bind(gBuffer);

        final RenderPass fillPass = skyboxFillShader.renderPass;
        final ShaderBinder binder = skyboxFillShader.shaderBinder;
        if (fillPass.prepareRender()) {
            try {
                final Shader shader = fillPass.bindShader();
                final ShaderAttributes shaderAttributes = fillPass.getShaderAttributes();
                final ShaderCache cache = fillPass.getShaderCache();

                listener.bindMatrixes(viewMatrix, projectionMatrix, viewInvertMatrix, projectionMatrixInvert, shaderAttributes, cache);

                int bindingCounter = 0;

                bindingCounter = binder.bindPos(null, shader, bindingCounter, shaderAttributes);

                // A negative location means the fill shader has no input texture, and the sky
                // image is then not bound.
                if (shaderAttributes.u_textureIn >= 0) {
                    bindingCounter = SceneRenderer.bindTexture(bindingCounter, frameBuffer.getColorTexture(), shaderAttributes.u_textureIn);
                }

                listener.drawFSQ(shaderAttributes);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            fillPass.endRender();
        } else {
            System.out.println("Atmos skybox fill shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        listener.unbind(gBuffer);
    }

    /**
     * Lets another shader reuse this renderer's clock and noise texture. It starts at the caller's
     * texture unit and returns the next free one, applying the same white-texture fallback as
     * render.
     */
    public int bindAttributes(Shader shader, int bindingCounter) {
        if (timeAttribute.present(shader)) {
            OGLES.glUniform1f(timeAttribute.get(), time);
        }

        if (noiseTextureAttribute.present(shader)) {
            if (TextureInstance.isRenderable(noiseTexture)) {
                bindingCounter = SceneRenderer.bindTexture(bindingCounter, noiseTexture, noiseTextureAttribute.get());
            } else {
                bindingCounter = SceneRenderer.bindTexture(bindingCounter, TextureManager.whiteTexture, noiseTextureAttribute.get());
            }
        }

        return bindingCounter;
    }

    /**
     * Deletes the offscreen buffer if one exists. The next render recreates it from the current
     * resolution settings.
     */
    public void disabledRepeat() {
        if(frameBuffer != null) {
            frameBuffer.delete();
            frameBuffer = null;
        }
    }

    /**
     * Callbacks supplied by the owning renderer for framebuffer binding, matrix upload and
     * geometry drawing; this class makes no binding or draw call for those itself.
     */
    public interface Listener {
        void bindMatrixes(float[] viewMatrix, float[] projectionMatrix, float[] viewInvertMatrix, float[] projectionMatrixInvert, ShaderAttributes shaderAttributes, ShaderCache cache);

        void drawFSQ(ShaderAttributes shaderAttributes);

        void renderVertex(ShaderAttributes shaderAttributes, Vertex vertex, float[] modelMatrix);

        VertexAttach bindVertex(ShaderAttributes shaderAttributes, Vertex vertex);

        void unbindVertex(VertexAttach vao);

        void bind(FrameBuffer gBuffer);

        void unbind(FrameBuffer gBuffer);

        int bindGBufferHasInput(FrameBuffer gBuffer, ShaderAttributes shaderAttributes, int bindIndex);

        FrameBuffer createFrameBuffer(float v, int i, boolean b);

        void fillBuffer(FrameBuffer frameBuffer, TextureInstance generatedTexture);

        void renderVertex(Vertex vertex);

        void bind(FrameBuffer gBuffer, float internalImageScale);
    }
}
