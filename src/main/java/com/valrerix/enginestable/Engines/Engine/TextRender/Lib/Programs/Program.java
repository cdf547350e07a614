/*
 * Compiles a vertex and a fragment shader from source, links them into one GL program and caches
 * the locations of the attributes a subclass names. A subclass calls init(vertex, fragment,
 * variables) from its own init(); getAttribute then answers from the cache without calling GL, and
 * delete() frees both shaders and the program. Compile and link failures are only printed, never
 * thrown.
 */
package com.valrerix.enginestable.Engines.Engine.TextRender.Lib.Programs;

import com.valrerix.enginestable.Engines.Engine.TextRender.Lib.AttribVariable;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;

import java.util.EnumMap;
import java.util.Map;

/**
 * A linked GL program of the text renderer and the locations of its attributes. Subclasses give
 * their GLSL in init().
 */
public abstract class Program {
    private static final int GL_VERTEX_SHADER = 35633;
    private static final int GL_FRAGMENT_SHADER = 35632;
    private static final int GL_COMPILE_STATUS = 35713;
    private static final int GL_LINK_STATUS = 35714;

    private int handle;
    private int vertexShader, fragmentShader;
    /**
     * Filled only by init; attributes not passed there report -1.
     */
    private final Map<AttribVariable, Integer> attributes = new EnumMap<>(AttribVariable.class);

    public abstract void init();

    /**
     * Compiles and links the two stages; errors are logged and leave a handle GL will refuse.
     */
    public void init(String vertexShaderCode, String fragmentShaderCode, AttribVariable[] programVariables) {
        vertexShader = compile(GL_VERTEX_SHADER, vertexShaderCode);
        fragmentShader = compile(GL_FRAGMENT_SHADER, fragmentShaderCode);
        handle = OGLES.glCreateProgram();
        OGLES.glAttachShader(handle, vertexShader);
        OGLES.glAttachShader(handle, fragmentShader);
        OGLES.glLinkProgram(handle);
        int[] status = new int[1];
        OGLES.glGetProgramiv(handle, GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            System.out.println("Text program link failed: " + OGLES.glGetProgramInfoLog(handle));
        }
        // A second init replaces the cached locations with those of the new handle.
        attributes.clear();
        for (AttribVariable variable : programVariables) {
            // GL returns -1 for a name the linked program doesn't use, and that value is stored as
            // is.
            attributes.put(variable, OGLES.glGetAttribLocation(handle, variable.getName()));
        }
    }

    private static int compile(int type, String code) {
        int shader = OGLES.glCreateShader(type);
        OGLES.glShaderSource(shader, code);
        OGLES.glCompileShader(shader);
        int[] status = new int[1];
        OGLES.glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            System.out.println("Text shader compile failed: " + OGLES.glGetShaderInfoLog(shader));
        }
        // The shader is returned even when compilation failed, so the failure shows again at link
        // time.
        return shader;
    }

    public int getHandle() {
        return handle;
    }

    /**
     * Location of the attribute in the linked program, -1 when it has none.
     */
    public int getAttribute(AttribVariable variable) {
        Integer location = attributes.get(variable);
        return location == null ? -1 : location;
    }

    public void delete() {
        OGLES.glDeleteShader(vertexShader);
        OGLES.glDeleteShader(fragmentShader);
        OGLES.glDeleteProgram(handle);
        // getHandle returns 0 after this.
        handle = 0;
    }
}
