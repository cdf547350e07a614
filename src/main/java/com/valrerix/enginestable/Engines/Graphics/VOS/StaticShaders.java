/*
 * Builds the engine's fixed catalogue of ShaderV2 programs when an instance is created and exposes
 * each one through a public field: depth, shadow, light passes with additive blending, colour
 * passes, an infinite grid, reflection shaders and editor views. The constructor stores the
 * LTInterface first and then runs eleven builder methods. Each builder reads shader text only
 * through the two lt overloads, which forward to that interface, and writes only its own fields.
 * Every shader combines a main .vshader and .fshader file with concatenated .func helper text, a
 * ShaderEntry array of named parameters with default values, and a ShaderRequests chain of flags.
 * The nine light-pass shaders also carry a ChangeBlend callback.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

import static android.opengl.GLES20.GL_ONE;

import android.content.Context;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ChangeBlend;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderEntry;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderRequests;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

/**
 * Each of the 54 ShaderV2 fields is assigned exactly once while the constructor runs, so after
 * construction none is left null unless a ShaderV2 constructor or a load call throws first. The
 * fields are public and not final, so other code may swap a shader in or out. Calling a builder
 * method again replaces every field that method owns with new instances, and this class keeps no
 * reference to the old ones.
 */
public class StaticShaders {

    /**
     * Filled by depth(). All three take skeleton_vertex.func as vertex helper text and request
     * positions, indices and the projection, view and model matrices; only the cutout shader also
     * asks for texture coordinates.
     */
    public ShaderV2 depthShader;
    public ShaderV2 depthHeightMapShader;
    /**
     * Built from alphacutout.vshader and alphacutout.fshader. It is a public field read under this
     * exact name, so a rename has to reach every reader of it.
     */
    public ShaderV2 depthAlphaCutouthader;

    /**
     * Filled by shadow(), which mirrors depth() shader for shader with ShadowMapping paths in
     * place of Depth paths; entries and requests are identical between each depth shader and its
     * shadow counterpart.
     */
    public ShaderV2 shadowShader;
    public ShaderV2 shadowHeightMapShader;
    public ShaderV2 shadowAlphaCutoutShader;

    /**
     * Filled by light(). All nine carry a ChangeBlend that sets GL_ONE, GL_ONE blending, and none
     * of them asks for the ambient colour, the light buffer or fog, unlike the colour shaders
     * further down.
     */
    public ShaderV2 perVerticeLightShader;
    public ShaderV2 perVerticeAlphaCutoutLightShader;
    public ShaderV2 diffuseLightShader;
    public ShaderV2 diffuseAlphaCutoutLightShader;
    public ShaderV2 specularLightShader;
    public ShaderV2 specularAlphaCutoutLightShader;
    public ShaderV2 normalMapLightShader;
    public ShaderV2 normalMapAlphaCutoutLightShader;
    /**
     * Pairs HeightMap.vshader with the NormalMap.fshader fragment stage, so an edit to that
     * fragment file changes this shader and normalMapLightShader together.
     */
    public ShaderV2 heightMapLightShader;

    /**
     * Filled by perVerticeColor(), diffusecolor(), specularColor(), normalMapColor() and
     * selfiluminColor(). All of them except the three selfilumin shaders request the ambient
     * colour, the light buffer and fog.
     */
    public ShaderV2 perVerticeColorShader;
    public ShaderV2 perVerticeAlphaCutoutColorShader;
    public ShaderV2 diffuseColorShader;
    public ShaderV2 diffuseTransparentColorShader;
    public ShaderV2 diffuseAlphaCutoutColorShader;
    public ShaderV2 diffuseAmbientOcclusionColorShader;
    public ShaderV2 diffuseAmbientOcclusionTransparentColorShader;
    /**
     * Its fragment stage is DiffuseAmbientOcclusion.fshader; only the vertex stage,
     * DiffuseHeightMap.vshader, separates its files from diffuseAmbientOcclusionColorShader, while
     * its entries add the normal-map and height-map groups.
     */
    public ShaderV2 diffuseHeightMapColorShader;
    public ShaderV2 diffuseHeightMapTransparentColorShader;
    /**
     * Uses the same Diffuse.vshader and Diffuse.fshader as diffuseColorShader. The difference lies
     * in the fragment helper text, which ends with lightning_fragment_embed_specular.func instead
     * of lightning_fragment_embed.func, and in the two specular entries.
     */
    public ShaderV2 specularColorShader;
    public ShaderV2 specularTransparentColorShader;
    public ShaderV2 specularAlphaCutoutColorShader;
    public ShaderV2 specularAmbientOcclusionColorShader;
    public ShaderV2 specularAmbientOcclusionTransparentColorShader;
    public ShaderV2 specularHeightMapColorShader;
    public ShaderV2 specularHeightMapTransparentColorShader;
    /**
     * Filled by normalMapColor(). The seven share one set of helper text: skeleton_vertex,
     * lightning_vertex and lightning_vertex_embed_normalmap for the vertex stage, and
     * fog_fragment, lightning_fragment and lightning_fragment_embed_normalmap for the fragment
     * stage.
     */
    public ShaderV2 normalMapColorShader;
    public ShaderV2 normalMapTransparentColorShader;
    public ShaderV2 normalMapAlphaCutoutColorShader;
    public ShaderV2 normalMapAmbientOcclusionColorShader;
    public ShaderV2 normalMapAmbientOcclusionTransparentColorShader;
    public ShaderV2 normalMapHeightMapColorShader;
    public ShaderV2 normalMapHeightMapTransparentColorShader;
    /**
     * Three selfilumin variants, plain, cutout and transparent, each loaded from its own vertex
     * and fragment file pair in the Color folder.
     */
    public ShaderV2 selfiluminColorShader;
    public ShaderV2 selfiluminAlphaCutoutColorShader;
    public ShaderV2 selfiluminTransparentColorShader;

    /**
     * The only shader here whose files lie outside the Engine/ and Editor/ folders and that
     * receives no helper text at all.
     */
    public ShaderV2 infinityGridColorShader;
    /**
     * Filled by reflexiveColor(). Each declares u_reflectionOptions with Vector2(0.5f, 0.2f) plus
     * either a u_cubeMap or a u_panorama entry.
     */
    public ShaderV2 reflexiveCubeMapColorShader;
    public ShaderV2 reflexiveCubeMapNormalMapColorShader;
    public ShaderV2 reflexiveCubeMapNormalMapHeightMapColorShader;
    public ShaderV2 reflexiveCubeMapTransparentColorShader;
    public ShaderV2 reflexiveCubeMapNormalMapTransparentColorShader;
    public ShaderV2 reflexiveCubeMapNormalMapHeightMapTransparentColorShader;
    public ShaderV2 reflexivePanoramaColorShader;
    public ShaderV2 reflexivePanoramaNormalMapColorShader;

    /**
     * Filled by editorColor(). These four load from Editor/ paths and request neither fog, ambient
     * colour, light buffer nor any lighting mode.
     */
    public ShaderV2 skinWeightColorShader;
    public ShaderV2 modellerEditModeShader;
    public ShaderV2 modellerWireframeShader;
    public ShaderV2 uvMapperEditModeShader;

    /**
     * Source of all shader text. Both lt overloads dereference it, so it has to be set before any
     * builder method runs. Replacing it later affects only builders called afterwards; shaders
     * already built keep the strings they were given.
     */
    public LTInterface ltInterface;

    /**
     * Builds every shader eagerly, so constructing an instance costs one load call for every lt
     * call in the builders, including each repeated reference to the same helper file, even for
     * shaders a caller never uses.
     */
    public StaticShaders(LTInterface ltInterface) {
        // Must stay first: the builder calls below reach ltInterface through lt, and with the
        // field still null the first load call would throw a NullPointerException.
        this.ltInterface = ltInterface;
        // No builder reads a field set by another builder, so this order only fixes the sequence
        // in which files are requested from ltInterface; reordering the calls does not change the
        // arguments each ShaderV2 receives, as long as load returns the same text regardless of
        // call order.
        depth();
        shadow();
        // light() builds the only shaders in this class that get a ChangeBlend; every builder
        // after it passes none.
        light();
        perVerticeColor();
        diffusecolor();
        specularColor();
        normalMapColor();
        selfiluminColor();
        // The grid builder is the one builder that passes no helper text, using the one-argument
        // lt for both stages.
        infinityGridColor();
        reflexiveColor();
        // Editor shaders are built together with the rest, since the constructor runs every
        // builder without any condition.
        editorColor();
    }

    /**
     * Fills the three depth fields. Every vertex stage is loaded with skeleton_vertex.func as the
     * second lt argument, and the two shaders without cutout share simple.fshader, so an edit to
     * that file changes both. The requests never go beyond the five every shader in this class
     * makes, positions, indices and the three matrices, except for texture coordinates on the
     * cutout shader.
     */
    public void depth() {
        // Declares a zero-length entry array, so it exposes no parameters; the blank braces form a
        // legal empty initializer, and the request chain holds only the base five flags.
        depthShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Depth/simple.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Engine/DefaultRenderPass/Depth/simple.fshader"),
                new ShaderEntry[]{

                },
                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)
        );

        // Adds texture coordinates to the base requests and declares four entries whose names
        // recur in every alpha-cutout shader of this class: u_cutout at 0.5, u_diffuseColor as
        // ColorINT(190, 190, 190) with three equal channels, a_albedoTexture and a_albedoTilling
        // built from Vector2(1f). Because the names match across all cutout shaders, a material's
        // parameter names stay the same whichever cutout variant it uses.
        depthAlphaCutouthader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Depth/alphacutout.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Engine/DefaultRenderPass/Depth/alphacutout.fshader"),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },
                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)
        );

        // Uses heightmap.vshader with simple.fshader, so it shares its fragment stage with
        // depthShader. Its four height-map entries, texture, mapping Vector2(1f), offset
        // Vector2(0f) and min-max Vector2(0, 1f), appear under the same names in every height-map
        // shader of this class.
        depthHeightMapShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Depth/heightmap.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Engine/DefaultRenderPass/Depth/simple.fshader"),
                new ShaderEntry[]{

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },
                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)
        );
    }

    /**
     * Mirrors depth() entry for entry and request for request, loading ShadowMapping files instead
     * of Depth files. Keeping the two methods in step keeps the depth and shadow variant of each
     * kind declaring the same parameters; a change to one method's entries that skips the other
     * breaks that match.
     */
    public void shadow() {
        // Like depthShader it declares no entries; simple.fshader here is the ShadowMapping copy,
        // and shadowHeightMapShader loads the same file for its fragment stage.
        shadowShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/ShadowMapping/simple.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Engine/DefaultRenderPass/ShadowMapping/simple.fshader"),
                new ShaderEntry[]{

                },
                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)
        );

        // The cutout shadow variant; its four entries and added texture-coordinate request match
        // depthAlphaCutouthader exactly, only the folder differs.
        shadowAlphaCutoutShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/ShadowMapping/alphacutout.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Engine/DefaultRenderPass/ShadowMapping/alphacutout.fshader"),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },
                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)
        );

        // Pairs heightmap.vshader with the ShadowMapping simple.fshader and declares the same four
        // height-map entries as depthHeightMapShader, with min-max defaulting to Vector2(0, 1f).
        shadowHeightMapShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/ShadowMapping/heightmap.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Engine/DefaultRenderPass/ShadowMapping/simple.fshader"),
                new ShaderEntry[]{

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },
                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)
        );
    }

    /**
     * Builds nine light shaders in two families. The two per-vertex ones load the _pervertice
     * helper files and set setVerticeLightning; the other seven load lightning_vertex.func and
     * lightning_fragment.func, set setPixelLightning and also request the inverse view matrix.
     * Each shader gets its own anonymous ChangeBlend, all with the same blend call, and none
     * declares ambient colour, light buffer or fog requests.
     */
    public void light() {

        // The vertex helper text is skeleton_vertex.func followed by
        // lightning_vertex_pervertice.func, joined with +, and the fragment helper is
        // lightning_fragment_pervertice.func. It declares no entries and requests normals but not
        // texture coordinates.
        perVerticeLightShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Light/PerVertice.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex_pervertice.func")),
                lt("Engine/DefaultRenderPass/Light/PerVertice.fshader", lt("Engine/Utils/lightning_fragment_pervertice.func")),
                new ShaderEntry[]{

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setVerticeLightning(true)
                        .setChangeBlend(new ChangeBlend() {
                            // All nine light shaders define this same override separately, so
                            // changing how light passes blend means editing each of the nine
                            // bodies in this method.
                            @Override
                            public void SetBlendMode(Context context) {
                                // With both factors GL_ONE the written colour is source plus
                                // destination: a pixel at 0.30 that receives a contribution of
                                // 0.45 becomes 0.75. In a normalized colour buffer any sum above
                                // 1.0 clamps, so two contributions of 0.6 give 1.0, not 1.2.
                                OGLES.glBlendFunc(GL_ONE, GL_ONE);
                            }
                        })
        );

        // Uses the PerVerticeAlphaCutout vertex and fragment files with the same per-vertex
        // helpers as perVerticeLightShader, adds texture coordinates to the requests and declares
        // the four standard cutout entries.
        perVerticeAlphaCutoutLightShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Light/PerVerticeAlphaCutout.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex_pervertice.func")),
                lt("Engine/DefaultRenderPass/Light/PerVerticeAlphaCutout.fshader", lt("Engine/Utils/lightning_fragment_pervertice.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setVerticeLightning(true)
                        .setChangeBlend(new ChangeBlend() {
                            @Override
                            public void SetBlendMode(Context context) {
                                // Because each draw only adds and then clamps, non-negative
                                // contributions reach the same final value in any draw order: 0.5,
                                // 0.4 and 0.3 give 1.0 whichever is drawn first.
                                OGLES.glBlendFunc(GL_ONE, GL_ONE);
                            }
                        })
        );

        // First of the seven per-pixel light shaders and the only one of them with no entries. It
        // loads Diffuse.vshader and Diffuse.fshader from the Light folder with
        // lightning_vertex.func and lightning_fragment.func, and requests normals and the inverse
        // view matrix but no texture coordinates.
        diffuseLightShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Light/Diffuse.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Light/Diffuse.fshader", lt("Engine/Utils/lightning_fragment.func")),
                new ShaderEntry[]{

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setPixelLightning(true)
                        .setChangeBlend(new ChangeBlend() {
                            @Override
                            public void SetBlendMode(Context context) {
                                // A contribution of 0 in every channel leaves the pixel unchanged
                                // under this blend, so a light that adds nothing here does not
                                // darken what earlier passes drew.
                                OGLES.glBlendFunc(GL_ONE, GL_ONE);
                            }
                        })
        );

        // Cutout counterpart of diffuseLightShader; besides its own files it adds texture
        // coordinates and the four cutout entries, and its entry array ends right after
        // a_albedoTilling.
        diffuseAlphaCutoutLightShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Light/DiffuseAlphaCutout.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Light/DiffuseAlphaCutout.fshader", lt("Engine/Utils/lightning_fragment.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),
                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setPixelLightning(true)
                        .setChangeBlend(new ChangeBlend() {
                            @Override
                            public void SetBlendMode(Context context) {
                                // GL_ONE as the destination factor keeps whatever earlier passes
                                // wrote at full weight, so with non-negative colours this pass can
                                // only brighten pixels, never replace them.
                                OGLES.glBlendFunc(GL_ONE, GL_ONE);
                            }
                        })
        );

        // Declares the specular pair that recurs across many shaders: an '@specularTittle' entry
        // built with only a name and a label and no default value, followed by
        // u_shineAndReflectivity defaulting to Vector2(25f, 0.5f), whose label tells the user that
        // 0 disables it. It requests no texture coordinates.
        specularLightShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Light/Specular.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Light/Specular.fshader", lt("Engine/Utils/lightning_fragment.func")),
                new ShaderEntry[]{

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setPixelLightning(true)
                        .setChangeBlend(new ChangeBlend() {
                            @Override
                            public void SetBlendMode(Context context) {
                                // Each shader holds its own ChangeBlend instance, so changing
                                // either factor here alters only this shader's blending.
                                OGLES.glBlendFunc(GL_ONE, GL_ONE);
                            }
                        })
        );

        // Combines the four cutout entries with the specular pair, six entries in all, and adds
        // texture coordinates to the per-pixel requests.
        specularAlphaCutoutLightShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Light/SpecularAlphaCutout.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Light/SpecularAlphaCutout.fshader", lt("Engine/Utils/lightning_fragment.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setPixelLightning(true)
                        .setChangeBlend(new ChangeBlend() {
                            @Override
                            public void SetBlendMode(Context context) {
                                // GL_ONE as the source factor ignores the fragment's alpha: a
                                // fragment with alpha 0.2 still adds its whole colour, so alpha
                                // has no effect on how much this pass adds.
                                OGLES.glBlendFunc(GL_ONE, GL_ONE);
                            }
                        })
        );

        // Adds u_ggx with Vector2(0.5f, 0.25f) after the specular pair, plus the normal-map
        // texture, mapping Vector2(1f) and offset Vector2(0f), six entries in all. It requests
        // texture coordinates, which diffuseLightShader and specularLightShader do not.
        normalMapLightShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Light/NormalMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Light/NormalMap.fshader", lt("Engine/Utils/lightning_fragment.func")),
                new ShaderEntry[]{

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setPixelLightning(true)
                        .setChangeBlend(new ChangeBlend() {
                            @Override
                            public void SetBlendMode(Context context) {
                                // glBlendFunc sets the RGB and alpha factors together, so the
                                // destination alpha is summed the same way as the colour channels.
                                OGLES.glBlendFunc(GL_ONE, GL_ONE);
                            }
                        })
        );

        // Ten entries: the four cutout ones, the three specular ones including u_ggx, and the
        // three normal-map ones; normalMapLightShader has the same entries without the four cutout
        // ones.
        normalMapAlphaCutoutLightShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Light/NormalMapAlphaCutout.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Light/NormalMapAlphaCutout.fshader", lt("Engine/Utils/lightning_fragment.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setPixelLightning(true)
                        .setChangeBlend(new ChangeBlend() {
                            @Override
                            public void SetBlendMode(Context context) {
                                // Blending takes effect only while GL_BLEND is enabled; this
                                // callback sets the factors and does not enable blending itself.
                                OGLES.glBlendFunc(GL_ONE, GL_ONE);
                            }
                        })
        );

        // Reuses NormalMap.fshader from normalMapLightShader with HeightMap.vshader, and declares
        // that shader's six entries followed by the four height-map ones, ten in all.
        heightMapLightShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Light/HeightMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Light/NormalMap.fshader", lt("Engine/Utils/lightning_fragment.func")),
                new ShaderEntry[]{

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setPixelLightning(true)
                        .setChangeBlend(new ChangeBlend() {
                            @Override
                            public void SetBlendMode(Context context) {
                                // Last of the nine blend overrides in light(); the colour shaders
                                // built afterwards set no ChangeBlend at all.
                                OGLES.glBlendFunc(GL_ONE, GL_ONE);
                            }
                        })
        );

    }

    /**
     * Builds the two per-vertex colour shaders. Both use PerVertice.vshader with the per-vertex
     * lighting helpers and set setVerticeLightning, but their fragment files, Diffuse.fshader and
     * DiffuseAlphaCutout.fshader, are the same ones the per-pixel builders load, here fed
     * per-vertex fragment helpers instead.
     */
    public void perVerticeColor() {
        // Diffuse.fshader here receives fog_fragment, lightning_fragment_pervertice and
        // lightning_fragment_embed_pervertice, while diffuseColorShader, specularColorShader and
        // normalMapColorShader feed the same file per-pixel helper sets; an edit to
        // Diffuse.fshader has to work with every one of those combinations.
        perVerticeColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/PerVertice.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex_pervertice.func")),
                lt("Engine/DefaultRenderPass/Color/Diffuse.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment_pervertice.func") + lt("Engine/Utils/lightning_fragment_embed_pervertice.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setVerticeLightning(true)
        );

        // Same vertex file and helpers as perVerticeColorShader; only the fragment file,
        // DiffuseAlphaCutout.fshader, and the u_cutout entry at 0.5 differ.
        perVerticeAlphaCutoutColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/PerVertice.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex_pervertice.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAlphaCutout.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment_pervertice.func") + lt("Engine/Utils/lightning_fragment_embed_pervertice.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setVerticeLightning(true)
        );

    }

    /**
     * Builds seven colour shaders that all take lightning_vertex.func for the vertex stage and
     * fog_fragment, lightning_fragment and lightning_fragment_embed, in that order, for the
     * fragment stage. The vertex file picks the variant: Diffuse.vshader for the plain,
     * transparent and cutout shaders, DiffuseAmbientOcclusion.vshader for the ambient-occlusion
     * pair and DiffuseHeightMap.vshader for the height-map pair.
     */
    public void diffusecolor() {
        // Base colour shader: three entries, colour, albedo texture and mapping, with per-pixel
        // lighting plus the ambient colour, light buffer and fog requests.
        diffuseColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/Diffuse.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/Diffuse.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Differs from diffuseColorShader only in its fragment file, DiffuseTransparent.fshader,
        // and in the setOrderByZ(true) request.
        diffuseTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/Diffuse.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setOrderByZ(true)
                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Differs from diffuseColorShader in DiffuseAlphaCutout.fshader and the leading u_cutout
        // entry at 0.5; its request chain matches the base shader flag for flag.
        diffuseAlphaCutoutColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/Diffuse.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAlphaCutout.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Adds the ambient-occlusion texture, mapping Vector2(1f) and offset Vector2(0f) to the
        // three colour entries and requests the inverse view matrix alongside the other matrices.
        diffuseAmbientOcclusionColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Pairs the ambient-occlusion vertex file with DiffuseAmbientOcclusionTransparent.fshader
        // and declares nine entries: colour, normal-map and ambient-occlusion groups of three
        // each.
        diffuseAmbientOcclusionTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusionTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Uses DiffuseHeightMap.vshader with the opaque ambient-occlusion fragment file and
        // declares thirteen entries: colour, normal-map and ambient-occlusion groups of three plus
        // the four height-map entries.
        diffuseHeightMapColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseHeightMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Same vertex file, thirteen entries and requests as diffuseHeightMapColorShader, with
        // DiffuseAmbientOcclusionTransparent.fshader as the fragment stage.
        diffuseHeightMapTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseHeightMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusionTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

    }

    /**
     * Builds seven specular colour shaders over the same vertex and fragment file pairings as
     * diffusecolor(), with specular entries added to the colour ones and the inverse view matrix
     * requested by each. Six of the seven end their fragment helper text with
     * lightning_fragment_embed_specular.func; specularHeightMapTransparentColorShader uses
     * lightning_fragment_embed_normalmap.func, and it and the ambient-occlusion transparent shader
     * also append lightning_vertex_embed_normalmap.func to their vertex helpers.
     */
    public void specularColor() {
        // Its fragment helpers are joined as lightning_fragment, then fog_fragment, then the
        // specular embed, while most shaders put fog_fragment first. The joined string keeps
        // exactly this order, so a helper that depends on declarations in another helper sees them
        // only if they come earlier in the text. Five entries: colour three and the specular pair.
        specularColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/Diffuse.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/Diffuse.fshader", lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_specular.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // The transparent variant requests Z ordering like diffuseTransparentColorShader and
        // declares u_ggx after the specular pair, six entries in all.
        specularTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/Diffuse.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_specular.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setOrderByZ(true)
                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Six entries: u_cutout at 0.5, the three colour entries and the specular pair, over
        // Diffuse.vshader and DiffuseAlphaCutout.fshader.
        specularAlphaCutoutColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/Diffuse.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAlphaCutout.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_specular.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Twelve entries: colour three, specular three with u_ggx, normal-map three and
        // ambient-occlusion three, over the opaque ambient-occlusion vertex and fragment files.
        specularAmbientOcclusionColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_specular.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Differs from specularAmbientOcclusionColorShader in its
        // DiffuseAmbientOcclusionTransparent.fshader fragment file and in a third vertex helper,
        // lightning_vertex_embed_normalmap.func, appended after lightning_vertex.func; its twelve
        // entries are the same.
        specularAmbientOcclusionTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusionTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_specular.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Sixteen entries: the twelve of the ambient-occlusion shader above plus the four
        // height-map entries, over DiffuseHeightMap.vshader and the opaque ambient-occlusion
        // fragment file.
        specularHeightMapColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseHeightMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_specular.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Takes the normal-map embed helpers for both stages rather than the specular embed. It
        // and specularTransparentColorShader are the two shaders in this method that request Z
        // ordering; here the call comes after setFog.
        specularHeightMapTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseHeightMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusionTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setOrderByZ(true)
                        .setPixelLightning(true)
        );

    }

    /**
     * Builds seven normal-map colour shaders; the vertex file picks the variant: NormalMap.vshader
     * for the plain, transparent and cutout shaders, DiffuseAmbientOcclusion.vshader for the
     * ambient-occlusion pair and DiffuseHeightMap.vshader for the height-map pair. The fragment
     * files are the same Diffuse* files used by diffusecolor(), and every request chain includes
     * the inverse view matrix.
     */
    public void normalMapColor() {
        // Nine entries: colour three, specular three with u_ggx and normal-map three.
        // normalMapTransparentColorShader declares the same entries in the same order.
        normalMapColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/NormalMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/Diffuse.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Differs from normalMapColorShader only in DiffuseTransparent.fshader and the Z-ordering
        // request.
        normalMapTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/NormalMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setOrderByZ(true)
                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Puts u_cutout at 0.5 in front of normalMapColorShader's nine entries and swaps in
        // DiffuseAlphaCutout.fshader; the requests are unchanged.
        normalMapAlphaCutoutColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/NormalMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAlphaCutout.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Twelve entries, the nine of normalMapColorShader plus the ambient-occlusion texture,
        // mapping and offset, over the opaque ambient-occlusion files.
        normalMapAmbientOcclusionColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Same vertex stage, twelve entries and requests as the opaque ambient-occlusion shader
        // above, with DiffuseAmbientOcclusionTransparent.fshader for the fragment stage.
        normalMapAmbientOcclusionTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusionTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Sixteen entries: the twelve ambient-occlusion ones plus the four height-map entries,
        // over DiffuseHeightMap.vshader and the opaque ambient-occlusion fragment file.
        normalMapHeightMapColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseHeightMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusion.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),
                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Declares the same sixteen entry names as normalMapHeightMapColorShader but in another
        // order: a_AmbOccTexture comes before the specular heading, and its mapping and offset
        // follow the normal-map group. Any code that walks this array sees the entries in that
        // order.
        normalMapHeightMapTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseHeightMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/DiffuseAmbientOcclusionTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("a_AmbOccTexture", "AmbientOcclusion", ""),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("a_ambOccTilling", "AmbientOcclusion Mapping", new Vector2(1f)),
                        new ShaderEntry("a_ambOccOffset", "AmbientOcclusion Offset", new Vector2(0f)),

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );
    }

    /**
     * Builds the three selfilumin shaders, each from its own vertex and fragment file pair. None
     * of them requests normals, the ambient colour, the light buffer or a lighting mode; each
     * requests texture coordinates and fog, and fog_fragment.func is the only fragment helper they
     * get.
     */
    public void selfiluminColor() {
        // Three entries, colour, albedo texture and mapping; the requests stop at the base five
        // plus texture coordinates and fog.
        selfiluminColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/Selfilumin.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/Selfilumin.fshader", lt("Engine/Utils/fog_fragment.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setFog(true)
        );

        // Puts u_cutout at 0.5 in front of the three colour entries; the SelfiluminAlphaCutout
        // files supply both stages.
        selfiluminAlphaCutoutColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/SelfiluminAlphaCutout.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/SelfiluminAlphaCutout.fshader", lt("Engine/Utils/fog_fragment.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_cutout", "Alpha cutout", 0.5f),
                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setFog(true)
        );

        // Requests Z ordering alongside fog; its entries match selfiluminColorShader.
        selfiluminTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/SelfiluminTransparent.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/SelfiluminTransparent.fshader", lt("Engine/Utils/fog_fragment.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setOrderByZ(true)
                        .setFog(true)
        );
    }

    /**
     * Builds the grid shader with the one-argument lt for both stages, so no skeleton or lighting
     * helper text is attached to either.
     */
    public void infinityGridColor() {
        // Declares a white default colour, ColorINT(255, 255, 255), unlike the 190 grey used
        // everywhere else, and u_options labelled GridOptions with Vector2(1f, 100f). It requests
        // normals but no texture coordinates, and sets Z ordering.
        infinityGridColorShader = new ShaderV2(
                lt("InfinityGrid/vertex.vshader"),
                lt("InfinityGrid/fragment.fshader"),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(255, 255, 255)),
                        new ShaderEntry("u_options", "GridOptions", new Vector2(1f, 100f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

                        .setOrderByZ(true)
        );
    }

    /**
     * Builds eight reflection shaders, six cube-map and two panorama. Those without a normal map
     * use Diffuse.vshader and lightning_fragment_embed_specular.func; those with one use
     * NormalMap.vshader or DiffuseHeightMap.vshader plus the normal-map embed helpers for both
     * stages. Each requests per-pixel lighting, the inverse view matrix, ambient colour, light
     * buffer and fog, and the three transparent cube-map shaders add Z ordering.
     */
    public void reflexiveColor() {
        // Seven entries: colour three, the specular pair without u_ggx, u_cubeMap and
        // u_reflectionOptions; the fragment file is CubeMapReflection.fshader.
        reflexiveCubeMapColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/Diffuse.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/CubeMapReflection.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_specular.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),

                        new ShaderEntry("u_cubeMap", "CubeMap", ""),
                        new ShaderEntry("u_reflectionOptions", "Reflection", new Vector2(0.5f, 0.2f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Eleven entries: colour three, specular three with u_ggx, normal-map three, then
        // u_cubeMap and u_reflectionOptions, over NormalMap.vshader and
        // CubeMapReflectionNormalMap.fshader.
        reflexiveCubeMapNormalMapColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/NormalMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/CubeMapReflectionNormalMap.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("u_cubeMap", "CubeMap", ""),
                        new ShaderEntry("u_reflectionOptions", "Reflection", new Vector2(0.5f, 0.2f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Uses DiffuseHeightMap.vshader with the same CubeMapReflectionNormalMap.fshader as the
        // shader above and adds the four height-map entries, fifteen entries in all.
        reflexiveCubeMapNormalMapHeightMapColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseHeightMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/CubeMapReflectionNormalMap.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("u_cubeMap", "CubeMap", ""),
                        new ShaderEntry("u_reflectionOptions", "Reflection", new Vector2(0.5f, 0.2f)),

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Same entries as reflexiveCubeMapColorShader with CubeMapReflectionTransparent.fshader
        // and Z ordering, chained after the lighting flag.
        reflexiveCubeMapTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/Diffuse.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/CubeMapReflectionTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_specular.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),

                        new ShaderEntry("u_cubeMap", "CubeMap", ""),
                        new ShaderEntry("u_reflectionOptions", "Reflection", new Vector2(0.5f, 0.2f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)

                        .setOrderByZ(true)
        );

        // Pairs NormalMap.vshader with CubeMapReflectionNormalMapTransparent.fshader; its eleven
        // entries match reflexiveCubeMapNormalMapColorShader.
        reflexiveCubeMapNormalMapTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/NormalMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/CubeMapReflectionNormalMapTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("u_cubeMap", "CubeMap", ""),
                        new ShaderEntry("u_reflectionOptions", "Reflection", new Vector2(0.5f, 0.2f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
                        .setOrderByZ(true)
        );

        // Shares its fragment file with the transparent normal-map shader above and its vertex
        // file with the opaque height-map one; its fifteen entries match
        // reflexiveCubeMapNormalMapHeightMapColorShader.
        reflexiveCubeMapNormalMapHeightMapTransparentColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/DiffuseHeightMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/CubeMapReflectionNormalMapTransparent.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("u_cubeMap", "CubeMap", ""),
                        new ShaderEntry("u_reflectionOptions", "Reflection", new Vector2(0.5f, 0.2f)),

                        new ShaderEntry("a_HeightMapTexture", "HeightMap", ""),
                        new ShaderEntry("a_heightMapTilling", "HeightMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_heightMapOffset", "HeightMap Offset", new Vector2(0f)),
                        new ShaderEntry("a_heightMapMinMax", "HeightMap min max", new Vector2(0, 1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
                        .setOrderByZ(true)
        );

        // Swaps u_cubeMap for u_panorama and uses PanoramicReflection.fshader; otherwise its
        // entries and requests match reflexiveCubeMapColorShader.
        reflexivePanoramaColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/Diffuse.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func")),
                lt("Engine/DefaultRenderPass/Color/PanoramicReflection.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_specular.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),

                        new ShaderEntry("u_panorama", "Panorama", ""),
                        new ShaderEntry("u_reflectionOptions", "Reflection", new Vector2(0.5f, 0.2f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );

        // Panorama counterpart of reflexiveCubeMapNormalMapColorShader, with
        // PanoramicReflectionNormalMap.fshader and u_panorama in place of u_cubeMap.
        reflexivePanoramaNormalMapColorShader = new ShaderV2(
                lt("Engine/DefaultRenderPass/Color/NormalMap.vshader", lt("Engine/Utils/skeleton_vertex.func") + lt("Engine/Utils/lightning_vertex.func") + lt("Engine/Utils/lightning_vertex_embed_normalmap.func")),
                lt("Engine/DefaultRenderPass/Color/PanoramicReflectionNormalMap.fshader", lt("Engine/Utils/fog_fragment.func") + lt("Engine/Utils/lightning_fragment.func") + lt("Engine/Utils/lightning_fragment_embed_normalmap.func")),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                        new ShaderEntry("@specularTittle", "Specular"),
                        new ShaderEntry("u_shineAndReflectivity", "Shine and Reflectivity (0 = disabled)", new Vector2(25f, 0.5f)),
                        new ShaderEntry("u_ggx", "GGX", new Vector2(0.5f, 0.25f)),

                        new ShaderEntry("a_normalMapTexture", "NormalMap", ""),
                        new ShaderEntry("a_normalMapTilling", "NormalMap Mapping", new Vector2(1f)),
                        new ShaderEntry("a_normalMapOffset", "NormalMap Offset", new Vector2(0f)),

                        new ShaderEntry("u_panorama", "Panorama", ""),
                        new ShaderEntry("u_reflectionOptions", "Reflection", new Vector2(0.5f, 0.2f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setVertexTexCoords(true)

                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setInverseViewMatrix(true)
                        .setModelMatrix(true)

                        .setAmbientColor(true)
                        .setLightBuffer(true)

                        .setFog(true)
                        .setPixelLightning(true)
        );
    }

    /**
     * Builds four shaders from Editor/ folders. Each vertex stage takes skeleton_vertex.func, each
     * fragment stage is loaded with the one-argument lt, and each request chain adds normals to
     * the base five, with texture coordinates on all of them except the wireframe shader.
     */
    public void editorColor() {
        // Adds u_weightPainterData, defaulting to Vector2(0f), after the three colour entries.
        skinWeightColorShader = new ShaderV2(
                lt("Editor/WeightPainter/Skin.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Editor/WeightPainter/Skin.fshader"),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),
                        new ShaderEntry("u_weightPainterData", "WeightPainterData", new Vector2(0f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexTexCoords(true)
                        .setVertexNormals(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

        );

        // Three colour entries over the Editor/Modeller/EditMode files; the requests match
        // uvMapperEditModeShader.
        modellerEditModeShader = new ShaderV2(
                lt("Editor/Modeller/EditMode.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Editor/Modeller/EditMode.fshader"),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexTexCoords(true)
                        .setVertexNormals(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

        );

        // Declares only u_diffuseColor and requests no texture coordinates, the smallest entry set
        // in this class apart from the shaders with no entries.
        modellerWireframeShader = new ShaderV2(
                lt("Editor/Modeller/Wireframe.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Editor/Modeller/Wireframe.fshader"),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexNormals(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

        );

        // Loads the Editor/UVMap/EditMode files; entries and requests match
        // modellerEditModeShader.
        uvMapperEditModeShader = new ShaderV2(
                lt("Editor/UVMap/EditMode.vshader", lt("Engine/Utils/skeleton_vertex.func")),
                lt("Editor/UVMap/EditMode.fshader"),
                new ShaderEntry[]{

                        new ShaderEntry("u_diffuseColor", "Color", new ColorINT(190, 190, 190)),
                        new ShaderEntry("a_albedoTexture", "Texture", ""),
                        new ShaderEntry("a_albedoTilling", "Mapping", new Vector2(1f)),

                },

                new ShaderRequests()
                        .setVertexPositions(true)
                        .setVertexIndices(true)
                        .setVertexTexCoords(true)
                        .setVertexNormals(true)
                        .setProjectionMatrix(true)
                        .setViewMatrix(true)
                        .setModelMatrix(true)

        );
    }

    /**
     * Forwards a path straight to ltInterface.load and returns its result. Used for the .func
     * helper files themselves, for fragment files that take no helpers and for both grid files.
     */
    public String lt(String name) {
        // Nothing is cached here: a path referenced by many shaders, such as skeleton_vertex.func,
        // is requested from load once per reference.
        return ltInterface.load(name);
    }

    /**
     * Forwards both strings to ltInterface.load. At every call site the second argument is helper
     * source built by other lt calls, often several joined with +, so load receives that text in
     * the defaultValue position.
     */
    public String lt(String name, String defaultValue) {
        // What load does with the second string is up to the interface implementation; this method
        // adds nothing of its own.
        return ltInterface.load(name, defaultValue);
    }
}
