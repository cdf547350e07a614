/*
 * Builds and holds the engine's shader catalogue once a GL surface exists. onSurfaceCreated
 * creates a StaticShaders set, then fills one list with ShaderV2 programs made from paired vertex
 * and fragment assets, and another with ShaderV3 entries that each assemble up to four passes
 * (depth, shadow, light, color) from StaticShaders fields. All asset text goes through lt, which
 * reads under Engine/Shaders/ and substitutes precision, joint-count and append placeholders;
 * StaticShaders loads through the same method via LTInterface. Lookups search by name and fall
 * back to the first registered entry, so registration order matters. Both lists are null before
 * onSurfaceCreated and after destroy.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

import android.content.Context;
import android.content.res.AssetManager;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ChangeBlend;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderEntry;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderRequests;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV3.ShaderV3;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ShaderManager {
    /**
     * ShaderV2 programs, matched on their name field; index 0, the skybox once onSurfaceCreated
     * has run, is what getShaderV2 returns for any unknown name.
     */
    public ArrayList<ShaderV2> shaderV2s;
    /**
     * ShaderV3 entries, matched on getName() after migrateShaderV3; index 0, Standard/Diffuse once
     * onSurfaceCreated has run, is the fallback for unknown names.
     */
    public ArrayList<ShaderV3> shaderV3s;

    /**
     * Shared pass shaders that the add* methods plug into ShaderV3 entries; replaced on every
     * onSurfaceCreated and left set by destroy.
     */
    public StaticShaders staticShaders = null;

    /**
     * staticShaders must be assigned before any add* call, because every one of them reads its
     * fields while building entries.
     */
    public void onSurfaceCreated() {
        // The LTInterface hands StaticShaders this instance's lt, so its sources get the same
        // asset root and the same placeholder substitution as the ShaderV2 sources registered
        // here.
        staticShaders = new StaticShaders(new LTInterface() {
            @Override
            public String load(String path) {
                return lt(path);
            }

            @Override
            public String load(String path, String withAppend) {
                return lt(path, withAppend);
            }
        });

        // New lists on every call, so entries from an earlier surface are discarded rather than
        // duplicated when the surface is created again.
        shaderV2s = new ArrayList<>();
        shaderV3s = new ArrayList<>();

        // engine() must stay first among the ShaderV2 registrations and addStandard first among
        // the ShaderV3 ones, because both getters fall back to index 0; engine and FSQPos add only
        // ShaderV2s, so Standard/Diffuse becomes shaderV3s[0].
        engine();
        FSQPos();
        addStandard();
        addReflexive();
        addStandardTransparent();
        addFast();
        addNature();
        addSelfIlumin();
        addInfinityGrid();
        addLightXray();
        addEditorShaders();
    }

    /**
     * Registers the three engine-internal ShaderV2 programs. Only the skybox declares entries (a
     * color, a texture and a tiling vector, each with a default value) and sets some of its
     * eighteen request flags; the full-screen quad and GUI quad pass an empty entry array and
     * eighteen false flags.
     */
    private void engine() {
        // Add skybox
        shaderV2s.add(new ShaderV2("Engine/Skybox/Simple",
                lt("Engine/Skybox/Simple.vshader"),
                lt("Engine/Skybox/Simple.fshader"),
                new ShaderEntry[]{
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT()),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f))
                },
                new ShaderRequests(false,
                        true,
                        true,
                        false,
                        true,
                        true,
                        true,
                        false,
                        true,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));


        // Add FSQ
        shaderV2s.add(new ShaderV2("Engine/FullScreenQuad/FullScreenQuad",
                lt("Engine/FullScreenQuad/FullScreenQuad.vshader"),
                lt("Engine/FullScreenQuad/FullScreenQuad.fshader"),
                new ShaderEntry[]{
                },
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));

        // Add gui shader
        shaderV2s.add(new ShaderV2("Engine/GUI/guiquad",
                lt("Engine/GUI/guiquad.vshader"),
                lt("Engine/GUI/guiquad.fshader"),
                new ShaderEntry[]{
                },
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));
    }

    /**
     * Registers full-screen post-process ShaderV2 programs, each with no entries and every request
     * flag false. Blur, bloom, chromaticAberration, radialFlare and vignette share
     * defaultVertex.vshader, but lt reads that asset again for each of them; contrast, nmgen,
     * brightness, saturation and cbs load a vertex file of their own.
     */
    private void FSQPos() {
        shaderV2s.add(new ShaderV2("Engine/FSQPos/contrast",
                lt("Engine/FSQPos/contrast.vshader"),
                lt("Engine/FSQPos/contrast.fshader"),
                new ShaderEntry[]{},
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));

        shaderV2s.add(new ShaderV2("Engine/FSQPos/blur",
                lt("Engine/FSQPos/defaultVertex.vshader"),
                lt("Engine/FSQPos/blur.fshader"),
                new ShaderEntry[]{},
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));


        shaderV2s.add(new ShaderV2("Engine/FSQPos/bloom",
                lt("Engine/FSQPos/defaultVertex.vshader"),
                lt("Engine/FSQPos/bloom.fshader"),
                new ShaderEntry[]{},
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));


        shaderV2s.add(new ShaderV2("Engine/FSQPos/chromaticAberration",
                lt("Engine/FSQPos/defaultVertex.vshader"),
                lt("Engine/FSQPos/chromaticAberration.fshader"),
                new ShaderEntry[]{},
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));


        shaderV2s.add(new ShaderV2("Engine/FSQPos/radialFlare",
                lt("Engine/FSQPos/defaultVertex.vshader"),
                lt("Engine/FSQPos/radialFlare.fshader"),
                new ShaderEntry[]{},
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));


        shaderV2s.add(new ShaderV2("Engine/FSQPos/vignette",
                lt("Engine/FSQPos/defaultVertex.vshader"),
                lt("Engine/FSQPos/vignette.fshader"),
                new ShaderEntry[]{},
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));


        shaderV2s.add(new ShaderV2("Engine/FSQPos/nmgen",
                lt("Engine/FSQPos/nmgen.vshader"),
                lt("Engine/FSQPos/nmgen.fshader"),
                new ShaderEntry[]{},
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));

        shaderV2s.add(new ShaderV2("Engine/FSQPos/brightness",
                lt("Engine/FSQPos/brightness.vshader"),
                lt("Engine/FSQPos/brightness.fshader"),
                new ShaderEntry[]{},
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));


        shaderV2s.add(new ShaderV2("Engine/FSQPos/saturation",
                lt("Engine/FSQPos/saturation.vshader"),
                lt("Engine/FSQPos/saturation.fshader"),
                new ShaderEntry[]{},
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));

        shaderV2s.add(new ShaderV2("Engine/FSQPos/cbs",
                lt("Engine/FSQPos/cbs.vshader"),
                lt("Engine/FSQPos/cbs.fshader"),
                new ShaderEntry[]{},
                new ShaderRequests(false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false)));
    }

    /**
     * A single ShaderV3 that pairs the per-vertex light and color passes with the shared depth and
     * shadow passes.
     */
    private void addFast() {
        shaderV3s.add(new ShaderV3("Fast/Diffuse")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.perVerticeLightShader)
                .setColorPass(staticShaders.perVerticeColorShader));
    }

    /**
     * Registers the opaque Standard/ set. Each entry chains setters on a new ShaderV3, which must
     * return ShaderV3 for shaderV3s.add to accept the result. Diffuse, Specular and NormalMap
     * share depth and shadow passes and differ only in their light and color passes.
     */
    private void addStandard() {
        // Standard/
        shaderV3s.add(new ShaderV3("Standard/Diffuse")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.diffuseLightShader)
                .setColorPass(staticShaders.diffuseColorShader));

        shaderV3s.add(new ShaderV3("Standard/Specular")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.specularLightShader)
                .setColorPass(staticShaders.specularColorShader));

        shaderV3s.add(new ShaderV3("Standard/NormalMap")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.normalMapLightShader)
                .setColorPass(staticShaders.normalMapColorShader));

        // Reuses the NormalMap light pass; only the color pass sets it apart from
        // Standard/NormalMap.
        shaderV3s.add(new ShaderV3("Standard/AmbientOcclusion")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.normalMapLightShader)
                .setColorPass(staticShaders.normalMapAmbientOcclusionColorShader));

        // HeightMap replaces all four passes, including height-map depth and shadow variants, so
        // it shares none of its passes with the other Standard entries.
        shaderV3s.add(new ShaderV3("Standard/HeightMap")
                .setDepthPass(staticShaders.depthHeightMapShader)
                .setShadowPass(staticShaders.shadowHeightMapShader)
                .setLightPass(staticShaders.heightMapLightShader)
                .setColorPass(staticShaders.normalMapHeightMapColorShader));
    }

    /**
     * Registers cube-map and panorama reflective entries. Opaque ones take their StaticShaders
     * color passes directly, while the TransparentCubeMap ones wrap theirs so a blend function can
     * be set per entry.
     */
    private void addReflexive() {
        // Reflexive/
        shaderV3s.add(new ShaderV3("Reflexive/CubeMap/Specular")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.specularLightShader)
                .setColorPass(staticShaders.reflexiveCubeMapColorShader));

        shaderV3s.add(new ShaderV3("Reflexive/CubeMap/NormalMap")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.normalMapLightShader)
                .setColorPass(staticShaders.reflexiveCubeMapNormalMapColorShader));

        shaderV3s.add(new ShaderV3("Reflexive/CubeMap/HeightMap")
                .setDepthPass(staticShaders.depthHeightMapShader)
                .setShadowPass(staticShaders.shadowHeightMapShader)
                .setLightPass(staticShaders.heightMapLightShader)
                .setColorPass(staticShaders.reflexiveCubeMapNormalMapHeightMapColorShader));

        // The color pass is built by cloning the static shader, calling randomizeName() on that
        // clone, then giving it requests taken from a second clone with an alpha-blend ChangeBlend
        // attached; the static shader's own getRequests() is not called in this chain. The same
        // chain recurs in every later entry that overrides blend or draw-in-front.
        shaderV3s.add(new ShaderV3("Reflexive/TransparentCubeMap/Specular")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.specularLightShader)
                .setColorPass(staticShaders.reflexiveCubeMapTransparentColorShader.clone().randomizeName().setRequests(staticShaders.reflexiveCubeMapTransparentColorShader.clone().getRequests().setChangeBlend(new ChangeBlend() {
                    // ChangeBlend callback stored in the requests; the Context argument is not
                    // used by this body.
                    @Override
                    public void SetBlendMode(Context context) {
                        // GL_SRC_ALPHA with GL_ONE_MINUS_SRC_ALPHA gives
                        // result = src*a + dst*(1-a). For example, a =
                        // 0.25 keeps 75% of what lies behind.
                        OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE_MINUS_SRC_ALPHA);
                    }
                }))));

        // Same alpha-blend wrapping as TransparentCubeMap/Specular, applied to the normal-map
        // cube-map transparent shader and paired with the normal-map light pass.
        shaderV3s.add(new ShaderV3("Reflexive/TransparentCubeMap/NormalMap")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.normalMapLightShader)
                .setColorPass(staticShaders.reflexiveCubeMapNormalMapTransparentColorShader.clone().randomizeName().setRequests(staticShaders.reflexiveCubeMapNormalMapTransparentColorShader.clone().getRequests().setChangeBlend(new ChangeBlend() {
                    @Override
                    public void SetBlendMode(Context context) {
                        OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE_MINUS_SRC_ALPHA);
                    }
                }))));

        // Height-map variant: height-map depth, shadow and light passes, plus the same alpha-blend
        // wrapping on its color shader.
        shaderV3s.add(new ShaderV3("Reflexive/TransparentCubeMap/HeightMap")
                .setDepthPass(staticShaders.depthHeightMapShader)
                .setShadowPass(staticShaders.shadowHeightMapShader)
                .setLightPass(staticShaders.heightMapLightShader)
                .setColorPass(staticShaders.reflexiveCubeMapNormalMapHeightMapTransparentColorShader.clone().randomizeName().setRequests(staticShaders.reflexiveCubeMapNormalMapHeightMapTransparentColorShader.clone().getRequests().setChangeBlend(new ChangeBlend() {
                    @Override
                    public void SetBlendMode(Context context) {
                        OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE_MINUS_SRC_ALPHA);
                    }
                }))));


        // Panorama entries use their StaticShaders color passes as they are, with no blend
        // override.
        shaderV3s.add(new ShaderV3("Reflexive/Panorama/Specular")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.specularLightShader)
                .setColorPass(staticShaders.reflexivePanoramaColorShader));

        shaderV3s.add(new ShaderV3("Reflexive/Panorama/NormalMap")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.normalMapLightShader)
                .setColorPass(staticShaders.reflexivePanoramaNormalMapColorShader));
    }

    /**
     * Registers the Transparent/ set. Diffuse, Specular and NormalMap and their Additive twins all
     * wrap specularTransparentColorShader and differ only in light pass and blend function.
     * AmbientOcclusion and HeightMap take their transparent color shaders unwrapped, so they keep
     * whatever blend those shaders' own requests carry.
     */
    private void addStandardTransparent() {
        // Transparent/
        shaderV3s.add(new ShaderV3("Transparent/Diffuse")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.diffuseLightShader)
                .setColorPass(staticShaders.specularTransparentColorShader.clone().randomizeName().setRequests(staticShaders.specularTransparentColorShader.clone().getRequests().setChangeBlend(new ChangeBlend() {
                    @Override
                    public void SetBlendMode(Context context) {
                        OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE_MINUS_SRC_ALPHA);
                    }
                }))));


        // Additive twin of Transparent/Diffuse: same light pass and color shader, and only the
        // destination blend factor changes to GL_ONE.
        shaderV3s.add(new ShaderV3("Transparent/DiffuseAdditive")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.diffuseLightShader)
                .setColorPass(staticShaders.specularTransparentColorShader.clone().randomizeName().setRequests(staticShaders.specularTransparentColorShader.clone().getRequests().setChangeBlend(new ChangeBlend() {
                    @Override
                    public void SetBlendMode(Context context) {
                        // GL_SRC_ALPHA with GL_ONE adds src*a to the destination
                        // without dimming it, so overlapping layers only brighten.
                        OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE);
                    }
                }))));


        shaderV3s.add(new ShaderV3("Transparent/Specular")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.specularLightShader)
                .setColorPass(staticShaders.specularTransparentColorShader.clone().randomizeName().setRequests(staticShaders.specularTransparentColorShader.clone().getRequests().setChangeBlend(new ChangeBlend() {
                    @Override
                    public void SetBlendMode(Context context) {
                        OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE_MINUS_SRC_ALPHA);
                    }
                }))));


        shaderV3s.add(new ShaderV3("Transparent/SpecularAdditive")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.specularLightShader)
                .setColorPass(staticShaders.specularTransparentColorShader.clone().randomizeName().setRequests(staticShaders.specularTransparentColorShader.clone().getRequests().setChangeBlend(new ChangeBlend() {
                    @Override
                    public void SetBlendMode(Context context) {
                        // Worked case for the additive factor: with a = 0.5, a source of 0.8 over
                        // a destination of 0.4 gives 0.4 + 0.4 = 0.8.
                        OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE);
                    }
                }))));


        shaderV3s.add(new ShaderV3("Transparent/NormalMap")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.normalMapLightShader)
                .setColorPass(staticShaders.specularTransparentColorShader.clone().randomizeName().setRequests(staticShaders.specularTransparentColorShader.clone().getRequests().setChangeBlend(new ChangeBlend() {
                    @Override
                    public void SetBlendMode(Context context) {
                        OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE_MINUS_SRC_ALPHA);
                    }
                }))));


        shaderV3s.add(new ShaderV3("Transparent/NormalMapAdditive")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.normalMapLightShader)
                .setColorPass(staticShaders.specularTransparentColorShader.clone().randomizeName().setRequests(staticShaders.specularTransparentColorShader.clone().getRequests().setChangeBlend(new ChangeBlend() {
                    @Override
                    public void SetBlendMode(Context context) {
                        OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE);
                    }
                }))));


        // No blend override here; the color shader's own requests decide how it blends.
        shaderV3s.add(new ShaderV3("Transparent/AmbientOcclusion")
                .setDepthPass(staticShaders.depthShader)
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.normalMapLightShader)
                .setColorPass(staticShaders.specularAmbientOcclusionTransparentColorShader));


        shaderV3s.add(new ShaderV3("Transparent/HeightMap")
                .setDepthPass(staticShaders.depthHeightMapShader)
                .setShadowPass(staticShaders.shadowHeightMapShader)
                .setLightPass(staticShaders.heightMapLightShader)
                .setColorPass(staticShaders.specularHeightMapTransparentColorShader));
    }

    /**
     * Registers XRay/ entries without a setDepthPass call, unlike the other lit entries in this
     * class. Both use diffuseColorShader for color, so they differ only in light pass.
     */
    private void addLightXray() {
        shaderV3s.add(new ShaderV3("XRay/Diffuse")
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.diffuseLightShader)
                .setColorPass(staticShaders.diffuseColorShader));


        shaderV3s.add(new ShaderV3("XRay/Specular")
                .setShadowPass(staticShaders.shadowShader)
                .setLightPass(staticShaders.specularLightShader)
                .setColorPass(staticShaders.diffuseColorShader));
    }

    /**
     * Registers Nature/ entries built from alpha-cutout variants of every pass they set.
     */
    private void addNature() {
        shaderV3s.add(new ShaderV3("Nature/Fast")
                .setDepthPass(staticShaders.depthAlphaCutouthader)
                .setShadowPass(staticShaders.shadowAlphaCutoutShader)
                .setLightPass(staticShaders.perVerticeAlphaCutoutLightShader)
                .setColorPass(staticShaders.perVerticeAlphaCutoutColorShader));


        shaderV3s.add(new ShaderV3("Nature/Diffuse")
                .setDepthPass(staticShaders.depthAlphaCutouthader)
                .setShadowPass(staticShaders.shadowAlphaCutoutShader)
                .setLightPass(staticShaders.diffuseAlphaCutoutLightShader)
                .setColorPass(staticShaders.diffuseAlphaCutoutColorShader));


        shaderV3s.add(new ShaderV3("Nature/Specular")
                .setDepthPass(staticShaders.depthAlphaCutouthader)
                .setShadowPass(staticShaders.shadowAlphaCutoutShader)
                .setLightPass(staticShaders.specularAlphaCutoutLightShader)
                .setColorPass(staticShaders.specularAlphaCutoutColorShader));


        shaderV3s.add(new ShaderV3("Nature/NormalMap")
                .setDepthPass(staticShaders.depthAlphaCutouthader)
                .setShadowPass(staticShaders.shadowAlphaCutoutShader)
                .setLightPass(staticShaders.normalMapAlphaCutoutLightShader)
                .setColorPass(staticShaders.normalMapAlphaCutoutColorShader));


        // Only a color pass is set here; no depth, shadow or light pass is attached.
        shaderV3s.add(new ShaderV3("Nature/SelfIlumin")
                .setColorPass(staticShaders.selfiluminAlphaCutoutColorShader));
    }

    /**
     * Registers self-illuminated entries, all color-pass only. Simple and Transparent use the
     * static shaders directly, while the other three wrap a clone as described in addReflexive.
     */
    private void addSelfIlumin() {
        shaderV3s.add(new ShaderV3("SelfIlumin/Simple")
                .setColorPass(staticShaders.selfiluminColorShader));


        shaderV3s.add(new ShaderV3("SelfIlumin/Transparent")
                .setColorPass(staticShaders.selfiluminTransparentColorShader));


        // Additive blend (GL_SRC_ALPHA, GL_ONE) on a clone of selfiluminTransparentColorShader.
        // SelfIlumin/Transparent keeps the instance itself.
        shaderV3s.add(new ShaderV3("SelfIlumin/AdditiveTransparent")
                .setColorPass(staticShaders.selfiluminTransparentColorShader.clone().randomizeName().setRequests(staticShaders.selfiluminTransparentColorShader.clone().getRequests().setChangeBlend(new ChangeBlend() {
                    @Override
                    public void SetBlendMode(Context context) {
                        OGLES.glBlendFunc(OGLES.GL_SRC_ALPHA, OGLES.GL_ONE);
                    }
                }))));


        // DIF sets draw-in-front on requests taken from a clone of selfiluminColorShader and
        // leaves the blend alone; DIFT does the same over the transparent variant.
        shaderV3s.add(new ShaderV3("SelfIlumin/DIF")
                .setColorPass(staticShaders.selfiluminColorShader.clone().randomizeName().setRequests(staticShaders.selfiluminColorShader.clone().getRequests().setDrawInFront(true))));


        shaderV3s.add(new ShaderV3("SelfIlumin/DIFT")
                .setColorPass(staticShaders.selfiluminTransparentColorShader.clone().randomizeName().setRequests(staticShaders.selfiluminTransparentColorShader.clone().getRequests().setDrawInFront(true))));
    }


    private void addInfinityGrid() {
        // A single entry with only a color pass.
        shaderV3s.add(new ShaderV3("InfinityGrid/Simple").setColorPass(staticShaders.infinityGridColorShader));
    }

    /**
     * Editor-only entries, each a single color pass taken straight from StaticShaders.
     */
    private void addEditorShaders() {
        // Editor/Skin/
        shaderV3s.add(new ShaderV3("Editor/Skin/Weight").setColorPass(staticShaders.skinWeightColorShader));

        // Editor/Modeller/
        shaderV3s.add(new ShaderV3("Editor/Modeller/EditMode").setColorPass(staticShaders.modellerEditModeShader));
        shaderV3s.add(new ShaderV3("Editor/Modeller/Wireframe").setColorPass(staticShaders.modellerWireframeShader));

        // Editor/UVMap
        shaderV3s.add(new ShaderV3("Editor/UVMap/EditMode").setColorPass(staticShaders.uvMapperEditModeShader));
    }


    /**
     * Linear search by exact, case-sensitive name, with no migration step, unlike getShaderV3. An
     * unknown name returns shaderV2s[0] instead of null, and an empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public ShaderV2 getShaderV2(String name) {
        for (ShaderV2 shaderV2 : shaderV2s) {
            if (shaderV2.name.equals(name)) {
                return shaderV2;
            }
        }
        return shaderV2s.get(0);
    }

    /**
     * Migrates the name first, so Reflexive/CubeMap resolves to Reflexive/CubeMap/Specular, then
     * searches by getName(). An unknown name returns shaderV3s[0], so use exists to tell a miss
     * from a hit.
     */
    public ShaderV3 getShaderV3(String name) {
        name = migrateShaderV3(name);

        for (ShaderV3 shaderV3 : shaderV3s) {
            if (shaderV3.getName().equals(name)) {
                return shaderV3;
            }
        }

        // The try only matters for an empty list: get(0) then throws IndexOutOfBoundsException,
        // which is printed and swallowed, and null is returned.
        try {
            return shaderV3s.get(0);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    /**
     * Searches only shaderV3s after the same migration as getShaderV3, so
     * exists("Reflexive/CubeMap") is true once addReflexive has run, and ShaderV2 names are never
     * found here.
     */
    public boolean exists(String name) {
        name = migrateShaderV3(name);

        for (ShaderV3 shaderV3 : shaderV3s) {
            if (shaderV3.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Maps two flat reflective names onto the nested names that addReflexive registers; every
     * other name comes back unchanged. name must be non-null because equals is called on it.
     */
    public String migrateShaderV3(String name) {
        if (name.equals("Reflexive/CubeMap")) {
            name = "Reflexive/CubeMap/Specular"; // Transform "Reflexive/CubeMap" into "Reflexive/CubeMap/Specular"
        } else if (name.equals("Reflexive/CubeMapNormalMap")) {
            name = "Reflexive/CubeMap/NormalMap"; // Transform "Reflexive/CubeMapNormalMap" into "Reflexive/CubeMap/NormalMap"
        }
        return name;
    }

    /**
     * Loads a shader source with nothing spliced in before main.
     */
    public String lt(String assetPath) {
        return lt(assetPath, "");
    }

    /**
     * Reads the asset through Main's AssetManager, rebuilds it line by line and then applies the
     * placeholder substitutions. On IOException the result is an empty string rather than a thrown
     * exception.
     */
    public String lt(String assetPath, String withAppend) {

        AssetManager assets = Main.getAssets();
        StringBuilder sourceComplete;
        BufferedReader reader;
        sourceComplete = new StringBuilder();

        try {
            // Every path is prefixed with Engine/Shaders/, so callers pass paths relative to that
            // folder, such as Engine/Skybox/Simple.vshader.
            reader = new BufferedReader(new InputStreamReader(assets.open("Engine/Shaders/" + assetPath)));
            String curLine;
            while ((curLine = reader.readLine()) != null) {
                sourceComplete.append(curLine);
                // .cshader sources are joined with '|' instead of newlines, and the separator also
                // follows the last line: lines a and b give "a|b|" here and "a\nb\n" for other
                // files.
                if (assetPath.contains(".cshader")) {
                    sourceComplete.append('|');
                } else {
                    sourceComplete.append('\n');
                }
            }
            reader.close();
        } catch (IOException ignore) {
            return "";
        }

        // Each replace runs on the whole text and changes every occurrence. Precision tokens take
        // engine settings values, and only the exact literal "const int MAX_JOINTS = 40" takes the
        // GPU joint limit. Each "void main()" gets an [APPENDS] marker inserted before it, and
        // that marker is filled last with withAppend. For example, "void main(){}" with withAppend
        // "uniform float t;" becomes "\nuniform float t;\n\nvoid main(){}". Any [APPENDS] already
        // present in the asset is filled as well.
        return sourceComplete.toString()
                .replace("[HIGH_PRECISION]", Core.settingsController.engine.HIGH_PRECISION)
                .replace("[MEDIUM_PRECISION]", Core.settingsController.engine.MEDIUM_PRECISION)
                .replace("[LOW_PRECISION]", Core.settingsController.engine.LOW_PRECISION)
                .replace("const int MAX_JOINTS = 40", "const int MAX_JOINTS = " + GPUPlatform.getMaxJointQuantity())
                .replace("void main()", "\n[APPENDS]\n\nvoid main()")
                .replace("[APPENDS]", withAppend);
    }

    /**
     * Returns a clone of toShader with importVertex and importFragment inserted before every void
     * main() in its vertex and fragment code. The result is not added to shaderV2s, so getShaderV2
     * cannot find it by name unless the caller registers it.
     */
    public ShaderV2 applyImport(ShaderV2 toShader, String importVertex, String importFragment) {
        ShaderV2 newShader = toShader.clone();
        newShader.setVertexCode(newShader.getVertexCode().replace("void main()", "\n" + importVertex + "\n\nvoid main()"));
        newShader.setFragmentCode(newShader.getFragmentCode().replace("void main()", "\n" + importFragment + "\n\nvoid main()"));
        return newShader;
    }

    /**
     * staticShaders is left set. onSurfaceCreated must run again before getShaderV2, getShaderV3
     * or exists is used, since each of them iterates a list.
     */
    public void destroy() {
        shaderV2s = null;
        shaderV3s = null;
    }

    /**
     * Static and takes no action; the lists are rebuilt only by calling onSurfaceCreated.
     */
    public static void lostContext() {
    }
}
