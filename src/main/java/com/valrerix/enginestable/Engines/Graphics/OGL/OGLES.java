/*
 * Exposes GL calls as static methods that forward to one shared OGL instance held in ogl. The
 * field starts as OGL2 and is replaced by migrateToOGL, so most later calls through this class
 * reach whichever implementation was installed last. The shader loaders instead pick their path
 * from Core.settingsController.engine.oglVersion. Each loader creates a shader of one type,
 * attaches the source, compiles it and returns the handle. The constants repeat GLES31 values so
 * callers can take them from this class.
 */
package com.valrerix.enginestable.Engines.Graphics.OGL;

import android.opengl.GLES31;
import android.opengl.GLES32;

import com.valrerix.enginestable.Core.Components.Settings.Engine.Engine;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

import java.nio.Buffer;
import java.nio.IntBuffer;

public abstract class OGLES {
    /**
     * Compile-time constants copied from GLES31, so their values match the platform.
     * GL_COLOR_BUFFER_BIT and GL_DEPTH_BUFFER_BIT can be ORed together to clear both buffers in
     * one glClear call.
     */
    public static final int GL_COLOR_BUFFER_BIT = GLES31.GL_COLOR_BUFFER_BIT, GL_DEPTH_BUFFER_BIT = GLES31.GL_DEPTH_BUFFER_BIT,
            GL_CULL_FACE = GLES31.GL_CULL_FACE, GL_FLOAT = GLES31.GL_FLOAT, GL_UNSIGNED_INT = GLES31.GL_UNSIGNED_INT,
            GL_TRIANGLES = GLES31.GL_TRIANGLES, GL_TEXTURE0 = GLES31.GL_TEXTURE0, GL_TEXTURE_2D = GLES31.GL_TEXTURE_2D,
            GL_ONE = GLES31.GL_ONE, GL_SRC_ALPHA = GLES31.GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA = GLES31.GL_ONE_MINUS_SRC_ALPHA,
            GL_DST_COLOR = GLES31.GL_DST_COLOR;

    /**
     * Shared by all wrappers below and set to OGL2 when the class loads, so any call made before
     * migrateToOGL goes to that implementation.
     */
    private static OGL ogl = new OGL2();

    /**
     * Replaces the shared implementation. A null version throws NullPointerException from the enum
     * switch, and a value with no case leaves ogl unchanged. It does not change
     * Core.settingsController.engine.oglVersion, which the shader loaders read, so both must name
     * the same version to keep shaders and other calls on one path.
     */
    public static void migrateToOGL(Engine.OGLVersion version) {
        switch (version) {
            case GL2:
                ogl = new OGL2();
                break;
            case GL3:
                ogl = new OGL3();
                break;
            case GL31:
                ogl = new OGL31();
                break;
        }
    }

    /**
     * The switch reads the settings value. A null value throws NullPointerException, and only a
     * version with no case reaches the IllegalArgumentException. The handle is returned whether or
     * not it compiled, so compile status must be read with glGetShaderiv and glGetShaderInfoLog.
     */
    public static int loadVertexShader(String code) {
        switch (Core.settingsController.engine.oglVersion) {
            case GL2:
            case GL3:
            case GL31: {
                // The shader type passed to glCreateShader differs from the
                // ones used in loadGeometryShader and loadFragmentShader.
                int shader = glCreateShader(GLES31.GL_VERTEX_SHADER);
                glShaderSource(shader, code);
                glCompileShader(shader);
                return shader;
            }
        }

        throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
    }

    /**
     * Only GL31 produces a shader. GL2 and GL3 throw RuntimeException before any GL call is made,
     * so no handle is created in those cases.
     */
    public static int loadGeometryShader(String code) {
        switch (Core.settingsController.engine.oglVersion) {
            case GL2: {
                throw new RuntimeException("Geometry shader is not supported on OGL2");
            }
            case GL3: {
                throw new RuntimeException("Geometry shader is not supported on OGL3");
            }
            case GL31: {
                // Creates the shader through GLES31 directly rather than through the shared ogl
                // instance, using the GL_GEOMETRY_SHADER constant defined in GLES32.
                int shader = GLES31.glCreateShader(GLES32.GL_GEOMETRY_SHADER);
                glShaderSource(shader, code);
                glCompileShader(shader);
                return shader;
            }
        }

        throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
    }

    /**
     * Same flow as loadVertexShader with a different shader type. The caller owns the
     * returned handle and must free it with glDeleteShader.
     */
    public static int loadFragmentShader(String code) {
        switch (Core.settingsController.engine.oglVersion) {
            case GL2:
            case GL3:
            case GL31: {
                int shader = glCreateShader(GLES31.GL_FRAGMENT_SHADER);
                glShaderSource(shader, code);
                glCompileShader(shader);
                return shader;
            }
        }

        throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
    }

    /**
     * Each wrapper from here on only dispatches through ogl, so it behaves as the implementation
     * that migrateToOGL last installed.
     */
    public static int glCreateShader(int type) {
        return ogl.glCreateShader(type);
    }

    public static void glShaderSource(int shader, String code) {
        ogl.glShaderSource(shader, code);
    }

    public static void glCompileShader(int shader) {
        ogl.glCompileShader(shader);
    }

    public static String glGetString(int string) {
        return ogl.glGetString(string);
    }

    public static void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) {
        ogl.glGetShaderPrecisionFormat(shadertype, precisiontype, range, precision);
    }

    public static void glUseProgram(int program) {
        ogl.glUseProgram(program);
    }

    public static int glGetUniformLocation(int program, String uniform) {
        return ogl.glGetUniformLocation(program, uniform);
    }

    public static int glGetAttribLocation(int program, String attrib) {
        return ogl.glGetAttribLocation(program, attrib);
    }

    public static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        ogl.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    /**
     * Reads 9 floats per matrix from value starting at offset. For example, count 1 with offset 9
     * uses value[9] through value[17].
     */
    public static void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
        ogl.glUniformMatrix3fv(location, count, transpose, value, offset);
    }

    public static void glDrawElements(int mode, int count, int type, int indices) {
        ogl.glDrawElements(mode, count, type, indices);
    }

    public static void glDrawElements(int mode, int count, int type, Buffer indices) {
        ogl.glDrawElements(mode, count, type, indices);
    }

    public static void glDrawBuffers(int n, int[] bufs, int offset) {
        ogl.glDrawBuffers(n, bufs, offset);
    }

    public static void glDrawBuffers(int n, IntBuffer bufs) {
        ogl.glDrawBuffers(n, bufs);
    }

    public static void glViewport(int x, int y, int width, int height) {
        ogl.glViewport(x, y, width, height);
    }

    public static void glUniform4f(int location, float a, float b, float c, float d) {
        ogl.glUniform4f(location, a, b, c, d);
    }

    public static void glUniform3f(int location,  float x, float y, float z) {
        ogl.glUniform3f(location, x, y, z);
    }

    /**
     * Unpacks vector.x and vector.y. A null vector throws NullPointerException before any GL call.
     */
    public static void glUniform2f(int location, Vector2 vector) {
        glUniform2f(location, vector.x, vector.y);
    }

    public static void glUniform2f(int location,  float x, float y) {
        ogl.glUniform2f(location, x, y);
    }

    public static void glUniform1f(int location, float x) {
        ogl.glUniform1f(location, x);
    }

    public static void glUniform1i(int location, int x) {
        ogl.glUniform1i(location, x);
    }

    /**
     * i is GL_TEXTURE0 plus the unit number, while a sampler uniform set with glUniform1i takes
     * the plain number. For unit 2, pass GL_TEXTURE0 + 2 here and 2 to glUniform1i.
     */
    public static void glActiveTexture(int i) {
        ogl.glActiveTexture(i);
    }

    /**
     * Binds id to target i on the unit chosen by the last glActiveTexture call; id 0 unbinds.
     */
    public static void glBindTexture(int i, int id) {
        ogl.glBindTexture(i, id);
    }

    public static void glBlendFunc(int a, int b) {
        ogl.glBlendFunc(a, b);
    }

    public static void glBlendEquationSeparate(int rgb, int alpha) {
        ogl.glBlendEquationSeparate(rgb, alpha);
    }

    public static void glTexParameteri(int a, int b, int c) {
        ogl.glTexParameteri(a, b, c);
    }

    public static void glClearColor(float r, float g, float b, float a) {
        ogl.glClearColor(r, g, b, a);
    }

    public static void glClear(int clearmask) {
        ogl.glClear(clearmask);
    }

    public static void glCullFace(int cullface) {
        ogl.glCullFace(cullface);
    }

    public static void glEnable(int i) {
        ogl.glEnable(i);
    }

    public static void glDisable(int i) {
        ogl.glDisable(i);
    }

    public static void glFlush() {
        ogl.glFlush();
    }

    public static void glFinish() {
        ogl.glFinish();
    }

    public static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
        ogl.glVertexAttribPointer(index, size, type, normalized, stride, offset);
    }

    public static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer pointer) {
        ogl.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
    }

    public static void glEnableVertexAttribArray(int index) {
        ogl.glEnableVertexAttribArray(index);
    }

    /**
     * Returns 0 on failure. The usual order is glAttachShader for each shader, then glLinkProgram,
     * then a GL_LINK_STATUS check with glGetProgramiv, then glUseProgram.
     */
    public static int glCreateProgram() {
        return ogl.glCreateProgram();
    }

    public static int glGetError() {
        return ogl.glGetError();
    }

    public static void glAttachShader(int program, int shader) {
        ogl.glAttachShader(program, shader);
    }

    public static void glDetachShader(int program, int shader) {
        ogl.glDetachShader(program, shader);
    }

    public static void glLinkProgram(int program) {
        ogl.glLinkProgram(program);
    }

    public static void glDeleteProgram(int program) {
        ogl.glDeleteProgram(program);
    }

    public static void glDeleteShader(int shader) {
        ogl.glDeleteShader(shader);
    }

    /**
     * Builds the mip levels from level 0 of the texture bound to target i, so level 0 must first
     * be uploaded with glTexImage2D.
     */
    public static void glGenerateMipmap(int i) {
        ogl.glGenerateMipmap(i);
    }

    public static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        ogl.glGetProgramiv(program, pname, params, offset);
    }

    public static void glGetShaderiv(int program, int pname, int[] params, int offset) {
        ogl.glGetShaderiv(program, pname, params, offset);
    }

    public static String glGetProgramInfoLog(int program) {
        return ogl.glGetProgramInfoLog(program);
    }

    public static String glGetShaderInfoLog(int shader) {
        return ogl.glGetShaderInfoLog(shader);
    }

    public static void glDisableVertexAttribArray(int id) {
        ogl.glDisableVertexAttribArray(id);
    }

    public static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        ogl.glReadPixels(x, y, width, height, format, type, pixels);
    }

    /**
     * Writes the result into params starting at index offset. Queries that return several values
     * need that many slots; GL_VIEWPORT, for example, returns four.
     */
    public static void glGetIntegerv(int pname, int[] params, int offset) {
        ogl.glGetIntegerv(pname, params, offset);
    }

    public static void glGenTextures(int n, int[] textures, int offset) {
        ogl.glGenTextures(n, textures, offset);
    }

    public static void glDeleteTextures(int n, int[] textures, int offset) {
        ogl.glDeleteTextures(n, textures, offset);
    }

    /**
     * A null pixels buffer allocates the level without uploading any data, as render-to-texture
     * targets need.
     */
    public static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        ogl.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    public static void glDepthFunc(int func) {
        ogl.glDepthFunc(func);
    }

    public static void glLineWidth(float width) {
        ogl.glLineWidth(width);
    }

    public static void glPolygonOffset(float f, float u) {
        ogl.glPolygonOffset(f, u);
    }

    public static void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) {
        ogl.glDeleteRenderbuffers(n, renderbuffers, offset);
    }

    public static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
        ogl.glDeleteFramebuffers(n, framebuffers, offset);
    }

    public static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        ogl.glGenFramebuffers(n, framebuffers, offset);
    }

    public static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        ogl.glGenRenderbuffers(n, renderbuffers, offset);
    }

    public static void glRenderbufferStorage(int target, int internalformat, int width, int height) {
        ogl.glRenderbufferStorage(target, internalformat, width, height);
    }

    public static void glBindRenderbuffer(int target, int renderbuffer) {
        ogl.glBindRenderbuffer(target, renderbuffer);
    }

    public static void glBindFramebuffer(int target, int framebuffer) {
        ogl.glBindFramebuffer(target, framebuffer);
    }

    public static void glClearDepthf(float f) {
        ogl.glClearDepthf(f);
    }

    public static void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
        ogl.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    public static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        ogl.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    public static void glDeleteBuffers(int n, int[] buffers, int offset) {
        ogl.glDeleteBuffers(n, buffers, offset);
    }

    /**
     * size is in bytes, so 100 floats need 400. A null data buffer reserves the storage without
     * filling it.
     */
    public static void glBufferData(int target, int size, Buffer data, int usage) {
        ogl.glBufferData(target, size, data, usage);
    }

    public static void glBindBuffer(int target, int buffer) {
        ogl.glBindBuffer(target, buffer);
    }

    /**
     * Writes n buffer names into buffers starting at index offset. Each name must be bound with
     * glBindBuffer before glBufferData fills it.
     */
    public static void glGenBuffers(int n, int[] buffers, int offset) {
        ogl.glGenBuffers(n, buffers, offset);
    }
}
