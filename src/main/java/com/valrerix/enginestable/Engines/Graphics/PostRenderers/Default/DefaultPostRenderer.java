/*
 * Turns a filled G-buffer into a lit, post-processed image for one camera. Each frame it draws the
 * skybox, renders depth shadow maps for shadow-casting sun and spot lights, and adds light into
 * LBuffer with full-screen quads. It then optionally runs SSAO, then an assembly pass that merges
 * G-buffer, lighting, SSAO, ambient, fog and tonemapping into firstAssemblyBuffer, then optionally
 * SSR and an SSR assembly that writes SBuffer. start must run once before render, because it
 * builds the shaders and buffers that render later dereferences. Scratch vectors and matrices are
 * instance fields reused by every light loop, so one instance must not render two cameras at the
 * same time.
 */
package com.valrerix.enginestable.Engines.Graphics.PostRenderers.Default;

import static com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glBlendFunc;
import static com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glClear;
import static com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glClearColor;
import static com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glGetUniformLocation;
import static com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform1f;
import static com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform1i;
import static com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform2f;
import static com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform3f;
import static com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform4f;
import static com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniformMatrix4fv;
import static com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer.bindTexture;

import android.opengl.GLES20;
import android.util.Log;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.HPOP.Utils.HPO;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialReference;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;
import com.valrerix.enginestable.Engines.Engine.World.World;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.Generic.RenderPass;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttribute;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributeArray;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributes;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderCache;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.PostProcessing;
import com.valrerix.enginestable.Engines.Graphics.PostRenderers.Default.Skybox.AtmosSkyboxRenderer;
import com.valrerix.enginestable.Engines.Graphics.PostRenderers.Default.Skybox.SimpleSkyboxRenderer;
import com.valrerix.enginestable.Engines.Graphics.PostRenderers.PostRenderer;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;
import com.valrerix.enginestable.Engines.Graphics.VOS.SkeletonAttach;
import com.valrerix.enginestable.Engines.Graphics.VOS.VertexAttach;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.MatrixUtils;
import com.jme3.math.Vector4f;

import java.util.List;
import java.util.Objects;

/**
 * Reads GBuffer, SBuffer, rect, screenW, screenH, sceneRenderer and camera without declaring them,
 * and calls bind, unbind, drawFSQ, createFrameBuffer, cloneBuffer and the vertex helpers that it
 * does not define. Callers see only start and render; everything else is private plumbing shared
 * by the stages of render.
 */
public class DefaultPostRenderer extends PostRenderer{
    /**
     * Condition names set on the assembly and SSR passes before prepareRender. Fog is switched on
     * only when the camera wants fog, the world enables it and the fog colour alpha is above zero.
     * fogSQRT is true only for the LinearSqrt fog type.
     */
    private static final String enableFogCondition = "enableFog";
    private static final String fogSQRTCondition = "fogSQRT";

    /**
     * Multiplier for sun, point and spot light intensity when the world tonemap is ACES. For
     * example, an intensity of 1.5 with a colour alpha of 1 reaches the shader as 15, but as 1.5
     * under any other tonemap. The sky light uses its own factor of 5 and ambient colour is
     * doubled, so the three ACES boosts differ.
     */
    public static final float ACES_LIGHT_INTESIFIER = 10;

    /**
     * Assembly conditions. enableTonemap needs the camera to allow tonemapping and a world tonemap
     * other than Disabled. ACES and Uncharted2 follow the world enum alone, so with the camera
     * tonemap off they can still be true while enableTonemap is false.
     */
    private static final String enableTonemapCondition = "enableTonemap";
    private static final String enableACESCondition = "enableACES";
    private static final String enableUncharted2Condition = "enableUncharted2";

    /**
     * Full-screen lighting shaders, one per light category plus the sky light. Each is built in
     * start from the scene renderer's templates, and each draws into LBuffer during render. render
     * null-checks these before setting conditions, but the render*Lights methods use them
     * directly.
     */
    private PostProcessing noShadowsSpotLightShader;
    private PostProcessing noShadowsPointLightShader;
    private PostProcessing noShadowsSunLightShader;
    private PostProcessing shadowsSunLightShader;
    private PostProcessing shadowsSpotLightShader;
    private PostProcessing skyLightShader;
    private PostProcessing assemblyShader;
    /**
     * Target of the assembly pass. SSR samples it as u_scene, the SSR assembly reads it again, and
     * when SSR is skipped its colour is copied into SBuffer, so it must stay valid until the end
     * of render.
     */
    public FrameBuffer firstAssemblyBuffer;

    /**
     * Light accumulation target, created in start at the view size and bound each frame at the
     * camera lighting resolution. It is cleared before the first light pass and sampled as u_light
     * by the assembly pass, falling back to the black texture when its colour is not renderable.
     */
    private FrameBuffer LBuffer;

    /**
     * Post shaders for ambient occlusion, reflections and the reflection merge. Unlike the light
     * shaders, render uses them without null checks.
     */
    private PostProcessing ssaoShader;
    private PostProcessing ssrShader;
    private PostProcessing ssrAssemblyShader;
    /**
     * Created the first frame SSAO runs and deleted on any frame it does not, so after the SSAO
     * block it is null exactly when SSAO was skipped this frame. The SSR pass relies on that null
     * to choose the white fallback.
     */
    private FrameBuffer SSAOBuffer;

    /**
     * Same lazy lifecycle as SSAOBuffer: created when SSR first runs and deleted on any frame SSR
     * is skipped. Only a non-null buffer is sampled by the SSR assembly.
     */
    private FrameBuffer SSRBuffer;

    /**
     * Per-light uniform arrays, indexed by a light's slot inside the current quad rather than by
     * its position in the lights list. Slots restart at zero after each draw, so slot 0 is reused
     * by the fifth, ninth and later lights of a shadowed pass.
     */
    private final ShaderAttributeArray lightPos = new ShaderAttributeArray("u_lightPosition");
    private final ShaderAttributeArray lightDirection = new ShaderAttributeArray("u_lightDirection");
    private final ShaderAttributeArray lightAngles = new ShaderAttributeArray("u_lightAngles");

    /**
     * Number of filled slots for the current quad, uploaded as a float just before each draw. For
     * example, six shadowed suns give one draw with 4 and one with 2.
     */
    private final ShaderAttribute lightsCount = new ShaderAttribute("u_lightsCount");

    /**
     * Per-slot shadow parameters packed as clamped minimum bias, clamped maximum bias and shadow
     * strength.
     */
    private final ShaderAttributeArray lightShadowConfig = new ShaderAttributeArray("u_lightShadowConfig");


    /**
     * Visible shadow distance and full shadow distance per slot. lightSpace takes the light-space
     * matrix combined with the camera inverse view, and shadowMap names one depth sampler per
     * slot.
     */
    private final ShaderAttributeArray lightShadowDistances = new ShaderAttributeArray("u_lightShadowDistances");
    private final ShaderAttributeArray lightSpace = new ShaderAttributeArray("u_lightSpace");
    private final ShaderAttributeArray shadowMap = new ShaderAttributeArray("u_shadowMap");
    /**
     * RGB plus a fourth component equal to intensity times colour alpha (times 10 under ACES).
     * lightRadius receives half of the light diameter.
     */
    private final ShaderAttributeArray lightColor = new ShaderAttributeArray("u_lightColor");
    private final ShaderAttributeArray lightRadius = new ShaderAttributeArray("u_lightRadius");

    /**
     * Scratch vector reused for every light position and direction, so each use fully overwrites
     * x, y, z and w before reading it.
     */
    private final Vector4f tmpVector4 = new Vector4f();
    /**
     * Current camera view and inverse view, copied at the top of render. Every light pass reads
     * them, so they are valid only after that copy in the same frame.
     */
    private final Matrix4 camViewM = new Matrix4();
    private final Matrix4 camIViewM = new Matrix4();

    /**
     * Holds each light's space matrix; tmpInverseLightSpace receives its product with camIViewM
     * and is overwritten per light before upload.
     */
    private final Matrix4 tmpMat4 = new Matrix4();
    private final float[] tmpInverseLightSpace = new float[16];

    /**
     * SSAO uniforms, each uploaded only when the SSAO program declares it. Values are products of
     * camera and world settings, computed in render.
     */
    private final ShaderAttribute screenResolution = new ShaderAttribute("u_screenResolution");
    private final ShaderAttribute ssaoBlur = new ShaderAttribute("u_ssaoBlur");
    private final ShaderAttribute ssaoNoise = new ShaderAttribute("u_noise");
    /**
     * Loaded once in start. When it is not renderable, the white texture is bound in its place, so
     * SSAO still draws.
     */
    private TextureInstance ssaoNoiseTexture;
    private final ShaderAttribute ssaoStrength = new ShaderAttribute("u_ssaoStrength");

    private final ShaderAttribute ssaoBase = new ShaderAttribute("u_ssaoBase");
    private final ShaderAttribute ssaoArea = new ShaderAttribute("u_ssaoArea");
    private final ShaderAttribute ssaoFalloff = new ShaderAttribute("u_ssaoFalloff");
    private final ShaderAttribute ssaoRadius = new ShaderAttribute("u_ssaoRadius");

    /**
     * Ray-march settings copied unchanged from the world light settings; iteration and sample
     * counts go up as ints, the rest as floats.
     */
    private final ShaderAttribute rayStepAttribute = new ShaderAttribute("rayStep");
    private final ShaderAttribute iterationCountAttribute = new ShaderAttribute("iterationCount");
    private final ShaderAttribute distanceBiasAttribute = new ShaderAttribute("distanceBias");
    private final ShaderAttribute sampleCountAttribute = new ShaderAttribute("sampleCount");
    private final ShaderAttribute samplingCoefficientAttribute = new ShaderAttribute("samplingCoefficient");
    /**
     * Camera planes sent to the SSR shader under these names, in addition to the shared u_near and
     * u_far locations used by other passes.
     */
    private final ShaderAttribute zNearAttribute = new ShaderAttribute("zNear"), zFarAttribute = new ShaderAttribute("zFar");

    /**
     * Texture inputs for the assembly and SSR assembly passes: occlusion, reflections and
     * accumulated light.
     */
    private final ShaderAttribute ssaoAttribute = new ShaderAttribute("u_ssao");
    private final ShaderAttribute ssrAttribute = new ShaderAttribute("u_ssr");
    private final ShaderAttribute lightAssemblyInput = new ShaderAttribute("u_light");

    /**
     * Assembly uniforms. The product of camera and world exposure is clamped at zero; gamma is
     * their plain product.
     */
    private final ShaderAttribute cameraExposure = new ShaderAttribute("u_exposure");
    private final ShaderAttribute ambientColor = new ShaderAttribute("u_ambientColor");
    /**
     * Uses the same name as the lightColor array, but it is a separate attribute object checked
     * against the assembly program, so it carries the world light colour rather than per-light
     * values.
     */
    private final ShaderAttribute ambientLightColor = new ShaderAttribute("u_lightColor");
    private final ShaderAttribute gamma = new ShaderAttribute("u_gamma");

    /**
     * Tonemap curve parameters, uploaded only when the world tonemap is ACES.
     */
    private final ShaderAttribute slope = new ShaderAttribute("Slope");
    private final ShaderAttribute toe = new ShaderAttribute("Toe");
    private final ShaderAttribute shoulder = new ShaderAttribute("Shoulder");
    private final ShaderAttribute blackClip = new ShaderAttribute("BlackClip");
    private final ShaderAttribute whiteClip = new ShaderAttribute("WhiteClip");

    /**
     * u_scene is firstAssemblyBuffer colour for SSR and SSR assembly; u_depthIn is GBuffer depth
     * for SSR assembly only.
     */
    private final ShaderAttribute sceneAttribute = new ShaderAttribute("u_scene");
    private final ShaderAttribute depthAttribute = new ShaderAttribute("u_depthIn");

    /**
     * Exactly one of the two draws per frame when the background is a skybox or solid colour; the
     * other is told disabledRepeat. With any other background, both are told.
     */
    private final SimpleSkyboxRenderer simpleSkyboxRenderer = new SimpleSkyboxRenderer();
    private final AtmosSkyboxRenderer atmosSkyboxRenderer = new AtmosSkyboxRenderer();
    /**
     * Atmosphere uniforms for the sky light pass, copied from the world light settings each time
     * that pass draws.
     */
    private final ShaderAttribute wetnessAttribute = new ShaderAttribute("wetness");
    private final ShaderAttribute atmosphereDensityAttribute = new ShaderAttribute("atmosphereDensity");
    private final ShaderAttribute atmosphereDensityFalloffAttribute = new ShaderAttribute("atmosphereDensityFalloff");
    private final ShaderAttribute atmosphereExtentAttribute = new ShaderAttribute("atmosphereExtent");

    private final ShaderAttribute noiseTextureAttribute = new ShaderAttribute("noiseTex");
    private final ShaderAttribute rayLeighAttribute = new ShaderAttribute("Rayleigh");
    private final ShaderAttribute timeAttribute = new ShaderAttribute("time");


    /**
     * Sky light strength, clamped at zero and multiplied by 5 under ACES before upload.
     */
    private final ShaderAttribute skyLightIntensityAttribute = new ShaderAttribute("skyLightIntensity");

    /**
     * Shadow-map binder that defers to bindShadow and returns the next free texture unit. It holds
     * no state, so one static instance serves every light and both the material and HPOP loops.
     */
    private static final SceneRenderer.BindListener SHADOW_SIMPLE_BINDER = new SceneRenderer.BindListener() {
        @Override
        public int bind(Material material, ShaderBinder binder, Shader shader, int startPos, ShaderAttributes attributes, Camera camera) {
            return binder.bindShadow(material, shader, startPos, attributes);
        }
    };

    /**
     * Lets through only model and skinned model renderers flagged castShadow. It is passed with
     * the binder to renderMaterialObjects, so non-casting renderers leave no depth in any shadow
     * map.
     */
    private static final SceneRenderer.Filter SHADOW_FILTER = new SceneRenderer.Filter() {
        @Override
        public boolean render(ModelRenderer renderer) {
            return renderer.castShadow;
        }

        @Override
        public boolean render(SkinnedModelRenderer renderer) {
            return renderer.castShadow;
        }
    };

    /**
     * One-time setup: builds every post shader from the scene renderer's templates, creates the
     * assembly and light buffers at the view size with trailing arguments 1 and true, and loads
     * the SSAO noise. It then starts both skybox renderers with listeners that forward to this
     * renderer. render assumes all of this has happened.
     */
    @Override
    public void start(SceneRenderer sceneRenderer) {
        noShadowsSpotLightShader = PostProcessing.build(sceneRenderer.posTemplates.noShadowsSpotLightning);
        noShadowsPointLightShader = PostProcessing.build(sceneRenderer.posTemplates.noShadowsPointLightning);
        noShadowsSunLightShader = PostProcessing.build(sceneRenderer.posTemplates.noShadowsSunLightning);
        shadowsSunLightShader = PostProcessing.build(sceneRenderer.posTemplates.shadowsSunLightning);
        shadowsSpotLightShader = PostProcessing.build(sceneRenderer.posTemplates.shadowsSpotLightning);
        skyLightShader = PostProcessing.build(sceneRenderer.posTemplates.skyLightning);
        // Both buffers made here use the view's own render percentage, so their size follows rect
        // as it was at start time.
        firstAssemblyBuffer = createFrameBuffer(rect.w, rect.h, rect.renderPercentage, 1, true);
        assemblyShader = PostProcessing.build(sceneRenderer.posTemplates.assembly);

        LBuffer = createFrameBuffer(rect.w, rect.h, rect.renderPercentage, 1, true);

        ssaoShader = PostProcessing.build(sceneRenderer.posTemplates.ssao);
        ssrShader = PostProcessing.build(sceneRenderer.posTemplates.ssr);
        ssrAssemblyShader = PostProcessing.build(sceneRenderer.posTemplates.ssrAssembly);
        // Load result is checked with isRenderable on every SSAO draw, so a missing asset leads to
        // the white fallback rather than an exception.
        ssaoNoiseTexture = FileTexture.loadFile("@@ASSET@@/Engine/DeferredShaders/SSAO/ssaonoise.png");

        // Each callback forwards to this renderer's own bind, matrix, G-buffer and draw helpers.
        // Skybox drawing therefore shares frame buffer handling, texture unit numbering and the
        // full-screen quad with the lighting passes.
        simpleSkyboxRenderer.start(sceneRenderer, new SimpleSkyboxRenderer.Listener() {
            @Override
            public void bind(FrameBuffer frameBuffer) {
                DefaultPostRenderer.this.bind(frameBuffer);
            }

            @Override
            public void unbind(FrameBuffer frameBuffer) {
                DefaultPostRenderer.this.unbind(frameBuffer);
            }

            @Override
            public void bindMatrixes(float[] viewMatrix, float[] iVMatrix, float[] pMatrix, float[] iPMatrix, ShaderAttributes attributes, ShaderCache cache) {
                DefaultPostRenderer.this.bindMatrixes(viewMatrix, iVMatrix, pMatrix, iPMatrix, attributes, cache);
            }

            @Override
            public int bindGBufferHasInput(FrameBuffer frameBuffer, ShaderAttributes attributes, int startTextureIndex) {
                return DefaultPostRenderer.this.bindGBufferHasInput(frameBuffer, attributes, startTextureIndex);
            }

            @Override
            public void drawFSQ(ShaderAttributes attributes) {
                DefaultPostRenderer.this.drawFSQ(attributes);
            }

            @Override
            public VertexAttach bindVertex(ShaderAttributes attributes, Vertex vertex) {
                return DefaultPostRenderer.this.bindVertex(attributes, vertex);
            }

            @Override
            public void unbindVertex(VertexAttach vertexAttach) {
                DefaultPostRenderer.this.unbindVertex(vertexAttach);
            }

            @Override
            public void renderVertex(Vertex vertex) {
                DefaultPostRenderer.this.renderVertex(vertex);
            }

            @Override
            public void renderVertex(ShaderAttributes attributes, Vertex vertex, float[] modelMatrix) {
                DefaultPostRenderer.this.renderVertex(attributes, vertex, modelMatrix);
            }
        });

        // Same forwarding as above plus a bind that takes a render percentage, buffer creation and
        // fillBuffer, which the atmospheric skybox needs for its own intermediate targets.
        atmosSkyboxRenderer.start(sceneRenderer, new AtmosSkyboxRenderer.Listener() {
            @Override
            public void bind(FrameBuffer frameBuffer) {
                DefaultPostRenderer.this.bind(frameBuffer);
            }

            @Override
            public void bind(FrameBuffer frameBuffer, float renderPercentage) {
                DefaultPostRenderer.this.bind(frameBuffer, renderPercentage);
            }

            @Override
            public void unbind(FrameBuffer frameBuffer) {
                DefaultPostRenderer.this.unbind(frameBuffer);
            }

            @Override
            public void bindMatrixes(float[] viewMatrix, float[] iVMatrix, float[] pMatrix, float[] iPMatrix, ShaderAttributes attributes, ShaderCache cache) {
                DefaultPostRenderer.this.bindMatrixes(viewMatrix, iVMatrix, pMatrix, iPMatrix, attributes, cache);
            }

            @Override
            public int bindGBufferHasInput(FrameBuffer frameBuffer, ShaderAttributes attributes, int startTextureIndex) {
                return DefaultPostRenderer.this.bindGBufferHasInput(frameBuffer, attributes, startTextureIndex);
            }

            @Override
            public void drawFSQ(ShaderAttributes attributes) {
                DefaultPostRenderer.this.drawFSQ(attributes);
            }

            @Override
            public VertexAttach bindVertex(ShaderAttributes attributes, Vertex vertex) {
                return DefaultPostRenderer.this.bindVertex(attributes, vertex);
            }

            @Override
            public void unbindVertex(VertexAttach vertexAttach) {
                DefaultPostRenderer.this.unbindVertex(vertexAttach);
            }

            @Override
            public void renderVertex(Vertex vertex) {
                DefaultPostRenderer.this.renderVertex(vertex);
            }

            @Override
            public void renderVertex(ShaderAttributes attributes, Vertex vertex, float[] modelMatrix) {
                DefaultPostRenderer.this.renderVertex(attributes, vertex, modelMatrix);
            }

            @Override
            public FrameBuffer createFrameBuffer(float renderPercentage, int samples, boolean hdr) {
                // Ignores the requested samples and hdr arguments and always passes 1 and true.
                // The size factor is the view's render percentage times the requested one,
                // truncated to int: a view at 100 asking for 0.333 gets 33.
                return DefaultPostRenderer.this.createFrameBuffer(rect.w, rect.h, (int) (rect.renderPercentage * renderPercentage), 1, true);
            }

            @Override
            public void fillBuffer(FrameBuffer frameBuffer, TextureInstance pixels) {
                DefaultPostRenderer.this.fillBuffer(frameBuffer, pixels);
            }
        });
    }

    /**
     * Per-frame entry point. The order is fixed: skybox, shadow maps, lights into LBuffer, SSAO,
     * assembly, SSR, and then SSR assembly or a copy into SBuffer. Each stage samples buffers that
     * earlier stages filled this frame, so moving a stage earlier would make it read cleared or
     * last-frame textures.
     */
    @Override
    public void render(SceneRenderer sceneRenderer, Camera camera, float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, List<Light> lights, List<HPOP> hpops, List<MaterialReference> objectRenderer, World world) {
        //Camera
        final float nearPlane = camera.getNearPlane();
        // Captured once and passed to every light pass as u_near and u_far, whereas SSAO and
        // assembly query the camera directly.
        final float farPlane = camera.getFarPlane();
        // Copies the column-major view and inverse view so the light passes can move light
        // positions and directions into view space and combine light-space matrices.
        camViewM.setCollumMajor(viewMatrix);
        camIViewM.setCollumMajor(iViewMatrix);

        // Every world-driven switch in this frame comes from this object: specular model, fog,
        // tonemap, SSAO, SSR and sky light.
        final LigthSettings ligthSettings = world.getLigthSettings();

        // Maps the specular setting to two conditions: GGX sets only enableGGX, BRDF sets only
        // enableBRDF, BRDF_GGX sets both, and any other value clears both. The same mapping is
        // repeated for the five light shaders below, each guarded in case start has not built it.
        if (shadowsSunLightShader != null && shadowsSunLightShader.renderPass != null) {
            shadowsSunLightShader.renderPass.setCondition("enableGGX", ligthSettings.specularShader == LigthSettings.SpecularShader.GGX || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
            shadowsSunLightShader.renderPass.setCondition("enableBRDF", ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        }
        if (noShadowsSunLightShader != null && noShadowsSunLightShader.renderPass != null) {
            noShadowsSunLightShader.renderPass.setCondition("enableGGX", ligthSettings.specularShader == LigthSettings.SpecularShader.GGX || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
            noShadowsSunLightShader.renderPass.setCondition("enableBRDF", ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        }

        if (noShadowsPointLightShader != null && noShadowsPointLightShader.renderPass != null) {
            noShadowsPointLightShader.renderPass.setCondition("enableGGX", ligthSettings.specularShader == LigthSettings.SpecularShader.GGX || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
            noShadowsPointLightShader.renderPass.setCondition("enableBRDF", ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        }

        if (noShadowsSpotLightShader != null && noShadowsSpotLightShader.renderPass != null) {
            noShadowsSpotLightShader.renderPass.setCondition("enableGGX", ligthSettings.specularShader == LigthSettings.SpecularShader.GGX || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
            noShadowsSpotLightShader.renderPass.setCondition("enableBRDF", ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        }

        if (shadowsSpotLightShader != null && shadowsSpotLightShader.renderPass != null) {
            shadowsSpotLightShader.renderPass.setCondition("enableGGX", ligthSettings.specularShader == LigthSettings.SpecularShader.GGX || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
            shadowsSpotLightShader.renderPass.setCondition("enableBRDF", ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF || ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        }

        // The sky light shader always gets both specular conditions off, and only when the sky
        // light is enabled with a positive intensity.
        if (ligthSettings.enableSkyLight && ligthSettings.skyLightIntensity > 0) {
            if (skyLightShader != null && skyLightShader.renderPass != null) {
                skyLightShader.renderPass.setCondition("enableGGX", false);
                skyLightShader.renderPass.setCondition("enableBRDF", false);
            }
        }

        // Skybox background with Atmospheric type unloads the skybox image and draws the
        // atmosphere. Skybox with any other type, or SolidColor, draws the simple renderer. Any
        // other background draws neither. The idle renderer is told disabledRepeat in every case.
        if (camera.getBackgroundType() == Camera.BackgroundType.Skybox) {
            if (ligthSettings.skyboxType == LigthSettings.SkyboxType.Atmospheric) {
                //Unbind the skybox image
                ligthSettings.unloadTexture();
                atmosSkyboxRenderer.render(sceneRenderer, camera, viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, lights, objectRenderer, GBuffer, world);
                simpleSkyboxRenderer.disabledRepeat();
            } else {
                // Non-atmospheric skybox types take the simple renderer path, the same as a solid
                // colour background.
                simpleSkyboxRenderer.render(sceneRenderer, camera, viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, lights, objectRenderer, GBuffer, world);
                atmosSkyboxRenderer.disabledRepeat();
            }
        } else if (camera.getBackgroundType() == Camera.BackgroundType.SolidColor) {
            simpleSkyboxRenderer.render(sceneRenderer, camera, viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, lights, objectRenderer, GBuffer, world);
            atmosSkyboxRenderer.disabledRepeat();
        } else {
            // No background drawing at all for other background types; both renderers are told to
            // stand down.
            simpleSkyboxRenderer.disabledRepeat();
            atmosSkyboxRenderer.disabledRepeat();
        }

        // Shadow maps are skipped on frame 0 and drawn from frame 1 on. On frame 0, shadowed
        // lights find no map and bind the empty texture instead.
        if (Engine.frameCount >= 1) {
            drawLightsShadowMap(lights, hpops, camera, objectRenderer);
        }

        // Counts quads drawn into LBuffer across every light pass; each pass takes the count and
        // returns it updated. The first quad (count 0) blends with source alpha, and every later
        // one uses GL_ONE, GL_ONE so the contributions of all passes add up.
        int batches = 0;
        // Bound at the camera's lighting resolution and cleared, so last frame's light does not
        // leak into the additive passes.
        bind(LBuffer, camera.getLightningResolution());
        glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Record which of the five light passes has work. A pass whose flag stays false is skipped
        // entirely, without binding its program.
        boolean hasSunShadow = false;
        boolean hasSunLightNoShadow = false;
        boolean hasPointLight = false;
        boolean hasSpotLightShadow = false;
        boolean hasSpotLightNoShadow = false;

        // The sky light runs first when it runs, so its quad is the one blended with alpha, and it
        // needs the atmospheric skybox as well as a positive intensity.
        if (ligthSettings.enableSkyLight && ligthSettings.skyLightIntensity > 0) {
            if (ligthSettings.skyboxType == LigthSettings.SkyboxType.Atmospheric) {
                batches = renderShadowsSkyLights(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, lights, batches, nearPlane, farPlane, ligthSettings);
            }
        }

        // Uses the same test as the passes: the camera filter, visibility, and intensity times
        // colour alpha above zero. For example, intensity 2 with alpha 0 gives 0 and the light is
        // ignored. Point lights set their flag whatever allowShadow says, as no shadowed point
        // pass exists.
        for (int i = 0; i < lights.size(); i++) {
            final Light light = lights.get(i);
            if (camera.filterLight(light) && camera.isLightVisible(light)) {
                if (light.intensity * light.color.getFAlpha() <= 0) continue;

                if (light.type == Light.Type.Sun && light.allowShadow) {
                    hasSunShadow = true;
                } else if (light.type == Light.Type.Sun && light.allowShadow == false) {
                    hasSunLightNoShadow = true;
                }else if(light.type == Light.Type.Point){
                    hasPointLight = true;
                }else if(light.type == Light.Type.Spot && light.allowShadow){
                    hasSpotLightShadow = true;
                }else if(light.type == Light.Type.Spot && light.allowShadow == false){
                    hasSpotLightNoShadow = true;
                }

                // Stops scanning once all five flags are set, since further lights cannot add a
                // pass.
                if(hasSunShadow && hasSunLightNoShadow && hasPointLight && hasSpotLightShadow && hasSpotLightNoShadow){
                    // if already has all types, then we break the loop, no useless cycles.
                    break;
                }
            }
        }

        // Fixed pass order: shadowed sun, unshadowed sun, point, shadowed spot, unshadowed spot.
        // Only the very first quad among them overwrites; everything after it is added.
        if (hasSunShadow) {
            batches = renderShadowsSunLights(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, lights, batches, nearPlane, farPlane, ligthSettings);
        }

        if (hasSunLightNoShadow) {
            batches = renderNoShadowsSunLights(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, lights, batches, nearPlane, farPlane, ligthSettings);
        }

        if (hasPointLight) {
            batches = renderNoShadowsPointLights(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, lights, batches, nearPlane, farPlane, ligthSettings);
        }

        if(hasSpotLightShadow){
            batches = renderShadowsSpotLights(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, lights, batches, nearPlane, farPlane, ligthSettings);
        }

        if(hasSpotLightNoShadow){
            batches = renderNoShadowsSpotLights(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, lights, batches, nearPlane, farPlane, ligthSettings);
        }

        //Reset GPU

        glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Blending has just been put back to source-alpha mode, so later passes do not inherit the
        // additive mode the light passes leave behind. LBuffer now holds this frame's summed
        // lighting and is listed for debugging.
        unbind(LBuffer);
        SceneRenderer.addDebug(LBuffer);

        // Becomes true whenever the SSAO block runs, even if its shader failed to compile or
        // threw; the buffer then holds only its clear and is still sampled by assembly.
        boolean renderedSSAO = false;

        //SSAO
        if (camera.enableSSAO() && ligthSettings.enableSSAO) {
            // Created lazily at the view size, then bound at the camera's SSAO resolution, which
            // can differ from the size used at creation.
            if (SSAOBuffer == null) {
                SSAOBuffer = createFrameBuffer(rect.w, rect.h, rect.renderPercentage, 1, true);
            }

            bind(SSAOBuffer, camera.getSsaoResolution());

            glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // The shader binder is required; a null binder throws inside the try, which prints the
            // stack trace, skips the draw and still reaches endRender.
            final PostProcessing shader = ssaoShader;

            final RenderPass renderPass = shader.renderPass;
            final ShaderBinder binderShader = shader.shaderBinder;


            if (renderPass.prepareRender()) {
                try {
                    if (binderShader != null) {
                        final Shader glShader = renderPass.bindShader();
                        final ShaderAttributes attributes = renderPass.getShaderAttributes();
                        final ShaderCache shaderCache = renderPass.getShaderCache();

                        //MATRIXES
                        bindMatrixes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, attributes, shaderCache);

                        // G-buffer textures take units from 0. bindGBufferHasInput returns the
                        // next unit, and bindPos adds the binder's own inputs, leaving batch as
                        // the first free unit for the noise texture.
                        final int bindPos = bindGBufferHasInput(GBuffer, attributes, 0);
                        int batch = binderShader.bindPos(null, glShader, bindPos, attributes);

                        if (screenResolution.present(glShader)) {
                            // Sends the full view width and height, not the size scaled by the
                            // SSAO resolution.
                            glUniform2f(screenResolution.get(), rect.w, rect.h);
                        }

                        // The noise texture takes the next free unit; bindTexture returns the
                        // following one, which is kept in batch.
                        if (ssaoNoise.present(glShader)) {
                            if (TextureInstance.isRenderable(ssaoNoiseTexture)) {
                                batch = bindTexture(batch, ssaoNoiseTexture, ssaoNoise.get());
                            } else {
                                batch = bindTexture(batch, TextureManager.whiteTexture, ssaoNoise.get());
                            }
                        }

                        // Each SSAO setting is the camera value times the world value. For
                        // example, strength 0.8 times 1.5 gives 1.2.
                        if (ssaoStrength.present(glShader)) {
                            glUniform1f(ssaoStrength.get(), camera.ssaoStrength * ligthSettings.ssaoStrength);
                        }

                        if (ssaoBase.present(glShader)) {
                            glUniform1f(ssaoBase.get(), camera.ssaoBase * ligthSettings.ssaoBase);
                        }

                        // Area is additionally divided by 100: camera 50 times world 2 gives 100,
                        // sent as 1.0.
                        if (ssaoArea.present(glShader)) {
                            glUniform1f(ssaoArea.get(), (camera.ssaoArea * ligthSettings.ssaoArea) / 100f);
                        }

                        if (ssaoFalloff.present(glShader)) {
                            glUniform1f(ssaoFalloff.get(), camera.ssaoFalloff * ligthSettings.ssaoFalloff);
                        }

                        if (ssaoRadius.present(glShader)) {
                            glUniform1f(ssaoRadius.get(), camera.ssaoRadius * ligthSettings.ssaoRadius);
                        }

                        // Shared near and far locations are -1 when the program lacks them, so the
                        // checks skip the upload instead of sending to -1.
                        if (attributes.u_near >= 0) {
                            glUniform1f(attributes.u_near, camera.getNearPlane());
                        }
                        if (attributes.u_far >= 0) {
                            glUniform1f(attributes.u_far, camera.getFarPlane());
                        }

                        drawFSQ(attributes);
                    } else {
                        throw new NullPointerException("Shader binder can't be null");
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // Reached after any exception caught above, so the pass is always closed once
                // prepareRender succeeded.
                renderPass.endRender();
            } else {
                // A failed compile only prints a message; the buffer is still unbound, listed for
                // debugging and marked as rendered.
                System.out.println("SSAO post shader failed to compile, ignoring render at DefaultPostRenderer");
            }

            unbind(SSAOBuffer);
            SceneRenderer.addDebug(SSAOBuffer);
            renderedSSAO = true;
        }

        // Frees the SSAO target on any frame it was not drawn; enabling SSAO again later
        // reallocates it at that moment.
        if (renderedSSAO == false) {
            if (SSAOBuffer != null) {
                SSAOBuffer.delete();
                SSAOBuffer = null;
            }
        }

        //Assembly
        bind(firstAssemblyBuffer);

        // The assembly pass runs every frame and always writes firstAssemblyBuffer, which later
        // stages depend on.
        glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        final PostProcessing shader = assemblyShader;
        final RenderPass renderPass = shader.renderPass;

        // Fog needs all three: camera fog on, world fog on, and fog colour alpha above zero. A
        // fully transparent fog colour therefore disables both the condition and the fog uniforms.
        final boolean renderFog = camera.renderFog() && ligthSettings.enableFog && ligthSettings.fogColor.getFAlpha() > 0;
        renderPass.setCondition(enableFogCondition, renderFog);

        // Set before prepareRender, like every other condition, so the program prepared below
        // matches this frame's settings.
        renderPass.setCondition(fogSQRTCondition, ligthSettings.fogType == LigthSettings.FogType.LinearSqrt);
        renderPass.setCondition(enableTonemapCondition, camera.enableTonemap() && ligthSettings.tonemap != LigthSettings.Tonemap.Disabled);
        renderPass.setCondition(enableACESCondition, ligthSettings.tonemap == LigthSettings.Tonemap.ACES);
        renderPass.setCondition(enableUncharted2Condition, ligthSettings.tonemap == LigthSettings.Tonemap.Uncharted2);

        // The binder must be non-null; otherwise a NullPointerException is thrown inside the try,
        // printed, and the quad is not drawn.
        final ShaderBinder binderShader = shader.shaderBinder;

        if (renderPass.prepareRender()) {
            try {
                if (binderShader != null) {
                    final Shader glShader = renderPass.bindShader();
                    final ShaderAttributes attributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();
                    //MATRIXES
                    bindMatrixes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, attributes, shaderCache);

                    // Units are counted the same way as in SSAO: G-buffer first, then binder
                    // inputs, then this pass's own textures in the order bound below.
                    final int bindPos = bindGBufferHasInput(GBuffer, attributes, 0);
                    int batch = binderShader.bindPos(null, glShader, bindPos, attributes);

                    // The SSAO colour is used only when it was drawn this frame, the buffer exists
                    // and its texture is renderable; otherwise the white texture is bound.
                    if (ssaoAttribute.present(glShader)) {
                        if (renderedSSAO && SSAOBuffer != null && TextureInstance.isRenderable(SSAOBuffer.getColorTexture())) {
                            batch = bindTexture(batch, SSAOBuffer.getColorTexture(), ssaoAttribute.get());
                        } else {
                            batch = bindTexture(batch, TextureManager.whiteTexture, ssaoAttribute.get());
                        }
                    }

                    // Accumulated light falls back to the black texture when LBuffer's colour is
                    // not renderable.
                    if (lightAssemblyInput.present(glShader)) {
                        if (TextureInstance.isRenderable(LBuffer.getColorTexture())) {
                            batch = bindTexture(batch, LBuffer.getColorTexture(), lightAssemblyInput.get());
                        } else {
                            batch = bindTexture(batch, TextureManager.blackTexture, lightAssemblyInput.get());
                        }
                    }

                    // Camera blur divided by 100: 25 becomes 0.25. The SSR pass divides the same
                    // value by 1000.
                    if (ssaoBlur.present(glShader)) {
                        glUniform1f(ssaoBlur.get(), camera.ssaoBlur / 100f);
                    }

                    // Only RGB is sent, and under ACES each channel is doubled: 0.3 becomes 0.6.
                    if (ambientColor.present(glShader)) {
                        // The ambient and light colors come from the world passed to render().
                        ColorINT color = ligthSettings.ambientColor;
                        float aR = color.getFRed();
                        float aG = color.getFGreen();
                        float aB = color.getFBlue();

                        if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                            aR *= 2;
                            aG *= 2;
                            aB *= 2;
                        }

                        glUniform3f(ambientColor.get(), aR, aG, aB);
                    }

                    // World light colour RGB sent unscaled, even under ACES.
                    if (ambientLightColor.present(glShader)) {
                        ColorINT lightColor = ligthSettings.lightColor;
                        float aR = lightColor.getFRed();
                        float aG = lightColor.getFGreen();
                        float aB = lightColor.getFBlue();
                        glUniform3f(ambientLightColor.get(), aR, aG, aB);
                    }

                    // Exposure is the camera value times the world value, clamped at zero: 2 times
                    // -0.5 gives -1 and is sent as 0. Gamma below is the plain product with no
                    // clamp.
                    if(cameraExposure.present(glShader)){
                        glUniform1f(cameraExposure.get(), Mathf.clampMin(0, camera.getExposure()*ligthSettings.getExposure()));
                    }

                    if(gamma.present(glShader)){
                        glUniform1f(gamma.get(), camera.getGamma()*ligthSettings.getGamma());
                    }

                    // Curve parameters are sent only under ACES; other tonemaps leave them at
                    // whatever the program last held.
                    if (ligthSettings.tonemap == LigthSettings.Tonemap.ACES) {
                        if (slope.present(glShader)) {
                            glUniform1f(slope.get(), ligthSettings.slope);
                        }
                        if (toe.present(glShader)) {
                            glUniform1f(toe.get(), ligthSettings.toe);
                        }
                        if (shoulder.present(glShader)) {
                            glUniform1f(shoulder.get(), ligthSettings.shoulder);
                        }
                        if (blackClip.present(glShader)) {
                            glUniform1f(blackClip.get(), ligthSettings.blackClip);
                        }
                        if (whiteClip.present(glShader)) {
                            glUniform1f(whiteClip.get(), ligthSettings.whiteClip);
                        }
                    }

                    // Fog colour and range are read from the world's settings fetched here,
                    // separate from the ligthSettings local used for the conditions above.
                    final LigthSettings worldLigthSettings = world.getLigthSettings();

                    // Skipped entirely when neither location exists. Colour goes up as RGBA and
                    // the range as start and end.
                    if (renderFog) {
                        final int fogColorLoc = attributes.u_fogColor;
                        final int fogLengthLoc = attributes.u_fogLengths;

                        if (fogColorLoc >= 0 || fogLengthLoc >= 0) {

                            final ColorINT fogColor = worldLigthSettings.fogColor;

                            if (fogColorLoc >= 0) {
                                glUniform4f(fogColorLoc, fogColor.getFRed(), fogColor.getFGreen(), fogColor.getFBlue(), fogColor.getFAlpha());
                            }

                            final float fogStart = worldLigthSettings.getFogStart();
                            final float fogEnd = worldLigthSettings.getFogEnd();

                            if (fogLengthLoc >= 0) {
                                glUniform2f(fogLengthLoc, fogStart, fogEnd);
                            }
                        }
                    }

                    //NEAR-FAR
                    if (attributes.u_near >= 0) {
                        // Near and far are taken from the camera, sent only where the program
                        // declares them.
                        glUniform1f(attributes.u_near, camera.getNearPlane());
                    }

                    if (attributes.u_far >= 0) {
                        glUniform1f(attributes.u_far, camera.getFarPlane());
                    }

                    // One full-screen quad writes the whole assembled image.
                    drawFSQ(attributes);
                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            renderPass.endRender();
        } else {
            System.out.println("ASSEMBLY post shader failed to compile, ignoring render at DefaultPostRenderer");
        }

        // firstAssemblyBuffer now holds the lit, fogged, tonemapped frame without reflections,
        // which SSR reads next.
        unbind(firstAssemblyBuffer);

        SceneRenderer.addDebug(firstAssemblyBuffer);

        // True only when the SSR block runs. It decides between running the SSR assembly and
        // copying the assembly result into SBuffer.
        boolean renderedSSR = false;
        //SSR
        if (camera.enableSSR() && ligthSettings.enableSSR && sceneRenderer.perCameraStatistics.metallicCount > 0) {
            // SSR runs only when the camera and world both enable it and this camera's statistics
            // report at least one metallic object. A scene without metallic surfaces skips SSR and
            // frees its buffer.
            if (SSRBuffer == null) {
                SSRBuffer = createFrameBuffer(rect.w, rect.h, rect.renderPercentage, 1, true);
            }

            // Bound at the camera's SSR resolution and cleared before drawing.
            bind(SSRBuffer, camera.getSsrResolution());
            glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            final PostProcessing shaderSSR = ssrShader;
            final RenderPass renderPassSSR = shaderSSR.renderPass;

            // Four ray-march variants switched by world settings, set before prepareRender like
            // the fog conditions below.
            renderPassSSR.setCondition("isBinarySearchEnabled", ligthSettings.ssrIsBinarySearchEnabled);
            renderPassSSR.setCondition("isAdaptiveStepEnabled", ligthSettings.ssrIsAdaptiveStepEnabled);
            renderPassSSR.setCondition("isExponentialStepEnabled", ligthSettings.ssrIsExponentialStepEnabled);
            renderPassSSR.setCondition("isSamplingEnabled", ligthSettings.ssrIsSamplingEnabled);

            // Same fog rule as the assembly pass, but read through world.getLigthSettings() each
            // time.
            final boolean renderFogSSR = camera.renderFog() && world.getLigthSettings().enableFog && world.getLigthSettings().fogColor.getFAlpha() > 0;
            renderPassSSR.setCondition(enableFogCondition, renderFogSSR);

            renderPassSSR.setCondition(fogSQRTCondition, world.getLigthSettings().fogType == LigthSettings.FogType.LinearSqrt);

            final ShaderBinder shaderBinderSSR = shaderSSR.shaderBinder;

            if (renderPassSSR.prepareRender()) {
                try {
                    if (shaderBinderSSR != null) {
                        final Shader glShaderSSR = renderPassSSR.bindShader();
                        final ShaderAttributes attributes = renderPassSSR.getShaderAttributes();
                        final ShaderCache shaderCache = renderPassSSR.getShaderCache();


                        //MATRIXES
                        bindMatrixes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, attributes, shaderCache);

                        // G-buffer first, then binder inputs; the scene, SSAO and extra uniforms
                        // follow from batch.
                        final int bindPos = bindGBufferHasInput(GBuffer, attributes, 0);
                        int batch = shaderBinderSSR.bindPos(null, glShaderSSR, bindPos, attributes);

                        // Samples the assembled frame so reflections pick up lit colour.
                        if (sceneAttribute.present(glShaderSSR)) {
                            batch = bindTexture(batch, firstAssemblyBuffer.getColorTexture(), sceneAttribute.get());
                        }

                        // By this point SSAOBuffer is null whenever SSAO was skipped this frame,
                        // because it is deleted above, so the null check alone selects the white
                        // fallback.
                        if (ssaoAttribute.present(glShaderSSR)) {
                            if (SSAOBuffer != null) {
                                batch = bindTexture(batch, SSAOBuffer.getColorTexture(), ssaoAttribute.get());
                            } else {
                                batch = bindTexture(batch, TextureManager.whiteTexture, ssaoAttribute.get());
                            }
                        }

                        // Divides by 1000 here, against 100 in assembly: a camera blur of 25
                        // becomes 0.025.
                        if (ssaoBlur.present(glShaderSSR)) {
                            glUniform1f(ssaoBlur.get(), (camera.ssaoBlur / 1000f));
                        }

                        // Ray step, iteration count, distance bias, sample count and sampling
                        // coefficient come straight from the world, with no camera factor.
                        if (rayStepAttribute.present(glShaderSSR)) {
                            glUniform1f(rayStepAttribute.get(), ligthSettings.ssrRayStep);
                        }

                        if (iterationCountAttribute.present(glShaderSSR)) {
                            glUniform1i(iterationCountAttribute.get(), ligthSettings.ssrIterationCount);
                        }

                        if (distanceBiasAttribute.present(glShaderSSR)) {
                            glUniform1f(distanceBiasAttribute.get(), ligthSettings.ssrDistanceBias);
                        }

                        if (sampleCountAttribute.present(glShaderSSR)) {
                            glUniform1i(sampleCountAttribute.get(), ligthSettings.ssrSampleCount);
                        }

                        if (samplingCoefficientAttribute.present(glShaderSSR)) {
                            glUniform1f(samplingCoefficientAttribute.get(), ligthSettings.ssrSamplingCoefficient);
                        }

                        // Camera planes sent under the SSR shader's own names.
                        if (zNearAttribute.present(glShaderSSR)) {
                            glUniform1f(zNearAttribute.get(), camera.getNearPlane());
                        }

                        if (zFarAttribute.present(glShaderSSR)) {
                            glUniform1f(zFarAttribute.get(), camera.getFarPlane());
                        }

                        final LigthSettings worldLigthSettings = world.getLigthSettings();

                        // Fog upload mirrors the assembly pass: skipped unless fog is on and at
                        // least one location exists.
                        if (renderFogSSR) {
                            final int fogColorLoc = attributes.u_fogColor;
                            final int fogLengthLoc = attributes.u_fogLengths;

                            if (fogColorLoc >= 0 || fogLengthLoc >= 0) {

                                final ColorINT fogColor = worldLigthSettings.fogColor;

                                if (fogColorLoc >= 0) {
                                    glUniform4f(fogColorLoc, fogColor.getFRed(), fogColor.getFGreen(), fogColor.getFBlue(), fogColor.getFAlpha());
                                }

                                final float fogStart = worldLigthSettings.getFogStart();
                                final float fogEnd = worldLigthSettings.getFogEnd();

                                if (fogLengthLoc >= 0) {
                                    glUniform2f(fogLengthLoc, fogStart, fogEnd);
                                }
                            }
                        }

                        // Draws reflections into SSRBuffer only; merging happens in the next
                        // block.
                        drawFSQ(attributes);
                    } else {
                        throw new NullPointerException("Shader binder can't be null");
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                renderPassSSR.endRender();
            } else {
                System.out.println("SSR post shader failed to compile, ignoring render at DefaultPostRenderer");
            }

            // SSRBuffer is unbound and listed for debugging whether or not the program compiled.
            unbind(SSRBuffer);

            SceneRenderer.addDebug(SSRBuffer);
            renderedSSR = true;
        }

        // Frees the reflection target on frames without SSR, matching the SSAO handling.
        if (renderedSSR == false) {
            if (SSRBuffer != null) {
                SSRBuffer.delete();
                SSRBuffer = null;
            }
        }

        //SSR ASSEMBLY
        if (renderedSSR) {
            // Writes the final frame into SBuffer. No G-buffer is bound here, so texture units
            // start at 0 with the binder's inputs.
            bind(SBuffer);
            glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // The assembly program must exist and expose a binder; a null binder is reported
            // through the printed exception and nothing is drawn.
            final PostProcessing shaderSSRAssembly = ssrAssemblyShader;
            final RenderPass renderPassSSRAssembly = shaderSSRAssembly.renderPass;
            final ShaderBinder shaderBinderSSRAssembly = shaderSSRAssembly.shaderBinder;

            if (renderPassSSRAssembly.prepareRender()) {
                try {
                    if (shaderBinderSSRAssembly != null) {
                        final Shader glShaderSSRAssembly = renderPassSSRAssembly.bindShader();
                        final ShaderAttributes attributes = renderPassSSRAssembly.getShaderAttributes();
                        final ShaderCache shaderCache = renderPassSSRAssembly.getShaderCache();

                        //MATRIXES
                        bindMatrixes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, attributes, shaderCache);

                        // Matrices first, then the binder from unit 0; the SSR, scene and depth
                        // textures follow on the units it returns.
                        int batch = shaderBinderSSRAssembly.bindPos(null, glShaderSSRAssembly, 0, attributes);

                        // Reflections come from SSRBuffer when it exists and is renderable;
                        // otherwise the empty texture is bound.
                        if (ssrAttribute.present(glShaderSSRAssembly)) {
                            if (renderedSSR && SSRBuffer != null && TextureInstance.isRenderable(SSRBuffer.getColorTexture())) {
                                batch = bindTexture(batch, SSRBuffer.getColorTexture(), ssrAttribute.get());
                            } else {
                                batch = bindTexture(batch, TextureManager.emptyTexture, ssrAttribute.get());
                            }
                        }

                        // Scene colour and G-buffer depth each fall back to the empty texture when
                        // not renderable.
                        if (sceneAttribute.present(glShaderSSRAssembly)) {
                            if (TextureInstance.isRenderable(firstAssemblyBuffer.getColorTexture())) {
                                batch = bindTexture(batch, firstAssemblyBuffer.getColorTexture(), sceneAttribute.get());
                            } else {
                                batch = bindTexture(batch, TextureManager.emptyTexture, sceneAttribute.get());
                            }
                        }

                        if (depthAttribute.present(glShaderSSRAssembly)) {
                            if (TextureInstance.isRenderable(GBuffer.getDepth())) {
                                batch = bindTexture(batch, GBuffer.getDepth(), depthAttribute.get());
                            } else {
                                batch = bindTexture(batch, TextureManager.emptyTexture, depthAttribute.get());
                            }
                        }

                        // The location is looked up by name on every frame instead of through a
                        // cached attribute. If the program lacks the uniform, GL returns -1, and
                        // an upload to -1 is ignored by GL. The blur is divided by 100: 40 becomes
                        // 0.4.
                        int loc = glGetUniformLocation(glShaderSSRAssembly.getProgram(), "u_blurStrength");
                        glUniform1f(loc, camera.ssrBlur / 100f);

                        // The merged result now sits in SBuffer, which is listed for debugging
                        // after unbinding.
                        drawFSQ(attributes);
                    } else {
                        throw new NullPointerException("Shader binder can't be null");
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                renderPassSSRAssembly.endRender();
            } else {
                System.out.println("SSR ASSEMBLY post shader failed to compile, ignoring render at DefaultPostRenderer");
            }

            unbind(SBuffer);
            SceneRenderer.addDebug(SBuffer);
        } else {
            // Without SSR, the assembled colour and G-buffer depth are copied straight into
            // SBuffer, so SBuffer holds the finished frame in both branches.
            cloneBuffer(SBuffer, firstAssemblyBuffer.getColorTexture(), GBuffer.getDepth());
        }
    }

    /**
     * Renders one depth map per visible, lit, shadow-casting non-point light: first the material
     * objects passed in, then pooled HPOP instances. Each map is cleared and redrawn every frame
     * from the light's own matrices. Lights whose shadows are off lose their map.
     */
    private void drawLightsShadowMap(List<Light> lights, List<HPOP> hpops, Camera camera, List<MaterialReference> objectRenderers) {
        // The index i is passed on as the light index for renderMaterialObjects, so it must match
        // the light's position in this list.
        for (int i = 0; i < lights.size(); i++) {
            final Light light = lights.get(i);
            // Lights with shadows off fall to the else branch, which deletes any existing map;
            // turning shadows back on allocates a fresh one.
            if (light.allowShadow) {
                // Point lights never get a map here, and because they pass the allowShadow test, a
                // point light with shadows on neither draws nor frees one.
                if (light.type != Light.Type.Point && camera.filterLight(light) && camera.isLightVisible(light)) {
                    // Intensity times colour alpha at or below zero means the light adds nothing,
                    // so no map is drawn for it.
                    if (light.intensity * light.color.getFAlpha() <= 0) continue;

                    // First use: a square buffer at the light's shadow resolution and render
                    // percentage 100, cleared once to transparent black, marked clear, then
                    // unbound back to the screen size.
                    if (light.shadowMaping == null) {
                        light.shadowMaping = new FrameBuffer(light.getShadowResolution(), light.getShadowResolution(), 100, 1, null, true, true);
                        light.shadowMaping.bind(light.getShadowResolution(), light.getShadowResolution(), 100);
                        // The clear colour set here is GL state and stays in effect for later
                        // clears until something changes it.
                        glClearColor(0, 0, 0, 0);
                        glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                        light.shadowMaping.isClear = true;
                        light.shadowMaping.unbind(screenW, screenH);
                    }

                    // Bound and cleared every frame, so casters that moved away leave no stale
                    // depth.
                    light.shadowMaping.bind(light.getShadowResolution(), light.getShadowResolution(), 100);
                    glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                    // Must precede the matrix getters below so the view and frustum reflect this
                    // camera's position.
                    light.calculateShadowViewMatrixForCamera(camera);

                    // Light matrices replace the camera's for the whole shadow draw; only the
                    // camera position below still comes from the camera.
                    final float[] viewMatrix = light.getViewMatrix();
                    final float[] iViewMatrix = light.getInverseViewMatrix();
                    final float[] pMatrix = light.getFrustumMatrix();
                    final float[] iPMatrix = light.getInverseFrustumMatrix();
                    // The camera's render position is passed on to the material and attribute
                    // helpers alongside the light's matrices.
                    final Vector3 cameraPosition = camera.getRenderCameraPosition();

                    //RENDER MATERIAL OBJECTS
                    for (int o = 0; o < objectRenderers.size(); o++) {
                        // Null references and cleared materials are skipped.
                        final MaterialReference ref = objectRenderers.get(o);
                        if (ref == null) continue;
                        final Material material = ref.get();
                        if (material == null) continue;

                        // A material without a deferred shader throws here. This call is outside
                        // the try, so the exception leaves the whole method and stops shadow maps
                        // for the remaining lights.
                        final DeferredMaterialShader matShader = material.deferredMaterialShader;
                        Objects.requireNonNull(matShader, "The matShader can't be null!");

                        // Materials without a shadow variant are skipped. Declaring one while its
                        // pass is null throws a RuntimeException, which is also outside the try.
                        if (matShader.shadowPresent()) {
                            final RenderPass pass = matShader.shadowsPass;

                            if (pass == null) {
                                throw new RuntimeException("The material shader doesn't explicit declare shadow render pass");
                            }

                            // A shadow program that fails to prepare is logged and skipped; the
                            // rest of the objects still draw.
                            if (pass.prepareRender()) {

                                try {
                                    final Shader glShader = pass.bindShader();
                                    final ShaderAttributes attributes = pass.getShaderAttributes();
                                    final ShaderCache shaderCache = pass.getShaderCache();
                                    final ShaderBinder binderShader = matShader.getShaderBinder();

                                    if (binderShader != null) {
                                        // Draws every matching object of this material with the
                                        // light's matrices, near and far planes, the shadow binder
                                        // and the caster filter.
                                        sceneRenderer.renderMaterialObjects(material, camera, cameraPosition, viewMatrix, iViewMatrix, pMatrix, iPMatrix, glShader, attributes, binderShader, shaderCache, false, i, light.getNearPlane(), light.getFarPlane(), SHADOW_SIMPLE_BINDER, SHADOW_FILTER);
                                    } else {
                                        throw new NullPointerException("Shader binder can't be null");
                                    }

                                } catch (Exception | Error e) {
                                    e.printStackTrace();
                                }
                                // Reached after any caught exception, so each shadow pass is
                                // closed.
                                pass.endRender();
                            } else {
                                // Logs through Android's logger, where the HPOP path below prints
                                // to standard output.
                                Log.e("DefaultRenderer", "Material shader failed to compile, ignoring render at light shadow map");
                            }
                        }
                    }

                    //RENDER TO HPOP
                    for (int p = 0; p < hpops.size(); p++) {
                        // Groups are skipped when they have no instances, no mesh renderer, or a
                        // mesh renderer without material or vertex data.
                        final HPOP hpop = hpops.get(p);
                        if (hpop.getHpos().isEmpty()) continue;
                        if (hpop.getMeshRenderer() == null) continue;
                        final Material material = hpop.getMeshRenderer().material;
                        final Vertex vertex = hpop.getMeshRenderer().getVertex();
                        if (material == null || vertex == null) continue;
                        // As with material objects, a missing deferred shader throws outside the
                        // try.
                        final DeferredMaterialShader shader = material.deferredMaterialShader;

                        Objects.requireNonNull(shader, "The matShader can't be null!");

                        if (shader.shadowPresent()) {
                            final RenderPass pass = shader.shadowsPass;

                            // A failed compile prints a message and moves on to the next group.
                            if (pass.prepareRender()) {
                                try {
                                    final Shader glShader = pass.bindShader();
                                    final ShaderAttributes attributes = pass.getShaderAttributes();
                                    final ShaderCache shaderCache = pass.getShaderCache();
                                    final ShaderBinder shaderBinder = shader.getShaderBinder();

                                    if (shaderBinder != null) {
                                        // Vertex and empty skeleton attributes are attached once
                                        // per group and shared by every instance, then detached
                                        // after the instance loop.
                                        final VertexAttach vBinder = sceneRenderer.attachVertexAttributes(vertex, attributes);

                                        final SkeletonAttach sBinder = sceneRenderer.attachEmptySkeletonAttributes(attributes);
                                        // Uploads the light's matrices and material values
                                        // starting at unit 0; the shadow binder then continues
                                        // numbering from the returned unit.
                                        int batch = sceneRenderer.setAttributes(viewMatrix, iViewMatrix, pMatrix, iPMatrix, cameraPosition, glShader, material, attributes, shaderCache, light.getNearPlane(), light.getFarPlane(), 0, 0);
                                        //Bind the shader variables
                                        batch = SHADOW_SIMPLE_BINDER.bind(material, shaderBinder, glShader, batch, attributes, camera);

                                        // The squared draw limit is the group's own distance when
                                        // enabled, otherwise the camera's render distance: a limit
                                        // of 40 becomes 1600.
                                        final float maxRenderDistance = hpop.enableMaxRenderDistance ? hpop.maxRenderDistance * hpop.maxRenderDistance : camera.getRenderDistance() * camera.getRenderDistance();
                                        // Instance distance is measured from the light, not from
                                        // the camera.
                                        Vector3 cameraPos = light.getGlobalPosition();

                                        // Iterates by index up to the checked list's size, while
                                        // reading from the unchecked list.
                                        for (int o = 0; o < hpop.getHpos().size(); o++) {
                                            // Counts every slot considered, null ones included;
                                            // the rendered counter below counts only instances
                                            // actually drawn.
                                            Engine.tempPooledObjectCount++;
                                            HPO hpo = hpop.getHposNonCheck().get(o);
                                            // Null slots are skipped after being counted.
                                            if (hpo == null) continue;
                                            // Labelled block: breaking out of it and continue both
                                            // move to the next instance, since nothing follows the
                                            // block in the loop.
                                            offsetColide: {
                                                float[] matrix = hpo.getMatrix();
                                                // Compared against the squared limit computed above.
                                                float distance = hpo.getPosition().sqrtDistance(cameraPos);

                                                // Written as a negated comparison so a NaN distance
                                                // is also rejected, because every comparison with
                                                // NaN is false.
                                                if (!(distance <= maxRenderDistance)) break offsetColide;
                                                // Per-instance cull against the light, using the
                                                // instance's matrix.
                                                if (!light.isVisible(vertex, matrix)) {
                                                    continue;
                                                }

                                                Engine.tempRenderedPooledObjectCount++;
                                                // Draws the shared vertex data with this instance's
                                                // model matrix.
                                                renderVertex(attributes, vertex, matrix);
                                            }
                                        }

                                        // Attachments are released only when they were created.
                                        if (vBinder != null) {
                                            sceneRenderer.dettachVertexAttributes(vBinder);
                                        }

                                        if (sBinder != null) {
                                            sceneRenderer.dettachSkeletonAttributes(sBinder);
                                        }
                                    } else {
                                        throw new NullPointerException("Shader binder can't be null");
                                    }
                                } catch (Exception | Error e) {
                                    e.printStackTrace();
                                }
                                pass.endRender();
                            }
                            else {
                              System.out.println("Material shader failed to compile to HPOP, ignoring render at shadow map pass");
                            }
                        }
                    }

                    // Unbinding restores the screen-size viewport before the next light or stage,
                    // and the map is listed for debugging.
                    light.shadowMaping.unbind(screenW, screenH);
                    SceneRenderer.addDebug(light.shadowMaping);

                }
            }else{
                // Frees the map of a light whose shadows are off.
                if(light.shadowMaping != null){
                    light.shadowMaping.delete();
                    light.shadowMaping = null;
                }
            }
        }
    }

    /**
     * Draws one sky-light quad lit by the first visible, lit, shadow-casting sun found, then
     * stops. Without such a sun, nothing is drawn and the count comes back unchanged, although the
     * program is still prepared and ended. Returns the updated quad count.
     */
    private int renderShadowsSkyLights(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, List<Light> lights, int batches, float nearPlane, float farPlane, LigthSettings ligthSettings) {


        // Like the other passes, this assumes start has built the shader.
        final PostProcessing shader = skyLightShader;
        final RenderPass renderPass = shader.renderPass;

        final ShaderBinder binderShader = shader.shaderBinder;

        // Nothing is drawn when the program cannot be prepared; the count is returned as received.
        if (renderPass.prepareRender()) {
            try {
                if (binderShader != null) {

                    final Shader glShader = renderPass.bindShader();
                    final ShaderAttributes attributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();

                    // Binds matrices, G-buffer textures and binder inputs from unit 0, returning
                    // the first free unit for the atmosphere renderer.
                    int batch = bindLightAttributes(0, viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, binderShader, glShader, attributes, shaderCache);

                    // Scans for the first sun that passes every filter below; only that one is
                    // drawn.
                    for (int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);

                        // Needs a sun that passes the camera filter and visibility, has positive
                        // intensity times alpha, and casts shadows.
                        if (light.type != Light.Type.Sun) continue;

                        if (!camera.filterLight(light) || !camera.isLightVisible(light)) continue;

                        if (light.intensity * light.color.getFAlpha() <= 0) continue;

                        if (light.allowShadow == false) continue;

                        // Combines the light-space matrix with the camera inverse view into the
                        // shared scratch array.
                        final float[] lightSpaceMatrix = tmpInverseLightSpace;
                        tmpMat4.setCollumMajorQuick(light.getLightSpaceMatrix());
                        tmpMat4.multDirectAndQuickCollumMajorOut(camIViewM, lightSpaceMatrix);

                        // Sends the negated forward vector in world space, without the view
                        // transform the sun passes apply, through a single non-array uniform.
                        if (lightPos.presentNoArray(glShader)) {
                            light.gameObject.transform.forward(tmpVector4);

                            glUniform4f(lightPos.getNoArray(), -tmpVector4.x, -tmpVector4.y, -tmpVector4.z, 1f);
                        }

                        // Near and far planes are the camera values captured in render.
                        if (attributes.u_near >= 0) {
                            glUniform1f(attributes.u_near, nearPlane);
                        }
                        if (attributes.u_far >= 0) {
                            glUniform1f(attributes.u_far, farPlane);
                        }

                        // Rayleigh colour goes up as RGBA; wetness and the atmosphere density,
                        // falloff and extent follow as plain floats.
                        if (rayLeighAttribute.present(glShader)) {
                            ColorINT color = ligthSettings.rayLeigh;
                            glUniform4f(rayLeighAttribute.get(), color.getFRed(), color.getFGreen(), color.getFBlue(), color.getFAlpha());
                        }

                        if (wetnessAttribute.present(glShader)) {
                            glUniform1f(wetnessAttribute.get(), ligthSettings.wetness);
                        }

                        if (atmosphereDensityAttribute.present(glShader)) {
                            glUniform1f(atmosphereDensityAttribute.get(), ligthSettings.atmosphereDensity);
                        }

                        if (atmosphereDensityFalloffAttribute.present(glShader)) {
                            glUniform1f(atmosphereDensityFalloffAttribute.get(), ligthSettings.atmosphereDensityFalloff);
                        }

                        if (atmosphereExtentAttribute.present(glShader)) {
                            glUniform1f(atmosphereExtentAttribute.get(), ligthSettings.atmosphereExtent);
                        }

                        // Clamped at zero, then multiplied by 5 under ACES: 0.8 becomes 4, and -1
                        // becomes 0.
                        if (skyLightIntensityAttribute.present(glShader)) {
                            float intensity = Mathf.clampMin(0, ligthSettings.skyLightIntensity);
                            if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                               intensity *= 5;
                            }
                            glUniform1f(skyLightIntensityAttribute.get(), intensity);
                        }

                        // The atmosphere renderer adds its own uniforms and textures starting at
                        // the first free unit.
                        atmosSkyboxRenderer.bindAttributes(glShader, batch);

                        // Depth is cleared before the quad so the full-screen draw is not rejected
                        // by depth left from earlier draws.
                        glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                        // The first batch blends over alpha, later batches add up
                        if (batches > 0) {
                            // Additive once any quad has been drawn this frame; alpha blending for
                            // the very first.
                            glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                        } else {
                            glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        }

                        // One quad covers the whole light buffer with sky lighting.
                        drawFSQ(attributes);
                        batches++;
                        // Stops after the first qualifying sun, so at most one sky-light quad is
                        // drawn.
                        break;
                    }
                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            // Closes the pass whether or not a quad was drawn or an exception was printed.
            renderPass.endRender();
        } else {
            System.out.println("Shadows Sky Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
        // Returned count feeds the next pass's blend choice.
        return batches;
    }

    /**
     * Draws shadowed suns in groups of up to four per quad. Each group binds its shadow maps on
     * consecutive texture units after the shared inputs, then winds the unit counter back so the
     * next group reuses the same units.
     */
    private int renderShadowsSunLights(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, List<Light> lights, int batches, float nearPlane, float farPlane, LigthSettings ligthSettings) {
        final PostProcessing shader = shadowsSunLightShader;
        final RenderPass renderPass = shader.renderPass;
        final ShaderBinder binderShader = shader.shaderBinder;

        if (renderPass.prepareRender()) {
            try {
                if (binderShader != null) {
                    final Shader glShader = renderPass.bindShader();
                    final ShaderAttributes attributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();

                    // First free texture unit after matrices, G-buffer and binder inputs.
                    int batch = bindLightAttributes(0, viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, binderShader, glShader, attributes, shaderCache);
                    // Slot of the next light in the current quad (0 to 3).
                    int lightBatch = 0;
                    // Units consumed by shadow maps in the current group, subtracted from batch
                    // after each full draw.
                    int shadowBatch = 0;

                    // Filters match the scan in render, so any sun counted there is drawn here.
                    for (int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);
                        if (light.type != Light.Type.Sun) continue;
                        if (!camera.filterLight(light) || !camera.isLightVisible(light)) continue;

                        if (light.intensity * light.color.getFAlpha() <= 0) continue;

                        if (light.allowShadow == false) continue;

                        // The direction goes into view space with w 1, is renormalised and then
                        // negated. With an identity view, a sun pointing straight down (0, -1, 0)
                        // is uploaded as (0, 1, 0, 1).
                        if (lightPos.present(glShader, lightBatch)) {
                            light.getLightDirection().fillOut(tmpVector4);
                            tmpVector4.w = 1;
                            camViewM.multNormalQuick(tmpVector4, tmpVector4);
                            //I need to normalize
                            tmpVector4.normalizeLocal();
                            glUniform4f(lightPos.get(lightBatch), -tmpVector4.x, -tmpVector4.y, -tmpVector4.z, 1.0f);
                        }

                        // Fourth component is intensity times alpha, boosted under ACES: intensity
                        // 2 and alpha 0.5 give 10 under ACES and 1 otherwise.
                        if (lightColor.present(glShader, lightBatch)) {
                            float intensity = light.intensity;
                            if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                intensity *= ACES_LIGHT_INTESIFIER;
                            }

                            glUniform4f(lightColor.get(lightBatch), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), intensity * light.color.getFAlpha());
                        }

                        // The map's depth is used when it exists and is renderable; otherwise, for
                        // example on frame 0 before any map is drawn, the empty texture is bound.
                        if (shadowMap.present(glShader, lightBatch)) {
                            if (light.shadowMaping != null && TextureInstance.isRenderable(light.shadowMaping.getDepth())) {
                                // The return value of bindTexture is not used; batch is advanced
                                // by hand below, one unit per slot that has a sampler.
                                bindTexture(batch, light.shadowMaping.getDepth(), shadowMap.get(lightBatch));
                            } else {
                                bindTexture(batch, TextureManager.emptyTexture, shadowMap.get(lightBatch));
                            }
                            // Each shadowed slot takes its own unit, and shadowBatch records it
                            // for the rewind.
                            batch++;
                            shadowBatch++;
                        }

                        // Both biases are clamped at zero: -0.002 is sent as 0. Strength is sent
                        // unchanged.
                        if (lightShadowConfig.present(glShader, lightBatch)) {
                            glUniform3f(lightShadowConfig.get(lightBatch), Mathf.clampMin(0, light.getMinBias()), Mathf.clampMin(0, light.getMaxBias()), light.getShadowStrength());
                        }

                        // Visible distance and full shadow distance per slot.
                        if (lightShadowDistances.present(glShader, lightBatch)) {
                            glUniform2f(lightShadowDistances.get(lightBatch), light.getShadowVisibleDistance(), light.getShadowDistance());
                        }

                        // The light-space matrix combined with the camera inverse view, letting
                        // the shader map view-space positions into the light's space in one step.
                        if (lightSpace.present(glShader, lightBatch)) {
                            final float[] lightSpaceMatrix = tmpInverseLightSpace;
                            tmpMat4.setCollumMajorQuick(light.getLightSpaceMatrix());
                            tmpMat4.multDirectAndQuickCollumMajorOut(camIViewM, lightSpaceMatrix);
                            glUniformMatrix4fv(lightSpace.get(lightBatch), 1, false, lightSpaceMatrix, 0);
                        }

                        // Near and far are re-sent per light although they do not change within
                        // the pass.
                        if (attributes.u_near >= 0) {
                            glUniform1f(attributes.u_near, nearPlane);
                        }
                        if (attributes.u_far >= 0) {
                            glUniform1f(attributes.u_far, farPlane);
                        }

                        // Up to four shadowed suns per quad, so with six suns the loop draws one
                        // quad of four and the tail below draws one of two.
                        lightBatch++;
                        // When a group is full: upload the count, clear depth, pick the blend
                        // mode, draw, then rewind the unit counter. For example, if shared inputs
                        // end at unit 5, four lights bind units 5 to 8 and batch goes back to 5.
                        if (lightBatch >= 4) {
                            if (lightsCount.present(glShader)) {
                                glUniform1f(lightsCount.get(), lightBatch);
                            }
                            // Depth is cleared so the full-screen quad is not rejected by depth
                            // from earlier draws into this buffer.
                            glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                            // Additive after the first quad of the frame, so each group's light
                            // adds onto what is already there.
                            if (batches > 0) {
                                glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                            } else {
                                glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                            }

                            // Draws this group's four lights in one quad.
                            drawFSQ(attributes);
                            batches++;
                            // Reuses the same shadow units for the next group, which keeps the
                            // unit count bounded by four shadow maps regardless of how many suns
                            // there are.
                            batch -= shadowBatch;
                            lightBatch = 0;
                            shadowBatch = 0;
                        }
                    }

                    // Draws the remaining lights of a group that never filled; no rewind is
                    // needed, as the method ends.
                    if (lightBatch > 0) {
                        if (lightsCount.present(glShader)) {
                            glUniform1f(lightsCount.get(), lightBatch);
                        }
                        glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                        if (batches > 0) {
                            glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                        } else {
                            glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        }

                        drawFSQ(attributes);
                        batches++;
                    }
                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            renderPass.endRender();
        } else {
            System.out.println("Shadows Sun Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
        // Returns the running count so later passes blend additively.
        return batches;
    }

    /**
     * Draws unshadowed suns in groups whose size comes from
     * GPUPlatform.getMaxNoShadowsSunLightsDeffered. No per-light textures are bound, so no unit
     * rewind is needed.
     */
    private int renderNoShadowsSunLights(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, List<Light> lights, int batches, float nearPlane, float farPlane, LigthSettings ligthSettings) {
        final PostProcessing shader = noShadowsSunLightShader;
        final RenderPass renderPass = shader.renderPass;
        final ShaderBinder binderShader = shader.shaderBinder;

        if (renderPass.prepareRender()) {
            try {
                if (binderShader != null) {
                    final Shader glShader = renderPass.bindShader();
                    final ShaderAttributes attributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();

                    // The returned unit is not kept, since no textures follow.
                    bindLightAttributes(0, viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, binderShader, glShader, attributes, shaderCache);

                    int lightBatch = 0;

                    for (int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);
                        if (light.type != Light.Type.Sun) continue;
                        // Shadow-casting suns are handled by the shadowed pass, so they are
                        // skipped here.
                        if (light.allowShadow) continue;

                        if (!camera.filterLight(light) || !camera.isLightVisible(light)) continue;

                        if (light.intensity * light.color.getFAlpha() <= 0) continue;

                        if (lightPos.present(glShader, lightBatch)) {
                            light.getLightDirection().fillOut(tmpVector4);
                            tmpVector4.w = 1;
                            camViewM.multNormalQuick(tmpVector4, tmpVector4);
                            //I need to normalize
                            tmpVector4.normalizeLocal();
                            glUniform4f(lightPos.get(lightBatch), -tmpVector4.x, -tmpVector4.y, -tmpVector4.z, 1.0f);
                        }

                        if (lightColor.present(glShader, lightBatch)) {
                            float intensity = light.intensity;
                            if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                intensity *= ACES_LIGHT_INTESIFIER;
                            }

                            glUniform4f(lightColor.get(lightBatch), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), intensity * light.color.getFAlpha());
                        }

                        if (attributes.u_near >= 0) {
                            glUniform1f(attributes.u_near, nearPlane);
                        }
                        if (attributes.u_far >= 0) {
                            glUniform1f(attributes.u_far, farPlane);
                        }

                        lightBatch++;
                        // Group limit comes from the platform instead of the fixed four used by
                        // shadowed passes.
                        if (lightBatch >= GPUPlatform.getMaxNoShadowsSunLightsDeffered()) {
                            if (lightsCount.present(glShader)) {
                                glUniform1f(lightsCount.get(), lightBatch);
                            }
                            glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                            if (batches > 0) {
                                glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                            } else {
                                glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                            }

                            drawFSQ(attributes);
                            batches++;
                            // Only the slot counter resets; there are no texture units to rewind.
                            lightBatch = 0;
                        }
                    }

                    // Draws any partial group left after the loop.
                    if (lightBatch > 0) {
                        if (lightsCount.present(glShader)) {
                            glUniform1f(lightsCount.get(), lightBatch);
                        }
                        glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                        if (batches > 0) {
                            glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                        } else {
                            glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        }

                        drawFSQ(attributes);
                        batches++;
                    }

                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            renderPass.endRender();
        } else {
            System.out.println("Sun Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
        return batches;
    }

    /**
     * Draws point lights in groups sized by GPUPlatform.getMaxNoShadowsPointLightsDeffered.
     * allowShadow is not checked, so every visible point light is lit here without shadows.
     */
    private int renderNoShadowsPointLights(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, List<Light> lights, int batches, float nearPlane, float farPlane, LigthSettings ligthSettings) {
        final PostProcessing shader = noShadowsPointLightShader;
        final RenderPass renderPass = shader.renderPass;
        final ShaderBinder binderShader = shader.shaderBinder;

        if (renderPass.prepareRender()) {
            try {
                if (binderShader != null) {
                    final Shader glShader = renderPass.bindShader();
                    final ShaderAttributes attributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();

                    bindLightAttributes(0, viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, binderShader, glShader, attributes, shaderCache);

                    int lightBatch = 0;

                    for (int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);
                        // Only the point type is filtered; visibility and intensity follow.
                        if (light.type != Light.Type.Point) continue;

                        if (!camera.filterLight(light) || !camera.isLightVisible(light)) continue;

                        if (light.intensity * light.color.getFAlpha() <= 0) continue;

                        // The global position goes through the full view matrix with w 1, giving a
                        // view-space position that includes the camera translation; w is sent as
                        // computed.
                        if (lightPos.present(glShader, lightBatch)) {
                            light.getGlobalPosition().fillOut(tmpVector4);
                            tmpVector4.w = 1;
                            camViewM.multQuick(tmpVector4, tmpVector4);
                            glUniform4f(lightPos.get(lightBatch), tmpVector4.x, tmpVector4.y, tmpVector4.z, tmpVector4.w);
                        }

                        if (lightColor.present(glShader, lightBatch)) {
                            float intensity = light.intensity;
                            if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                intensity *= ACES_LIGHT_INTESIFIER;
                            }

                            glUniform4f(lightColor.get(lightBatch), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), intensity * light.color.getFAlpha());
                        }

                        // Radius is half the diameter: 6 becomes 3.
                        if (lightRadius.present(glShader, lightBatch)) {
                            glUniform1f(lightRadius.get(lightBatch), light.getDiameter() / 2f);
                        }

                        if (attributes.u_near >= 0) {
                            glUniform1f(attributes.u_near, nearPlane);
                        }
                        if (attributes.u_far >= 0) {
                            glUniform1f(attributes.u_far, farPlane);
                        }

                        lightBatch++;

                        // After each full group, the count is uploaded and the quad drawn with the
                        // same blend rule as the other passes.
                        if (lightBatch >= GPUPlatform.getMaxNoShadowsPointLightsDeffered()) {
                            if (lightsCount.present(glShader)) {
                                glUniform1f(lightsCount.get(), lightBatch);
                            }
                            glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                            if (batches > 0) {
                                glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                            } else {
                                glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                            }

                            drawFSQ(attributes);
                            batches++;
                            lightBatch = 0;
                        }
                    }

                    if (lightBatch > 0) {
                        if (lightsCount.present(glShader)) {
                            glUniform1f(lightsCount.get(), lightBatch);
                        }
                        glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                        if (batches > 0) {
                            glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                        } else {
                            glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        }

                        drawFSQ(attributes);
                        batches++;
                    }

                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            renderPass.endRender();
        } else {
            System.out.println("Point Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
        return batches;
    }

    /**
     * Draws spot lights with shadows off, using the same group limit as point lights from
     * GPUPlatform.getMaxNoShadowsPointLightsDeffered.
     */
    private int renderNoShadowsSpotLights(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, List<Light> lights, int batches, float nearPlane, float farPlane, LigthSettings ligthSettings) {
        final PostProcessing shader = noShadowsSpotLightShader;
        final RenderPass renderPass = shader.renderPass;
        final ShaderBinder binderShader = shader.shaderBinder;

        if (renderPass.prepareRender()) {
            try {
                if (binderShader != null) {
                    final Shader glShader = renderPass.bindShader();
                    final ShaderAttributes attributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();

                    bindLightAttributes(0, viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, binderShader, glShader, attributes, shaderCache);

                    int lightBatch = 0;

                    for (int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);
                        if (light.type != Light.Type.Spot) continue;
                        // Shadowed spots are drawn by the shadowed spot pass instead.
                        if (light.allowShadow) continue;

                        if (!camera.filterLight(light) || !camera.isLightVisible(light)) continue;

                        if (light.intensity * light.color.getFAlpha() <= 0) continue;

                        if (lightPos.present(glShader, lightBatch)) {
                            light.getGlobalPosition().fillOut(tmpVector4);
                            tmpVector4.w = 1;
                            camViewM.multQuick(tmpVector4, tmpVector4);
                            glUniform4f(lightPos.get(lightBatch), tmpVector4.x, tmpVector4.y, tmpVector4.z, tmpVector4.w);
                        }

                        // Direction is transformed and normalised like a sun's, but sent as vec3
                        // and not negated.
                        if (lightDirection.present(glShader, lightBatch)) {
                            light.getLightDirection().fillOut(tmpVector4);
                            tmpVector4.w = 1;
                            camViewM.multNormalQuick(tmpVector4, tmpVector4);
                            //I need to normalize
                            tmpVector4.normalizeLocal();
                            glUniform3f(lightDirection.get(lightBatch), tmpVector4.x, tmpVector4.y, tmpVector4.z);
                        }

                        // Packs distance and the minimum and maximum cone angles expressed as
                        // dot-product values.
                        if (lightAngles.present(glShader, lightBatch)) {
                            glUniform3f(lightAngles.get(lightBatch), light.getDistance(), light.getMinAngleInDotScalar(), light.getMaxAngleInDotScalar());
                        }

                        if (lightColor.present(glShader, lightBatch)) {
                            float intensity = light.intensity;
                            if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                intensity *= ACES_LIGHT_INTESIFIER;
                            }

                            glUniform4f(lightColor.get(lightBatch), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), intensity * light.color.getFAlpha());
                        }

                        if (lightRadius.present(glShader, lightBatch)) {
                            glUniform1f(lightRadius.get(lightBatch), light.getDiameter() / 2f);
                        }

                        if (attributes.u_near >= 0) {
                            glUniform1f(attributes.u_near, nearPlane);
                        }
                        if (attributes.u_far >= 0) {
                            glUniform1f(attributes.u_far, farPlane);
                        }

                        lightBatch++;

                        // Group limit taken from the point-light platform limit.
                        if (lightBatch >= GPUPlatform.getMaxNoShadowsPointLightsDeffered()) {
                            if (lightsCount.present(glShader)) {
                                glUniform1f(lightsCount.get(), lightBatch);
                            }
                            glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                            if (batches > 0) {
                                glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                            } else {
                                glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                            }

                            drawFSQ(attributes);
                            batches++;
                            lightBatch = 0;
                        }
                    }

                    if (lightBatch > 0) {
                        if (lightsCount.present(glShader)) {
                            glUniform1f(lightsCount.get(), lightBatch);
                        }
                        glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                        if (batches > 0) {
                            glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                        } else {
                            glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        }

                        drawFSQ(attributes);
                        batches++;
                    }

                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            renderPass.endRender();
        } else {
            System.out.println("Spot Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
        return batches;
    }

    /**
     * Draws shadowed spot lights in groups of four. Each light sends position, direction, cone
     * angles, colour, radius, the combined light-space matrix and its shadow map, and units are
     * rewound after each full group as in the shadowed sun pass.
     */
    private int renderShadowsSpotLights(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, List<Light> lights, int batches, float nearPlane, float farPlane, LigthSettings ligthSettings) {
        final PostProcessing shader = shadowsSpotLightShader;
        final RenderPass renderPass = shader.renderPass;
        final ShaderBinder binderShader = shader.shaderBinder;

        if (renderPass.prepareRender()) {
            try {
                if (binderShader != null) {
                    final Shader glShader = renderPass.bindShader();
                    final ShaderAttributes attributes = renderPass.getShaderAttributes();
                    final ShaderCache shaderCache = renderPass.getShaderCache();

                    int batch = bindLightAttributes(0, viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, binderShader, glShader, attributes, shaderCache);
                    int lightBatch = 0;
                    int shadowBatch = 0;

                    for (int i = 0; i < lights.size(); i++) {
                        final Light light = lights.get(i);
                        if (light.type != Light.Type.Spot) continue;
                        if (!camera.filterLight(light) || !camera.isLightVisible(light)) continue;

                        if (light.intensity * light.color.getFAlpha() <= 0) continue;

                        // Only shadow-casting spots reach the uniforms below.
                        if (light.allowShadow == false) continue;

                        // The light-space matrix combined with the camera inverse view, computed
                        // for every qualifying light before any uniform is sent.
                        final float[] lightSpaceMatrix = tmpInverseLightSpace;
                        tmpMat4.setCollumMajorQuick(light.getLightSpaceMatrix());
                        tmpMat4.multDirectAndQuickCollumMajorOut(camIViewM, lightSpaceMatrix);

                        // View-space position, as in the point pass.
                        if (lightPos.present(glShader, lightBatch)) {
                            light.getGlobalPosition().fillOut(tmpVector4);
                            tmpVector4.w = 1;
                            camViewM.multQuick(tmpVector4, tmpVector4);
                            glUniform4f(lightPos.get(lightBatch), tmpVector4.x, tmpVector4.y, tmpVector4.z, tmpVector4.w);
                        } else{
                            // Prints a diagnostic for every light whose slot lacks the position
                            // uniform, on every frame.
                            System.out.println("Failed to attach light pos attribute loc: "+lightPos.get(lightBatch));
                        }

                        if (lightDirection.present(glShader, lightBatch)) {
                            light.getLightDirection().fillOut(tmpVector4);
                            tmpVector4.w = 1;
                            camViewM.multNormalQuick(tmpVector4, tmpVector4);
                            //I need to normalize
                            tmpVector4.normalizeLocal();
                            glUniform3f(lightDirection.get(lightBatch), tmpVector4.x, tmpVector4.y, tmpVector4.z);
                        }

                        if (lightAngles.present(glShader, lightBatch)) {
                            glUniform3f(lightAngles.get(lightBatch), light.getDistance(), light.getMinAngleInDotScalar(), light.getMaxAngleInDotScalar());
                        }

                        if (lightColor.present(glShader, lightBatch)) {
                            float intensity = light.intensity;
                            if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                                intensity *= ACES_LIGHT_INTESIFIER;
                            }
                            glUniform4f(lightColor.get(lightBatch), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), intensity * light.color.getFAlpha());
                        }

                        if (lightRadius.present(glShader, lightBatch)) {
                            glUniform1f(lightRadius.get(lightBatch), light.getDiameter() / 2f);
                        }

                        if (attributes.u_near >= 0) {
                            glUniform1f(attributes.u_near, nearPlane);
                        }
                        if (attributes.u_far >= 0) {
                            glUniform1f(attributes.u_far, farPlane);
                        }

                        // Uploads the matrix computed above for this slot.
                        if (lightSpace.present(glShader, lightBatch)) {
                            glUniformMatrix4fv(lightSpace.get(lightBatch), 1, false, lightSpaceMatrix, 0);
                        }

                        // A unit is taken only when the slot has a sampler, so shadowBatch counts
                        // exactly the units to rewind.
                        if (shadowMap.present(glShader, lightBatch)) {
                            if (light.shadowMaping != null && TextureInstance.isRenderable(light.shadowMaping.getDepth())) {
                                bindTexture(batch, light.shadowMaping.getDepth(), shadowMap.get(lightBatch));
                            } else {
                                bindTexture(batch, TextureManager.emptyTexture, shadowMap.get(lightBatch));
                            }
                            batch++;
                            shadowBatch++;
                        } else{
                          // Prints a diagnostic for every light whose slot lacks the sampler, on
                          // every frame.
                          System.out.println("SHADOWMAP ATTRIBUTE NO PRESENT FOR BATCH "+lightBatch);
                        }

                        if (lightShadowConfig.present(glShader, lightBatch)) {
                            glUniform3f(lightShadowConfig.get(lightBatch), Mathf.clampMin(0, light.getMinBias()), Mathf.clampMin(0, light.getMaxBias()), light.getShadowStrength());
                        }

                        if (lightShadowDistances.present(glShader, lightBatch)) {
                            glUniform2f(lightShadowDistances.get(lightBatch), light.getShadowVisibleDistance(), light.getShadowDistance());
                        }

                        // Four shadowed spots per quad, matching the sun pass.
                        lightBatch++;
                        if (lightBatch >= 4) {
                            if (lightsCount.present(glShader)) {
                                glUniform1f(lightsCount.get(), lightBatch);
                            }
                            glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                            if (batches > 0) {
                                glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                            } else {
                                glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                            }

                            drawFSQ(attributes);
                            batches++;
                            lightBatch = 0;
                            // Rewinds units after the draw, so the next group's maps start again
                            // at the first free unit.
                            batch -= shadowBatch;
                            shadowBatch = 0;
                        }
                    }

                    if (lightBatch > 0) {
                        if (lightsCount.present(glShader)) {
                            glUniform1f(lightsCount.get(), lightBatch);
                        }
                        glClear(GLES20.GL_DEPTH_BUFFER_BIT);

                        if (batches > 0) {
                            glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                        } else {
                            glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        }

                        drawFSQ(attributes);
                        batches++;
                    }
                } else {
                    throw new NullPointerException("Shader binder can't be null");
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            renderPass.endRender();
        } else {
            System.out.println("Shadows Sun Lightning post shader failed to compile, ignoring render at DefaultPostRenderer");
        }
        return batches;
    }

    /**
     * Shared setup for the light passes: binds matrices, then G-buffer textures from the unit
     * given, then the binder's inputs, and returns the first free texture unit. Its batches
     * parameter is a unit counter, unrelated to the quad count of the same name in render.
     */
    private int bindLightAttributes(int batches, float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, ShaderBinder binderShader, Shader glShader, ShaderAttributes attributes, ShaderCache cache) {
        //MATRIXES
        bindMatrixes(viewMatrix, iViewMatrix, projectionMatrix, iProjectionMatrix, attributes, cache);

        // The G-buffer helper returns the unit after its own textures, which the binder continues
        // from.
        final int bindPos = bindGBufferHasInput(GBuffer, attributes, batches);
        // Binder positions are bound without a material, so only pass-level inputs are set.
        batches = binderShader.bindPos(null, glShader, bindPos, attributes);
        return batches;
    }

    /**
     * Uploads projection, inverse projection, view and inverse view to whichever locations the
     * program declares. Projection and view are also copied into the shader cache as the last
     * matrices sent to this program.
     */
    private void bindMatrixes(float[] viewMatrix, float[] iViewMatrix, float[] projectionMatrix, float[] iProjectionMatrix, ShaderAttributes attributes, ShaderCache shaderCache) {
        //Projection
        final int u_PMatrix = attributes.u_PMatrix;
        final int u_IPMatrix = attributes.u_IPMatrix;

        // The outer test skips both uploads when neither location exists; each upload is then
        // guarded again on its own.
        if (u_PMatrix >= 0 || u_IPMatrix >= 0) {
            if (u_PMatrix >= 0) {
                glUniformMatrix4fv(u_PMatrix, 1, false, projectionMatrix, 0);
                // Only the forward projection is recorded in the cache, not its inverse.
                MatrixUtils.copy(projectionMatrix, shaderCache.lastSentProjectionMatrix);
            }
            if (u_IPMatrix >= 0) {
                glUniformMatrix4fv(u_IPMatrix, 1, false, iProjectionMatrix, 0);
            }
        }

        //View
        final int u_VMatrix = attributes.u_VMatrix;
        final int u_IVMatrix = attributes.u_IVMatrix;

        // Same pattern as projection: view and inverse view where present, and only the view
        // recorded.
        if (u_VMatrix >= 0 || u_IVMatrix >= 0) {
            if (u_VMatrix >= 0) {
                glUniformMatrix4fv(u_VMatrix, 1, false, viewMatrix, 0);
                // The copy records exactly what was sent, so other code reading lastSentViewMatrix
                // sees this pass's view.
                MatrixUtils.copy(viewMatrix, shaderCache.lastSentViewMatrix);
            }
            if (u_IVMatrix >= 0) {
                glUniformMatrix4fv(u_IVMatrix, 1, false, iViewMatrix, 0);
            }
        }
    }
}
