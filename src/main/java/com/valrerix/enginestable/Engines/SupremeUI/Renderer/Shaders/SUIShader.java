/*
 * Loads a vertex and a fragment shader source from the app's assets, compiles them into one
 * program, and binds that program around UI drawing. The paths default to the "all" pair, and the
 * two-argument constructor can choose another pair, such as the default or mask constants.
 * onSurfaceCreated must run before beginDraw, because the shader field stays null until
 * createShader assigns it. Each draw pass is bracketed by beginDraw, which binds the program, and
 * endDraw, which releases it.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Renderer.Shaders;

import JAVARuntime.FragmentShader;
import JAVARuntime.OGLES;
import JAVARuntime.Shader;
import JAVARuntime.VertexShader;

import android.content.res.AssetManager;

import com.valrerix.enginestable.Activities.Main.Core.Main;

import java.io.IOException;
import java.io.InputStream;

public class SUIShader {
    public static final String DEFAULT_VERTEX_SHADER = "Engine/SUI/shaders/default_vertex.vshader";
    public static final String DEFAULT_FRAGMENT_SHADER = "Engine/SUI/shaders/default_fragment.fshader";

    public static final String ALL_VERTEX_SHADER = "Engine/SUI/shaders/all_vertex.vshader";
    public static final String ALL_FRAGMENT_SHADER = "Engine/SUI/shaders/all_fragment.fshader";

    public static final String MASK_VERTEX_SHADER = "Engine/SUI/shaders/mask_vertex.vshader";
    public static final String MASK_FRAGMENT_SHADER = "Engine/SUI/shaders/mask_fragment.fshader";

    /**
     * Null until onSurfaceCreated builds the program, and replaced each time that method runs
     * again.
     */
    private Shader shader;

    /**
     * Asset paths read by createShader, so changing them has effect only at the next
     * onSurfaceCreated.
     */
    private String vertexShader = ALL_VERTEX_SHADER;
    private String fragmentShader = ALL_FRAGMENT_SHADER;

    public SUIShader() {
    }

    public SUIShader(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void onSurfaceCreated() {
        createShader();
    }

    /**
     * Must be paired with endDraw on the same gl so the bound program is released after drawing.
     */
    public void beginDraw(OGLES gl) {
        gl.setIgnoreAttributeException(true);
        gl.withShader(shader);
    }

    public void endDraw(OGLES gl) {
        gl.releaseShader();
    }

    /**
     * Steps run in a fixed order: the program is created, each stage's source is attached, both
     * stages are compiled, and only then is the program built with create().
     */
    private void createShader() {
        Shader.Builder shaderBuilder = new Shader.Builder();
        shaderBuilder.createProgram();

        FragmentShader fs = null;
        VertexShader vs = null;

        InputStream isVS = null;
        try {
            AssetManager manager = Main.getContext().getAssets();

            if (manager != null) {
                isVS = manager.open(vertexShader);
            }

            vs = VertexShader.loadInputStream(isVS);
            isVS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        shaderBuilder.setVertexCode(vs);

        InputStream isFS = null;
        try {
            AssetManager manager = Main.getAssets();

            if (manager != null) {
                isFS = manager.open(fragmentShader);
            }

            fs = FragmentShader.loadInputStream(isFS);
            isFS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        shaderBuilder.setFragmentCode(fs);

        // Compilation waits until both sources are attached.
        shaderBuilder.compileVertex();
        shaderBuilder.compileFragment();

        shader = shaderBuilder.create();
    }
}
