/*
 * Holds a named shader's vertex source, fragment source and config text. On the first loadShader
 * it compiles both stages through OGLES, links them into a program and caches the handle; later
 * calls return the cached handle.
 */
package com.valrerix.enginestable.Engines.Engine.Renders.ShaderV1;

import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

import java.io.Serializable;
import java.util.ArrayList;

public class Shader implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ShaderTexEntry> textures = new ArrayList<>();
    public ArrayList<ShaderTexEntry> colors = new ArrayList<>();
    public ArrayList<ShaderTexEntry> tilling = new ArrayList<>();

    private String name;
    private String VertexCode;
    private String FragmentCode;
    private String Config;

    public int mProgram;
    public boolean shaderLoadedInOGL;

    public Shader(String name, String VertexCode, String FragmentCode, String Config) {
        this.name = name;
        this.VertexCode = VertexCode;
        this.FragmentCode = FragmentCode;
        this.Config = Config;
    }

    public String getVertexCode() {
        return VertexCode;
    }

    public String getFragmentCode() {
        return FragmentCode;
    }

    public String getConfig() {
        // Returns "" when unset or after TurnGarbage.
        if (Config == null) {
            return "";
        }
        return Config;
    }

    public String getName() {
        return name;
    }

    /**
     * Drops the source strings; a shader that is already loaded still returns its program, because
     * loadShader then skips the sources.
     */
    public void TurnGarbage() {
        Config = null;
        FragmentCode = null;
        VertexCode = null;
    }

    public int loadShader() {
        // Keyed only on this flag, so the program is built once per instance while the flag stays
        // set.
        if (shaderLoadedInOGL) {
            return mProgram;
        }

        int vertexShader = OGLES.loadVertexShader(getVertexCode());
        int fragmentShader = OGLES.loadFragmentShader(getFragmentCode());

        int prog = OGLES.glCreateProgram();
        OGLES.glAttachShader(prog, vertexShader);
        OGLES.glAttachShader(prog, fragmentShader);
        OGLES.glLinkProgram(prog);

        mProgram = prog;
        shaderLoadedInOGL = true;
        return mProgram;
    }
}
