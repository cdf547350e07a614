/*
 * Keeps a process-wide list of Water components and, each frame, binds a shader and sets view and
 * frustum uniforms once per entry. preRender must run first: it creates the GL wrapper lazily and
 * compiles the shader once. It uses a vertex, geometry and fragment set when the GPU reports
 * geometry-shader support, and a vertex and fragment set otherwise. render does nothing but print
 * while the result is None or Failed. Registration and rendering lock the same list, so other
 * threads cannot change it during an iteration.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.Water;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES31;

import android.content.Context;
import android.util.Log;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;
import com.valrerix.enginestable.Engines.Graphics.Utils.RuntimeOGLUtils;

import java.util.ArrayList;
import java.util.List;

public class WaterRenderer {

    public static final boolean DEBUG = false;
    /**
     * Guarded by its own monitor in addParticle, removeParticle and render.
     */
    private static final List<Water> waters = new ArrayList<>();
    private static Shader shader;
    /**
     * Stays None until loadShader runs, then records which path built or Failed; render checks
     * this value, not shader.
     */
    private static CompiledShader compiledShader = CompiledShader.None;
    private static OGLES gl = null;
    
    private static boolean shadersLoaded = false;

    private static void loadShader(){
        // shadersLoaded is set even when the build returns null, so a failed compile is never
        // retried and compiledShader stays Failed.
        if(!shadersLoaded) {
            final Context context = Main.getContext();
            Shader.Builder bd = new Shader.Builder();
            bd.createProgram();

            if(supportGeometry()) {
                // Each source has its "[highp]" placeholder replaced before it is handed to the
                // builder.
                bd.setVertexCode(fixPrecision(Core.classExporter.loadJson("@@ASSET@@" + OpenGL31Shader.VERTEX_SHADER_FILE, context)));
                bd.setGeometryCode(fixPrecision(Core.classExporter.loadJson("@@ASSET@@" + OpenGL31Shader.GEOMETRY_SHADER_FILE, context)));
                bd.setFragmentCode(fixPrecision(Core.classExporter.loadJson("@@ASSET@@" + OpenGL31Shader.FRAGMENT_SHADER_FILE, context)));
                shader = buildOpenGL31Shader(bd);
                compiledShader = shader != null ? CompiledShader.OpenGL31 : CompiledShader.Failed;
            }else {
                bd.setVertexCode(fixPrecision(Core.classExporter.loadJson("@@ASSET@@" + OpenGL2.VERTEX_SHADER_FILE, context)));
                bd.setFragmentCode(fixPrecision(Core.classExporter.loadJson("@@ASSET@@" + OpenGL2.FRAGMENT_SHADER_FILE, context)));
                shader = buildOpenGL2Shader(bd);
                compiledShader = shader != null ? CompiledShader.Opengl2 : CompiledShader.Failed;
            }

            log("Particle shader loaded");
            shadersLoaded = true;
        }
    }


    private static Shader buildOpenGL2Shader(Shader.Builder bd){
        bd.compileVertex();
        bd.compileFragment();


        // Returns null unless both stages report compiled; loadShader turns that null into Failed.
        if(bd.isVertexCompiled() && bd.isFragmentCompiled()) return bd.create();
        return null;
    }

    private static Shader buildOpenGL31Shader(Shader.Builder bd){

                bd.compileVertex();
                bd.compileGeometry();
                bd.compileFragment();


                 if(bd.isVertexCompiled() && bd.isFragmentCompiled()) return bd.create();
        return null;
    }
    
    
    private static String fixPrecision(final String str){
        // Replaces every "[highp]" occurrence with the engine's HIGH_PRECISION setting string.
        return str.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
    }

    private static boolean supportGeometry(){
        return GPUPlatform.isSupportGeometryShader();
    }

    private static void log(final String str){
        Log.d("ParticleRenderer", str);
    }

    public static void addParticle(final Water particle) {
        synchronized (waters) {
            // There is no duplicate check: a Water added twice is visited twice by render, and one
            // removeParticle call removes only its first occurrence.
            waters.add(particle);
        }
    }

    public static void removeParticle(final Water particle) {
        synchronized (waters) {
            waters.remove(particle);
        }
    }

    public static void preRender(){
        // One GL instance is created on the first call and reused afterwards; loadShader then
        // returns at once after the first call.
        if(gl == null) gl = RuntimeOGLUtils.buildInstance();
        loadShader();
    }

    public static void render(final Camera camera, final float[] frustum, final float[] view) {

        if(compiledShader == CompiledShader.Failed || compiledShader == CompiledShader.None){
            System.out.println("Can't render particles without compiled shader.");
            return;
        }

        synchronized (waters){
            gl.withShader(shader.toJAVARuntime());
            for(int t = 0; t<waters.size(); t++){
                final Water particle = waters.get(t);

                // The texture count read here is written back after the uniforms, so each entry
                // starts from the same count.
                final int i = gl.getShaderTextureQuantity();
                final OGLES31 gl31;

                if(compiledShader == CompiledShader.OpenGL31) gl31 = (OGLES31) gl;

                gl.uniformMatrix4("u_view", view);
                gl.uniformMatrix4("u_frustum", frustum);
                gl.setShaderTextureQuantity(i);
            }

            // Runs inside the lock after the loop, so the shader is released even when the list is
            // empty.
            gl.releaseShader();

        }
    }

    private enum CompiledShader{
        None, Opengl2, OpenGL31, Failed
    }

    public static class OpenGL31Shader{
        static final String VERTEX_SHADER_FILE = "Engine/Particles/WithGeometry/vertex";
        static final String GEOMETRY_SHADER_FILE = "Engine/Particles/WithGeometry/geometry";
        static final String FRAGMENT_SHADER_FILE = "Engine/Particles/WithGeometry/fragment";
    }

    public static class OpenGL2{
        static final String FRAGMENT_SHADER_FILE = "Engine/Particles/WithoutGeometry/fragment";
        static final String VERTEX_SHADER_FILE = "Engine/Particles/WithoutGeometry/vertex";

    }
}
