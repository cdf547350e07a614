/*
 * Keeps a shared list of particle emitters and draws them for a camera with one lazily compiled
 * shader. preRender creates the GL wrapper and compiles the shader the first time it runs. render
 * sorts the emitters by layer. For each emitter that has particles in view, it sets blending,
 * uniforms, the texture and the vertex attributes, then draws the emitter's index buffer. The
 * emitter list is guarded by its own lock, so adding or removing an emitter waits while a frame is
 * drawn.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ParticleSystem;

import JAVARuntime.OGLES;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.Utils.BlendUtils;
import com.valrerix.enginestable.Engines.Graphics.Utils.RuntimeOGLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("All")
public class ParticleRenderer {
    public static final boolean DEBUG = false;

    public static class OpenGL2 {
        static final String VERTEX_SHADER_FILE = "Engine/Particles/ogl2/vertex";
        static final String FRAGMENT_SHADER_FILE = "Engine/Particles/ogl2/fragment";
    }

    /**
     * None means loading has not been tried yet. Failed means compilation failed, and render then
     * refuses to draw.
     */
    private enum CompiledShader {
        None,
        Opengl2,
        OpenGL3,
        Failed
    }

    // Engine Components
    private static final List<ParticleEmitter> particles = new ArrayList<>();

    // Shaders
    private static CompiledShader compiledShader = CompiledShader.None;
    private static Shader shader;

    // Current Renderer
    private static OGLES gl = null;

    /**
     * There is no duplicate check, so an emitter added twice is drawn twice per frame and needs
     * two removals.
     */
    public static void addParticle(ParticleEmitter particleEmitter) {
        synchronized (particles) {
            particles.add(particleEmitter);
        }
    }

    public static void removeParticle(ParticleEmitter particleEmitter) {
        synchronized (particles) {
            particles.remove(particleEmitter);
        }
    }

    /**
     * Must run before render, since render uses gl and shader without creating them.
     */
    public static void preRender() {
        if (gl == null) {
            gl = RuntimeOGLUtils.buildInstance();
        }

        loadShader();
    }

    public static void render(Camera currentCamera, final float[] PMatrix, final float[] VMatrix) {
        if (!currentCamera.renderParticles()) {
            return;
        }
        if (compiledShader == CompiledShader.Failed || compiledShader == CompiledShader.None) {
            log("Can't render particles without compiled shader.");
            return;
        }

        synchronized (particles) {
            BlendUtils.enableBlend();
            gl.withShader(shader.toJAVARuntime());
            try {
                // Sorts the shared list in place by ascending layer. The sort is stable, so
                // emitters on the same layer keep their registration order.
                Collections.sort(particles, (particle0, particle1) -> Float.compare(particle0.layer, particle1.layer));
                // Depth writes are turned off so overlapping transparent quads don't hide each
                // other through the depth buffer, and turned back on after the loop.
                GLES20.glDepthMask(false);
                for (int i = 0; i < particles.size(); i++) {
                    // The shader's texture count is saved and restored per emitter, so texture
                    // slots bound for one emitter don't pile up across the loop.
                    int lastShaderTextures = gl.getShaderTextureQuantity();

                    ParticleEmitter particleEmitter = particles.get(i);

                    if (!currentCamera.filterParticle(particleEmitter)) {
                        continue;
                    }

                    ParticleRenderData renderData = particleEmitter.getRenderData(currentCamera);

                    // An emitter with no particles in view draws nothing, but its texture count is
                    // still restored.
                    if (renderData.getLastFrameParticles() > 0) {
                        if (particleEmitter.transparencyBased == ParticleEmitter.TransparencyBased.Disabled) {
                            BlendUtils.disableBlend();
                        } else {
                            BlendUtils.enableBlend();
                        }

                        switch (particleEmitter.colorMode) {
                            case Normal:
                                BlendUtils.setNormalBlend();
                                break;
                            case Additive:
                                BlendUtils.setAdditiveTransparentBlend();
                                break;
                        }

                        gl.uniformMatrix4("u_VMatrix", VMatrix);
                        gl.uniformMatrix4("u_PMatrix", PMatrix);
                        gl.uniformInt("u_transparencyBased", particleEmitter.transparencyBased.ordinal());

                        // An emitter without a renderable texture falls back to the shared white
                        // texture.
                        if (TextureInstance.isRenderable(particleEmitter.getTextureInstance())) {
                            gl.uniformTexture(
                                    "u_albedo",
                                    particleEmitter.getTextureInstance().toJAVARuntime()
                            );
                        } else {
                            gl.uniformTexture(
                                    "u_albedo",
                                    TextureManager.whiteTexture.toJAVARuntime()
                            );
                        }

                        gl.attributeVector3("a_vertice", renderData.getDrawVertices().toJAVARuntime());
                        gl.attributeVector4("a_color", renderData.getDrawColors().toJAVARuntime());
                        gl.attributeVector2("a_uv", renderData.getDrawUvs().toJAVARuntime());

                        // Only the first lastFrameParticles quads are drawn, because the count
                        // covers six indices per particle.
                        renderData.getDrawTriangles().drawElements(GLES20.GL_TRIANGLES, renderData.getDrawTriangleCount());
                    }

                    gl.setShaderTextureQuantity(lastShaderTextures);
                }
                GLES20.glDepthMask(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block, so the shader is released and blending is reset to normal
            // and off even when drawing throws.
            gl.releaseShader();
            BlendUtils.setNormalBlend();
            BlendUtils.disableBlend();
        }
    }

    private static void loadShader() {
        // Only the None state triggers loading, so after a failure the state stays Failed and no
        // later call retries.
        if (compiledShader == CompiledShader.None) {
            Context context = Main.getContext();
            Shader.Builder shaderBuilder = new Shader.Builder();

            shaderBuilder.createProgram();

            // Shader source is read from the app assets, and its [highp] token is swapped for the
            // configured precision before compiling.
            shaderBuilder.setVertexCode(fixPrecision(Core.classExporter.loadJson("@@ASSET@@" + OpenGL2.VERTEX_SHADER_FILE, context)));
            shaderBuilder.setFragmentCode(fixPrecision(Core.classExporter.loadJson("@@ASSET@@" + OpenGL2.FRAGMENT_SHADER_FILE, context)));
            compiledShader = (shader = buildOpenGL2Shader(shaderBuilder)) == null ? CompiledShader.Failed : CompiledShader.Opengl2;
            log("Particle shader loaded");
        }
    }

    private static Shader buildOpenGL2Shader(Shader.Builder builder) {
        builder.compileVertex();
        builder.compileFragment();

        // Both stages are compiled before the check, and a null return makes loadShader mark the
        // shader as Failed.
        if (!builder.isVertexCompiled() || !builder.isFragmentCompiled()) {
            log("Failed to build shader because vertex or fragment is not compiled.");
            return null;
        }

        return builder.create();
    }

    private static String fixPrecision(String before) {
        before = before.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
        return before;
    }

    private static void log(String message) {
        Log.d("ParticleRenderer", message);
    }
}
