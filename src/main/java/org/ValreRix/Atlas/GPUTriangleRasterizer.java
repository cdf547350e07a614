/*
 * Renders mesh triangles into a texture atlas on the GPU. Each triangle is drawn at its atlas UV
 * position into an offscreen framebuffer using its material's albedo, and the result is merged
 * into an output texture. Calls must come in the order begin, then execute once per mesh, then
 * finish. The gl wrapper, shader and framebuffer set up in begin are shared by the later calls.
 * Each call reports completion through the listener's stepFinish.
 */
package org.ValreRix.Atlas;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES3;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.FastTextureAdapter;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.TextureConfig;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Graphics.FBOS.FrameBuffer;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR.PBRBinder;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.CompileErrorListener;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.ShaderErrorListener;

import java.nio.ByteBuffer;

public class GPUTriangleRasterizer {

    /**
     * Size of the output texture, read in begin and reused for the framebuffer, the read-back
     * buffer and the copy loop.
     */
    private int width, height;

    private Listener listener;

    private OGLES gl;

    private FastTextureAdapter output;

    private Shader shader;

    /**
     * Offscreen target that begin creates and binds, execute draws into, and finish reads and
     * deletes, so every run needs a fresh begin.
     */
    private FrameBuffer frameBuffer;

    /**
     * Reads the output size, builds the shader from asset sources, then creates, binds and clears
     * the framebuffer that execute depends on.
     */
    public void begin(FastTextureAdapter output, Listener listener) {
        log("GPU Atlas painter init");
        this.listener = listener;
        this.output = output;

        this.width = output.getWidth();
        this.height = output.getHeight();

        String vertexCode = Core.classExporter.loadJson("@@ASSET@@/Engine/Atlas/RasterizeAtlasVertex");
        String fragCode = Core.classExporter.loadJson("@@ASSET@@/Engine/Atlas/RasterizeAtlasFragment");
        // The sources contain a [highp] placeholder that is replaced with the engine's precision
        // setting before compiling.
        vertexCode = vertexCode.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
        fragCode = fragCode.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);

        final Shader.Builder builder = new Shader.Builder();
        builder.createProgram();
        builder.setVertexCode(vertexCode);
        builder.setFragmentCode(fragCode);
        // Compile and link errors reach only these listeners, which write them to the debug log.
        builder.compileVertex(new CompileErrorListener() {
            @Override
            public void onError(String vertShader) {
                log("Vertex: " + vertShader);
            }
        });
        builder.compileFragment(new CompileErrorListener() {
            @Override
            public void onError(String fragShader) {
                log("Fragment: " + fragShader);
            }
        });

        shader = builder.create(new ShaderErrorListener() {
            @Override
            public void onError(String programError, String shaderError) {
                log("programError: " + programError);
                log("shaderError: " + shaderError);
            }
        });

        log("Shader build success");

        frameBuffer = new FrameBuffer(width, height);
        frameBuffer.bind();

        gl = new OGLES3(null);
        gl.setIgnoreAttributeException(true);

        // Clearing to transparent black leaves alpha at zero wherever no triangle lands, which
        // finish uses to leave those output texels untouched.
        gl.clearColor(0, 0, 0, 0);
        gl.clearColorDepthBuffer();
        gl.clearColor(0, 0, 0, 0);

        // Face culling is off so triangles draw whatever their winding in atlas space; finish
        // turns it back on.
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glDisable(com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.GL_CULL_FACE);

        listener.stepFinish();
    }

    /**
     * Binds the shader and material uniforms, passes atlas UV, old UV, position and normal arrays
     * as attributes, and draws the triangle index list into the bound framebuffer.
     */
    public void execute(AtlasVertex vertex, Material material) {
        gl.withShader(shader.toJAVARuntime());

        bindMaterial(material, gl);


        gl.attributeVector2("atlasUV", vertex.getAtlasUV().getBuffer().toJAVARuntime());
        gl.attributeVector2("vertexUV", vertex.getOldUV().getBuffer().toJAVARuntime());
        gl.attributeVector3("vertexVertice", vertex.getVertices().getBuffer().toJAVARuntime());
        gl.attributeVector3("vertexNormal", vertex.getNormals().getBuffer().toJAVARuntime());
        gl.drawTriangles(vertex.getTriangles().getBuffer().toJAVARuntime());

        gl.releaseShader();

        listener.stepFinish();
    }

    /**
     * Sets the albedo, tiling, offset and UV-mode uniforms; with a null material the defaults stay
     * and albedo falls back to the white texture.
     */
    private void bindMaterial(Material material, OGLES oglus) {
        Vector2 albedoTilling = new Vector2(1);
        Vector2 albedoOffset = new Vector2();
        TextureInstance albedoTexure = null;

        int isWorldSpace = 0;
        float uvSize = 1;

        if (material != null) {
            final String albedoPath = material.findTextureFile("albedo");
            if (albedoPath != null && !albedoPath.isEmpty()) {
                try {
                    // A new file texture is loaded on every call; if loading throws, the trace is
                    // printed and the white texture is used below.
                    albedoTexure = new FileTexture(albedoPath, new TextureConfig(true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            albedoTilling.set(material.findVector2("albedoTilling"));
            albedoOffset.set(material.findVector2("albedoOffset"));

            if (material.deferredMaterialShader != null) {
                final ShaderBinder binder = material.deferredMaterialShader.getShaderBinder();
                if (binder instanceof PBRBinder) {
                    PBRBinder pbrBinder = (PBRBinder) binder;
                    // Only a PBR binder supplies world-space UV mode and uvSize; any other binder
                    // keeps flag 0 and size 1.
                    isWorldSpace = pbrBinder.uvSource == PBRBinder.UV.World ? 1 : 0;
                    uvSize = pbrBinder.uvSize;
                }
            }
        }

        if (albedoTexure == null) albedoTexure = TextureManager.whiteTexture;

        oglus.uniformVector("u_albedoTilling", albedoTilling.toJAVARuntime());
        oglus.uniformVector("u_albedoOffset", albedoOffset.toJAVARuntime());
        oglus.uniformTexture("albedo", albedoTexure.toJAVARuntime());
        oglus.uniformFloat("useWorldUV", isWorldSpace == 0 ? 0 : 1);
        oglus.uniformFloat("u_uvSize", uvSize);
    }

    /**
     * Reads the framebuffer back, merges it into the output, restores culling and releases the
     * framebuffer.
     */
    public void finish() {
        // Four bytes per RGBA texel, so a 256 by 256 output needs 262144 bytes.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * 4);
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Android stores ARGB_8888 bitmaps as RGBA bytes in memory, so the raw GL bytes copy in
        // without reordering.
        bitmap.copyPixelsFromBuffer(byteBuffer);

        final ColorINT colorINT = new ColorINT();
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) {
                colorINT.set(bitmap.getPixel(x, y));
                // Only texels with some alpha are written, so areas no triangle covered keep
                // whatever the output already held.
                if (colorINT.getFAlpha() > 0) output.set(x, y, colorINT);
            }

        bitmap.recycle();

        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glEnable(com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.GL_CULL_FACE);
        frameBuffer.unbind();
        frameBuffer.delete(true);
        listener.stepFinish();
    }

    private void log(String s) {
        Log.d("GPUAtlasDrawer", s);
    }

    public interface Listener {
        void stepFinish();
    }

}
