/*
 * Draws terrains in up to three shader passes: a layered "Simple" pass, a normal-mapped pass, and
 * an additive brush overlay. preRender builds the GL wrapper once from the engine settings; only
 * when that wrapper is an OGLES3 does it store it and compile all three programs, and render
 * returns early while pipe A is missing. render first scans the terrains to learn which passes are
 * needed. Each pass then binds its program, sets the projection, draws every chunk with a
 * level-of-detail plane picked by camera distance, and releases the program in a finally block.
 * Scratch vectors and the matrix are shared fields overwritten per chunk, so calls must not
 * overlap.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Renderer;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import android.content.Context;
import android.util.Log;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Brush.Brush;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk.LayerChannel;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk.LayerMap;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Chunk.TerrainChunk;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainPlane;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.Utils.BlendUtils;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.List;

/**
 * One instance keeps its GL wrapper, compiled programs and scratch objects between frames and
 * renders every terrain passed to render.
 */
public class TerrainRenderer {
    public static final boolean DEBUG = false;

    /**
     * Each vertex/fragment pair is not a full shader: load splices its text into the base
     * templates at the [INSERT_CODE] marker.
     */
    public static final String VERTEX_BRUSH_SHADER_FILE = "Engine/UtilsShaders/Terrain/Brush/vertex.vshader";
    public static final String FRAGMENT_BRUSH_SHADER_FILE = "Engine/UtilsShaders/Terrain/Brush/fragment.fshader";

    public static final String VERTEX_PIPE_B_SHADER_FILE = "Engine/UtilsShaders/Terrain/PipeB/vertex.vshader";
    public static final String FRAGMENT_PIPE_B_SHADER_FILE = "Engine/UtilsShaders/Terrain/PipeB/fragment.fshader";

    /**
     * Base templates shared by all three programs; they are read once per loadShader call.
     */
    public static final String BASE_VERTEX_SHADER_FILE = "Engine/UtilsShaders/Terrain/baseVertex.vshader";
    public static final String BASE_FRAGMENT_SHADER_FILE = "Engine/UtilsShaders/Terrain/baseFragment.fshader";

    public static final String VERTEX_PIPE_A_SHADER_FILE = "Engine/UtilsShaders/Terrain/PipeA/vertex.vshader";
    public static final String FRAGMENT_PIPE_A_SHADER_FILE = "Engine/UtilsShaders/Terrain/PipeA/fragment.fshader";

    private Shader shaderPipeA;
    private Shader shaderPipeB;
    private Shader shaderBrush;
    /**
     * Set after the first loadShader run even when a program failed to compile, so a null program
     * stays null and is not rebuilt later.
     */
    private boolean shadersLoaded = false;
    /**
     * Created lazily on the first preRender and then kept; its concrete class follows the
     * configured GL version.
     */
    private OGLES oglesRunt = null;


    /**
     * Scratch objects reused for every chunk so the per-chunk loops allocate nothing; their
     * contents are only valid within one chunk iteration.
     */
    private final Matrix4 matrix4 = new Matrix4();
    private final Vector3 chunkCenter = new Vector3();
    private final Vector3 chunkDir = new Vector3();
    private final Vector3 sizes = new Vector3();
    private final Vector3 specular = new Vector3();
    /**
     * Every uniform, attribute and draw call goes through this wrapper; it stays null until
     * preRender sees an OGLES3 wrapper.
     */
    private OGLES2 ogles;
    /**
     * True while a program is bound; the attach methods skip binding when it is already true and
     * endDraw clears it.
     */
    private boolean shaderAttached = false;

    /**
     * Must run before render, since render draws through the wrapper and programs set up here.
     */
    public void preRender() {
        if (oglesRunt == null) {
            switch (Core.settingsController.engine.oglVersion) {
                case GL2:
                    oglesRunt = new OGLES2(null);
                    break;
                case GL3:
                    oglesRunt = new OGLES3(null);
                    break;

                case GL31:
                    oglesRunt = new OGLES31(null);
                    break;

                default: {
                    // A version missing from this switch is rejected with an exception instead of
                    // leaving the wrapper null.
                    throw new IllegalArgumentException("The OGL Version: "+Core.settingsController.engine.oglVersion+" was not registered here!");
                }
            }
        }

        // When the wrapper is not an OGLES3, loadShader never runs, shaderPipeA stays null and
        // render prints a message and returns.
        if (oglesRunt instanceof OGLES3) {
            preRender((OGLES3) oglesRunt);
        }
    }

    private void preRender(OGLES3 ogles) {
        this.ogles = ogles;

        loadShader();
    }




    public void render(List<STerrain> terrains, Camera camera, float[] projectionMatrix, float[] viewMatrix) {
        if (!camera.renderTerrains()) return;

        // Only pipe A is checked here; a missing pipe B or brush program makes its attach method
        // return false, so just that pass is skipped.
        if (shaderPipeA == null) {
            System.out.println("Can't render terrain without shader compiled");
            return;
        }

        // The scan sets one flag per pass so each program is bound at most once per frame, and
        // only when a terrain accepted by the camera needs it.
        boolean shaderA = false, shaderB = false, shaderBrush = false;
        for (int i = 0; i < terrains.size(); i++) {
            STerrain t = terrains.get(i);
            if (validateRenderOf(t, camera)) {
                if (t.shader == STerrain.Shader.Simple)
                    shaderA = true;
                else if (t.shader == STerrain.Shader.NormalMap)
                    shaderB = true;

                // The brush flag ignores camera.renderGizmos, which is checked only in the draw
                // loop, so the brush program can be bound while nothing is drawn.
                if (t.renderBrushes())
                    shaderBrush = true;
            }
        }
        if (shaderA) {
            if (beginDrawPipeA(projectionMatrix)) {
                try {
                    for (int i = 0; i < terrains.size(); i++) {
                        STerrain t = terrains.get(i);
                        if (t.shader == STerrain.Shader.Simple)
                            if (validateRenderOf(t, camera))
                                drawImmediate(t, viewMatrix, t.getRenderMatrix(), camera, camera.getRenderCameraPosition());
                    }
                } finally {
                    // Releasing in finally clears shaderAttached even if a draw throws; otherwise
                    // the next pass's attach would see the flag set and keep the old program.
                    endDraw();
                }
            }
        }

        if (shaderB) {
            if (beginDrawPipeB(projectionMatrix)) {
                try {
                    for (int i = 0; i < terrains.size(); i++) {
                        STerrain t = terrains.get(i);
                        if (t.shader == STerrain.Shader.NormalMap)
                            if (validateRenderOf(t, camera))
                                drawImmediate(t, viewMatrix, t.getRenderMatrix(), camera, camera.getRenderCameraPosition());
                    }
                } finally {
                    endDraw();
                }
            }
        }

        if (shaderBrush) {
            if (beginDrawBrush(projectionMatrix)) {
                // Additive blending makes the brush overlay add its color onto the terrain already
                // drawn; normal blending is restored and then disabled once the overlay is done.
                BlendUtils.enableBlend();
                BlendUtils.setAdditiveBlend();

                try {
                    for (int i = 0; i < terrains.size(); i++) {
                        STerrain t = terrains.get(i);
                        if (validateRenderOf(t, camera))
                            if (t.renderBrushes() && camera.renderGizmos())
                                drawImmediateBrush(t, viewMatrix, t.getRenderMatrix(), camera, camera.getRenderCameraPosition());
                    }
                } finally {
                    endDraw();
                }

                BlendUtils.setNormalBlend();
                BlendUtils.disableBlend();
            }
        }
    }

    /**
     * Sets the per-terrain matrices and depth range once, then for each chunk culls it, picks a
     * detail plane, binds the heightmap and layer textures, and hands off to the shader-specific
     * method.
     */
    private void drawImmediate(STerrain terrain, float[] vMatrix, float[] mMatrix, Camera camera, Vector3 camPos) {
        ogles.uniformMatrix4("u_VMatrix", vMatrix);
        ogles.uniformMatrix4("u_MMatrix", mMatrix);
        ogles.uniformFloat("u_near", camera.getNearPlane());
        ogles.uniformFloat("u_far", camera.getFarPlane());
        ogles.uniformFloat("maxHeight", terrain.getMaxHeight());

        // The model matrix is copied into matrix4 so chunk centers, which are in terrain-local
        // space, can be moved into world space.
        matrix4.setCollumMajorQuick(mMatrix);

        // The texture count is saved once and restored before each chunk, so every chunk assigns
        // its texture uniforms from the same starting count instead of continuing after the
        // previous chunk's.
        int shaderTextureQuantity = ogles.getShaderTextureQuantity();

        for (int i = terrain.chunksCount() - 1; i >= 0; i--) {
            TerrainChunk chunkAt = terrain.chunkAt(i);


            ogles.setShaderTextureQuantity(shaderTextureQuantity); //Set the shader texture quantity
            ogles.uniformMatrix4("u_ChunkMatrix", chunkAt.getRenderMatrix());

            // Chunk position Y is the horizontal Z axis. Example: position (64, 128) and width 32
            // give the local center (80, 0, 144), which is then transformed in place.
            chunkCenter.set(chunkAt.getPositionX() + (chunkAt.getChunkWidth() / 2f), 0, chunkAt.getPositionY() + (chunkAt.getChunkWidth() / 2f));
            matrix4.multQuick(chunkCenter, chunkCenter);


            // The camera's own y is passed, so distance is horizontal only. Example: camera (0,
            // 50, 0) and center (30, 7, 40) give 50.
            float distance = camPos.distance(chunkCenter.x, camPos.y, chunkCenter.z);
            chunkDir.set(chunkCenter.x, 0, chunkCenter.z);
            chunkDir.subLocal(camPos.x, 0, camPos.z);
            chunkDir.normalizeLocal();

            // A chunk is drawn when its flat direction lies in front of the camera's view
            // direction, when the camera is within one chunk width of its center, or when a sphere
            // of radius chunk width around the center is visible.
            if (camera.getRenderCameraDirection().dot(chunkDir) > 0 || distance <= chunkAt.getChunkWidth() || camera.isSphereVisible(chunkCenter, chunkAt.getChunkWidth())) {
                TerrainPlane plane = determinePlaneToRender(terrain, distance);

                bindPlane(plane);

                // A chunk without a heightmap gets the shared black texture, so the heightMap
                // sampler always has a texture bound.
                if (chunkAt.getHeightMapTexture() != null)
                    ogles.uniformTextureSafe("heightMap", chunkAt.getHeightMapTexture().toJAVARuntime());
                else
                    ogles.uniformTexture("heightMap", TextureManager.blackTexture.toJAVARuntime());

                //Set all layers to not rendered
                for (int j = 0; j < chunkAt.mapCount(); j++) {
                    // Clearing the flags first makes isRendered reflect only this chunk's
                    // bindings; bindChannel sets them again as channels are bound.
                    LayerMap layerMap = chunkAt.mapAt(j);

                    LayerChannel r = layerMap.getR();
                    LayerChannel g = layerMap.getG();
                    LayerChannel b = layerMap.getB();

                    if (r != null)
                        r.setRendered(false);
                    if (g != null)
                        g.setRendered(false);
                    if (b != null)
                        b.setRendered(false);
                }

                if (terrain.shader == STerrain.Shader.Simple) {
                    renderShaderSimple(terrain, plane, chunkAt);
                } else if (terrain.shader == STerrain.Shader.NormalMap) {
                    renderShaderNormalMap(terrain, plane, chunkAt);
                }
            }
        }
    }

    /**
     * Binds up to four layer maps into numbered slots starting at 1, then issues one draw for the
     * chunk.
     */
    private void renderShaderSimple(STerrain terrain, TerrainPlane plane, TerrainChunk chunkAt) {
        //Overhead limit of layers
        int id = 1;
        for (int j = 0; j < chunkAt.mapCount(); j++) {
            LayerMap layerMap = chunkAt.mapAt(j);

            // Maps with no influence or no renderable texture are skipped without using a slot, so
            // slot numbers stay consecutive.
            if (!layerMap.hasAnyInfluence()) continue;

            TextureInstance texture = layerMap.getTexture();
            if (!TextureInstance.isRenderable(texture)) continue;

            LayerChannel r = layerMap.getR();
            LayerChannel g = layerMap.getG();
            LayerChannel b = layerMap.getB();

            // A map is bound only if at least one non-null channel is still unbound in this chunk;
            // a map whose channels are all null or already bound is skipped.
            boolean whiteT = false;
            if (r != null && !r.isRendered())
                whiteT = true;
            if (g != null && !g.isRendered())
                whiteT = true;
            if (b != null && !b.isRendered())
                whiteT = true;

            if (!whiteT) continue;

            // Uniform names come from the slot number; slot 2, for example, sets layer2Map,
            // albedo2R, albedo2G, albedo2B, layer2Sizes and layer2Specular.
            ogles.uniformTextureSafe("layer" + id + "Map", texture.toJAVARuntime());

            bindChannel(r, id + "R");
            bindChannel(g, id + "G");
            bindChannel(b, id + "B");

            // Zeroed first so a null channel sends 0 in its component rather than the value left
            // from the previous map.
            sizes.set(0);
            if (r != null) sizes.x = r.getSize();
            if (g != null) sizes.y = g.getSize();
            if (b != null) sizes.z = b.getSize();
            ogles.uniformVector("layer" + id + "Sizes", sizes.toJAVARuntime());

            specular.set(0);
            if (r != null) specular.x = r.getSpecular();
            if (g != null) specular.y = g.getSpecular();
            if (b != null) specular.z = b.getSpecular();
            ogles.uniformVector("layer" + id + "Specular", specular.toJAVARuntime());

            // At most four layer slots per chunk. Slot id is bound and counted before this check, so
            // a fourth map is bound and then the loop stops.
            id++;
            if (id > 4) break;
        }
        // id ends one past the last bound slot. Example: two maps bound leave id at 3, giving
        // map2Present 1, map3Present 0 and map4Present 0; four maps end at id 5, so all three
        // flags are 1.
        ogles.uniformFloat("map2Present", id > 2 ? 1 : 0);
        ogles.uniformFloat("map3Present", id > 3 ? 1 : 0);
        ogles.uniformFloat("map4Present", id > 4 ? 1 : 0);

        drawTriangles(terrain, plane);
    }

    /**
     * Same binding steps as renderShaderSimple, but each channel also gets a normal texture and at
     * most two slots are used.
     */
    private void renderShaderNormalMap(STerrain terrain, TerrainPlane plane, TerrainChunk chunkAt) {
        //Overhead limit of layers
        int id = 1;
        for (int j = 0; j < chunkAt.mapCount(); j++) {
            LayerMap layerMap = chunkAt.mapAt(j);

            if (!layerMap.hasAnyInfluence()) continue;

            TextureInstance texture = layerMap.getTexture();
            if (!TextureInstance.isRenderable(texture)) continue;

            LayerChannel r = layerMap.getR();
            LayerChannel g = layerMap.getG();
            LayerChannel b = layerMap.getB();

            boolean whiteT = false;
            if (r != null && !r.isRendered())
                whiteT = true;
            if (g != null && !g.isRendered())
                whiteT = true;
            if (b != null && !b.isRendered())
                whiteT = true;

            if (!whiteT) continue;

            ogles.uniformTextureSafe("layer" + id + "Map", texture.toJAVARuntime());

            bindChannelNormalMap(r, id + "R");
            bindChannelNormalMap(g, id + "G");
            bindChannelNormalMap(b, id + "B");

            sizes.set(0);
            if (r != null) sizes.x = r.getSize();
            if (g != null) sizes.y = g.getSize();
            if (b != null) sizes.z = b.getSize();
            ogles.uniformVector("layer" + id + "Sizes", sizes.toJAVARuntime());

            specular.set(0);
            if (r != null) specular.x = r.getSpecular();
            if (g != null) specular.y = g.getSpecular();
            if (b != null) specular.z = b.getSpecular();
            ogles.uniformVector("layer" + id + "Specular", specular.toJAVARuntime());

            id++;
            // Stops after the second bound map, so only map2Present is reported to this shader.
            if (id > 2) break;
        }
        ogles.uniformFloat("map2Present", id > 2 ? 1 : 0);

        drawTriangles(terrain, plane);
    }

    /**
     * Marks the channel bound and picks its albedo: the layer's albedo when renderable, white when
     * the channel has influence but no usable albedo, and the empty texture when the channel is
     * null or has no influence.
     */
    private void bindChannel(LayerChannel ch, String ref) {
        String albedoName = "albedo" + ref;
        if (ch != null) {
            ch.setRendered(true);
            if (ch.hasInfluence()) {
                TextureInstance albedo = ch.getLayer().getAlbedo();
                if (TextureInstance.isRenderable(albedo))
                    ogles.uniformTextureSafe(albedoName, albedo.toJAVARuntime());
                else
                    ogles.uniformTexture(albedoName, TextureManager.whiteTexture.toJAVARuntime());
            } else
                ogles.uniformTexture(albedoName, TextureManager.emptyTexture.toJAVARuntime());
        } else
            ogles.uniformTexture(albedoName, TextureManager.emptyTexture.toJAVARuntime());
    }

    private void bindChannelNormalMap(LayerChannel ch, String ref) {
        String albedoName = "albedo" + ref;
        // Normal textures use the "nm" prefix with the same slot and channel suffix, for example
        // nm1G.
        String normalName = "nm" + ref;
        if (ch != null) {
            ch.setRendered(true);
            if (ch.hasInfluence()) {
                TextureInstance albedo = ch.getLayer().getAlbedo();
                if (TextureInstance.isRenderable(albedo))
                    ogles.uniformTextureSafe(albedoName, albedo.toJAVARuntime());
                else
                    ogles.uniformTexture(albedoName, TextureManager.whiteTexture.toJAVARuntime());

                // A missing or unrenderable normal map falls back to the empty texture, while a
                // missing albedo on an influencing channel falls back to white.
                TextureInstance normal = ch.getLayer().getNormal();
                if (TextureInstance.isRenderable(normal))
                    ogles.uniformTexture(normalName, normal.toJAVARuntime());
                else
                    ogles.uniformTexture(normalName, TextureManager.emptyTexture.toJAVARuntime());
            } else {
                ogles.uniformTexture(albedoName, TextureManager.emptyTexture.toJAVARuntime());
                ogles.uniformTexture(normalName, TextureManager.emptyTexture.toJAVARuntime());
            }
        } else {
            ogles.uniformTexture(albedoName, TextureManager.emptyTexture.toJAVARuntime());
            ogles.uniformTexture(normalName, TextureManager.emptyTexture.toJAVARuntime());
        }
    }

    private void drawTriangles(STerrain terrain, TerrainPlane plane) {
        // Adds to the global triangle total whether the plane is drawn filled or as wireframe
        // lines.
        SceneRenderer.totalTriangles += plane.getTrianglesCount();

        ogles.uniformFloat("u_verticeOffset", plane.getHeightmapVerticeOffset());
        // Wireframe mode draws the same index data with drawLines instead of drawTriangles.
        if (terrain.wireframeMode)
            ogles.drawLines(plane.getTriangles().toJAVARuntime());
        else
            ogles.drawTriangles(plane.getTriangles().toJAVARuntime());
    }

    /**
     * Picks a level-of-detail plane from the horizontal camera distance: plane 0 below the minimum
     * distance, the last plane beyond the maximum, and a plane chosen by position within the range
     * otherwise.
     */
    private TerrainPlane determinePlaneToRender(STerrain terrain, float distance) {
        if (terrain.planeCount() == 1)
            return terrain.planeAt(0);
        else if (terrain.planeCount() == 2) {
            // With two planes, distances outside the range return here; inside the range they fall
            // through to the rounding below.
            if (distance < terrain.getMinDistance())
                return terrain.planeAt(0);
            else if (distance > terrain.getMaxDistance())
                return terrain.planeAt(terrain.planeCount() - 1);
        }

        if (distance < terrain.getMinDistance())
            return terrain.planeAt(0);
        if (distance > terrain.getMaxDistance())
            return terrain.planeAt(terrain.planeCount() - 1);

        // Maps the distance from the [min, max] range onto 0..1 before an index is computed.
        float normalizedDistance = distance - (terrain.getMinDistance());
        normalizedDistance = Mathf.clamp(0, ((normalizedDistance) / (terrain.getMaxDistance() - terrain.getMinDistance())), 1);

        // With two planes the nearer half of the range uses plane 0 and the farther half plane 1.
        // Otherwise only the middle planes 1..count-2 are picked here. Example: 5 planes, min 50,
        // max 250, distance 150 gives (150-50)/200 = 0.5, then round(2 * 0.5) + 1 = 2. The divisor
        // is the span between min and max distance.
        int index = terrain.planeCount() == 2 ? (int) Mathf.round(normalizedDistance) : ((int) Mathf.round(((terrain.planeCount() - 3) * normalizedDistance))) + 1;
        // An index outside the plane list prints the stack trace and falls back to plane 0 instead
        // of failing the frame.
        try {
            return terrain.planeAt(index);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return terrain.planeAt(0);
        }
    }

    /**
     * Uses the same matrix and depth uniforms as the terrain pass, adds brush uniforms chosen by
     * the view mode, and draws only chunks near the brush location.
     */
    private void drawImmediateBrush(STerrain terrain, float[] vMatrix, float[] mMatrix, Camera camera, Vector3 camPos) {
        ogles.uniformMatrix4("u_VMatrix", vMatrix);
        ogles.uniformMatrix4("u_MMatrix", mMatrix);
        ogles.uniformFloat("u_near", camera.getNearPlane());
        ogles.uniformFloat("u_far", camera.getFarPlane());
        ogles.uniformFloat("maxHeight", terrain.getMaxHeight());

        ogles.uniformVector("brushLocation", terrain.brushLocation.toJAVARuntime());
        // Only Raise passes a nonzero deform intensity, and only when raising. Raise and Paint
        // color the brush blue when raising and red when lowering, Smooth is green and Level is
        // (1, 0.73, 0).
        if (terrain.viewMode == STerrain.ViewModeSelected.Raise) {
            if (!terrain.isLower())
                ogles.uniformFloat("brushDeformIntensity", terrain.raiseLowerIntensity);
            else
                ogles.uniformFloat("brushDeformIntensity", 0);
            ogles.uniformFloat("brushSize", terrain.brushSize);

            if (!terrain.isLower())
                ogles.uniformVector("brushColorMultiply", 0f, 0f, 1f);
            else
                ogles.uniformVector("brushColorMultiply", 1f, 0f, 0f);
        } else if (terrain.viewMode == STerrain.ViewModeSelected.Smooth) {
            ogles.uniformFloat("brushDeformIntensity", 0);
            ogles.uniformFloat("brushSize", terrain.brushSize);

            ogles.uniformVector("brushColorMultiply", 0f, 1f, 0f);
        } else if (terrain.viewMode == STerrain.ViewModeSelected.Level) {
            ogles.uniformFloat("brushDeformIntensity", 0);
            ogles.uniformFloat("brushSize", terrain.brushSize);

            ogles.uniformVector("brushColorMultiply", 1, 0.73f, 0f);
        } else if (terrain.viewMode == STerrain.ViewModeSelected.Paint) {
            ogles.uniformFloat("brushDeformIntensity", 0);
            // Paint mode sends the texture brush size as brushSize instead of the height brush
            // size.
            ogles.uniformFloat("brushSize", terrain.textureBrushSize);

            if (!terrain.isLower())
                ogles.uniformVector("brushColorMultiply", 0f, 0f, 1f);
            else
                ogles.uniformVector("brushColorMultiply", 1f, 0f, 0f);
        } else {
            // An unhandled view mode throws after the program is bound; the finally in render
            // still releases it.
            throw new RuntimeException("Invalid mode " + terrain.viewMode);
        }

        matrix4.setCollumMajorQuick(mMatrix);

        Brush selectedBrush = terrain.getSelectedBrush();
        // With no selected brush, brushImage is not set during this call.
        if (selectedBrush != null) {
            TextureInstance texture = selectedBrush.getTexture();
            if (TextureInstance.isRenderable(texture))
                ogles.uniformTextureSafe("brushImage", texture.toJAVARuntime());
            else
                ogles.uniformTexture("brushImage", TextureManager.whiteTexture.toJAVARuntime());
        }

        int shaderTextureQuantity = ogles.getShaderTextureQuantity();

        for (int i = 0; i < terrain.chunksCount(); i++) {
            TerrainChunk chunkAt = terrain.chunkAt(i);

            ogles.setShaderTextureQuantity(shaderTextureQuantity); //Set the shader texture quantity
            ogles.uniformMatrix4("u_ChunkMatrix", chunkAt.getRenderMatrix());

            chunkCenter.set(chunkAt.getPositionX() + (chunkAt.getChunkWidth() / 2f), 0, chunkAt.getPositionY() + (chunkAt.getChunkWidth() / 2f));
            matrix4.multQuick(chunkCenter, chunkCenter);

            // brushLocation.y is compared against the chunk's z. Chunks whose horizontal center
            // distance from the brush exceeds the brush size plus the chunk width are skipped;
            // with brushSize 10 and width 32, a center 43 away is skipped.
            if (chunkCenter.distance(terrain.brushLocation.x, chunkCenter.y, terrain.brushLocation.y) > terrain.brushSize + chunkAt.getChunkWidth())
                continue;


            float distance = camPos.distance(chunkCenter.x, camPos.y, chunkCenter.z);
            chunkDir.set(chunkCenter.x, 0, chunkCenter.z);
            chunkDir.subLocal(camPos.x, 0, camPos.z);
            chunkDir.normalizeLocal();

            if (camera.getRenderCameraDirection().dot(chunkDir) > 0 || distance <= chunkAt.getChunkWidth() || camera.isSphereVisible(chunkCenter, chunkAt.getChunkWidth())) {
                TerrainPlane plane = determinePlaneToRender(terrain, distance);

                bindPlane(plane);

                if (chunkAt.getHeightMapTexture() != null)
                    ogles.uniformTextureSafe("heightMap", chunkAt.getHeightMapTexture().toJAVARuntime());
                else
                    ogles.uniformTexture("heightMap", TextureManager.blackTexture.toJAVARuntime());

                drawTriangles(terrain, plane);
            }
        }
    }

    /**
     * Supplies each plane vertex's position and height factor as attributes and adds the plane's
     * vertex count to the global total.
     */
    private void bindPlane(TerrainPlane plane) {
        SceneRenderer.totalVertices += plane.getVerticesCount();
        ogles.attributeVector3("a_vertice", plane.getVertices().toJAVARuntime());
        ogles.attributeFloat("a_verticeFactor", plane.getHeightFactor().toJAVARuntime());
    }

    /**
     * Used by both the scan and the draw loops in render, so a terrain that set a pass flag is
     * also the one drawn in that pass.
     */
    private boolean validateRenderOf(STerrain t, Camera camera) {
        return camera.filterTerrain(t);
    }

    /**
     * Returns false when pipe A is missing; render then skips the whole pass, including its
     * endDraw.
     */
    private boolean beginDrawPipeA(float[] pMatrix) {
        ogles.setIgnoreAttributeException(true);
        if (attachShaderA(ogles)) {
            ogles.uniformMatrix4("u_PMatrix", pMatrix);
            return true;
        }

        return false;
    }

    private boolean beginDrawPipeB(float[] pMatrix) {
        ogles.setIgnoreAttributeException(true);
        if (attachShaderB(ogles)) {
            ogles.uniformMatrix4("u_PMatrix", pMatrix);
            return true;
        }

        return false;
    }

    private boolean beginDrawBrush(float[] pMatrix) {
        ogles.setIgnoreAttributeException(true);
        if (attachBrush(ogles)) {
            ogles.uniformMatrix4("u_PMatrix", pMatrix);
            return true;
        }


        return false;
    }

    /**
     * Releases the program only when one is bound, so calling it twice or without a bound program
     * does nothing.
     */
    public void endDraw() {
        if (shaderAttached) {
            shaderAttached = false;
            ogles.releaseShader();
        }
    }

    /**
     * When a program is already bound it is kept and true is returned, so each pass depends on
     * endDraw having run after the pass before it.
     */
    private boolean attachShaderA(OGLES2 ogles) {
        if (!shaderAttached) {
            if (shaderPipeA != null) {
                ogles.withShader(shaderPipeA.toJAVARuntime());

                shaderAttached = true;
            } else {
                return false;
            }
        }

        return ogles != null;
    }

    private boolean attachShaderB(OGLES2 ogles) {
        if (!shaderAttached) {
            if (shaderPipeB != null) {
                ogles.withShader(shaderPipeB.toJAVARuntime());

                shaderAttached = true;
            } else {
                return false;
            }
        }

        return ogles != null;
    }

    private boolean attachBrush(OGLES2 ogles) {
        if (!shaderAttached) {
            if (shaderBrush != null) {
                ogles.withShader(shaderBrush.toJAVARuntime());

                shaderAttached = true;
            } else {
                return false;
            }
        }

        return ogles != null;
    }


    /**
     * Each pipeline gets its snippet files spliced into the two base templates; a program whose
     * compile fails is stored as null.
     */
    private void loadShader() {
        if (shadersLoaded) return;
        Context context = Main.getContext();

        String loadedTemplateVertex = Core.classExporter.loadJson("@@ASSET@@" + BASE_VERTEX_SHADER_FILE, context);
        String loadedTemplateFragment = Core.classExporter.loadJson("@@ASSET@@" + BASE_FRAGMENT_SHADER_FILE, context);

        shaderPipeA = load(VERTEX_PIPE_A_SHADER_FILE, FRAGMENT_PIPE_A_SHADER_FILE, context, loadedTemplateVertex, loadedTemplateFragment);
        shaderPipeB = load(VERTEX_PIPE_B_SHADER_FILE, FRAGMENT_PIPE_B_SHADER_FILE, context, loadedTemplateVertex, loadedTemplateFragment);
        shaderBrush = load(VERTEX_BRUSH_SHADER_FILE, FRAGMENT_BRUSH_SHADER_FILE, context, loadedTemplateVertex, loadedTemplateFragment);

        log("Terrain shader loaded");
        shadersLoaded = true;
    }

    /**
     * Returns null unless both stages compile, which makes the matching pass skip in render.
     */
    private Shader load(String base, String frag, Context context, String loadedTemplateVertex, String loadedTemplateFragment) {
        Shader.Builder builder = new Shader.Builder();

        builder.createProgram();
        //noinspection StringConcatenationMissingWhitespace
        builder.setVertexCode(loadedTemplateVertex.replace("[INSERT_CODE]", Core.classExporter.loadJson("@@ASSET@@" + base, context)));
        //noinspection StringConcatenationMissingWhitespace
        builder.setFragmentCode(loadedTemplateFragment.replace("[INSERT_CODE]", Core.classExporter.loadJson("@@ASSET@@" + frag, context)));

        builder.compileVertex();
        builder.compileFragment();

        if (builder.isVertexCompiled() && builder.isFragmentCompiled()) {
            return builder.create();
        } else {
            return null;
        }
    }

    /**
     * Delegates straight to the platform query.
     */
    private boolean supportGeometry(){
        return GPUPlatform.isSupportGeometryShader();
    }

    /**
     * Logs at debug level under the TerrainRenderer tag.
     */
    private void log(String log) {
        Log.d("TerrainRenderer", log);
    }
}
