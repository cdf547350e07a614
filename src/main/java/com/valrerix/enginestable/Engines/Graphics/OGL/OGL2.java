/*
 * Implements the OGL calls by passing each argument straight to the static methods of
 * android.opengl.GLES20 and returning their results as they are, so bindings, errors and all GL
 * state live in the current context rather than in this class. Two kinds of call are routed
 * elsewhere: both glDrawBuffers overloads call GLES30, which relies on an ES 3.0 or later context
 * at run time, and the glBufferData overload taking (target, offset, size, data) calls
 * glBufferSubData. The class has no fields, so one instance works for every caller running on the
 * thread where the context is current.
 */
package com.valrerix.enginestable.Engines.Graphics.OGL;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Backend that forwards every call unchanged to android.opengl.GLES20, on the thread that owns the
 * GL context. It is the default backend of OGLES. glDrawBuffers, which ES 2.0 lacks, goes to
 * GLES30.
 */
public class OGL2 extends OGL {
    /**
     * Returns 0 when the shader object cannot be created, so callers test for 0 before passing the
     * name to glShaderSource.
     */
    @Override
    public int glCreateShader(int type) {
        return GLES20.glCreateShader(type);
    }

    @Override
    public void glShaderSource(int shader, String code) {
        // The new source replaces any source loaded before, and it only takes effect at the next
        // glCompileShader.
        GLES20.glShaderSource(shader, code);
    }

    @Override
    public void glCompileShader(int shader) {
        GLES20.glCompileShader(shader);
    }

    @Override
    public String glGetString(int name) {
        return GLES20.glGetString(name);
    }

    @Override
    public void glGetShaderPrecisionFormat(int shaderType, int precisionType, IntBuffer range, IntBuffer precision) {
        GLES20.glGetShaderPrecisionFormat(shaderType, precisionType, range, precision);
    }

    @Override
    public void glUseProgram(int program) {
        GLES20.glUseProgram(program);
    }

    /**
     * Returns -1 for a name that is not an active uniform, for example one the GLSL compiler
     * dropped as unused; the glUniform calls ignore location -1 without raising an error.
     */
    @Override
    public int glGetUniformLocation(int program, String location) {
        return GLES20.glGetUniformLocation(program, location);
    }

    @Override
    public int glGetAttribLocation(int program, String location) {
        return GLES20.glGetAttribLocation(program, location);
    }

    /**
     * Reads count matrices of 16 floats each from value, starting at index offset; ES 2.0 answers
     * transpose = true with GL_INVALID_VALUE.
     */
    @Override
    public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    @Override
    public void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix3fv(location, count, transpose, value, offset);
    }

    /**
     * In this overload indices is a byte offset into the buffer bound to GL_ELEMENT_ARRAY_BUFFER,
     * whereas the Buffer overload below reads the indices from client memory.
     */
    @Override
    public void glDrawElements(int mode, int count, int type, int indices) {
        GLES20.glDrawElements(mode, count, type, indices);
    }

    /**
     * This GLES30 entry point is reached from the ES 2.0 backend and relies on the context being
     * version 3.0 or later.
     */
    @Override
    public void glDrawBuffers(int n, int[] buffers, int offset) {
        GLES30.glDrawBuffers(n, buffers, offset);
    }

    @Override
    public void glDrawBuffers(int n, IntBuffer buffers) {
        GLES30.glDrawBuffers(n, buffers);
    }

    @Override
    public void glDrawElements(int mode, int count, int type, Buffer indices) {
        GLES20.glDrawElements(mode, count, type, indices);
    }

    @Override
    public void glViewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }

    @Override
    public void glUniform4f(int location, float a, float b, float c, float d) {
        GLES20.glUniform4f(location, a, b, c, d);
    }

    @Override
    public int glCreateProgram() {
        return GLES20.glCreateProgram();
    }

    /**
     * Each call returns and clears one error flag, so draining every pending error takes a loop
     * until GL_NO_ERROR comes back.
     */
    @Override
    public int glGetError() {
        return GLES20.glGetError();
    }

    @Override
    public void glAttachShader(int program, int shader) {
        GLES20.glAttachShader(program, shader);
    }

    @Override
    public void glDetachShader(int program, int shader) {
        GLES20.glDetachShader(program, shader);
    }

    @Override
    public void glLinkProgram(int program) {
        // Whether the link succeeded is read afterwards through glGetProgramiv with
        // GL_LINK_STATUS, and the reason through glGetProgramInfoLog.
        GLES20.glLinkProgram(program);
    }

    @Override
    public void glDeleteProgram(int program) {
        GLES20.glDeleteProgram(program);
    }

    /**
     * While the shader is still attached to a program, GL defers its deletion until it is
     * detached.
     */
    @Override
    public void glDeleteShader(int shader) {
        GLES20.glDeleteShader(shader);
    }

    @Override
    public void glGetProgramiv(int program, int pname, int[] params, int offset) {
        GLES20.glGetProgramiv(program, pname, params, offset);
    }

    @Override
    public void glGetShaderiv(int program, int pname, int[] params, int offset) {
        // Queries a shader object, such as GL_COMPILE_STATUS, and writes the answer into params at
        // index offset.
        GLES20.glGetShaderiv(program, pname, params, offset);
    }

    @Override
    public String glGetProgramInfoLog(int program) {
        return GLES20.glGetProgramInfoLog(program);
    }

    @Override
    public String glGetShaderInfoLog(int shader) {
        return GLES20.glGetShaderInfoLog(shader);
    }

    @Override
    public void glUniform3f(int location, float a, float b, float c) {
        GLES20.glUniform3f(location, a, b, c);
    }

    @Override
    public void glUniform2f(int location, float a, float b) {
        GLES20.glUniform2f(location, a, b);
    }

    @Override
    public void glUniform1f(int location, float a) {
        GLES20.glUniform1f(location, a);
    }

    @Override
    public void glUniform1i(int location, int a) {
        GLES20.glUniform1i(location, a);
    }

    /**
     * Takes a unit enum such as GL_TEXTURE0 + n, not the bare index n that glUniform1i gives a
     * sampler uniform.
     */
    @Override
    public void glActiveTexture(int i) {
        GLES20.glActiveTexture(i);
    }

    @Override
    public void glBindTexture(int i, int id) {
        GLES20.glBindTexture(i, id);
    }

    @Override
    public void glBlendFunc(int a, int b) {
        GLES20.glBlendFunc(a, b);
    }

    @Override
    public void glBlendEquationSeparate(int rgb, int alpha) {
        GLES20.glBlendEquationSeparate(rgb, alpha);
    }

    @Override
    public void glTexParameteri(int a, int b, int c) {
        GLES20.glTexParameteri(a, b, c);
    }

    @Override
    public void glClearColor(float r, float g, float b, float a) {
        GLES20.glClearColor(r, g, b, a);
    }

    @Override
    public void glClear(int bitmask) {
        GLES20.glClear(bitmask);
    }

    @Override
    public void glCullFace(int input) {
        GLES20.glCullFace(input);
    }

    @Override
    public void glEnable(int i) {
        GLES20.glEnable(i);
    }

    @Override
    public void glDisable(int i) {
        GLES20.glDisable(i);
    }

    /**
     * Under ES 2.0 rules this fails for textures whose width or height is not a power of two.
     */
    @Override
    public void glGenerateMipmap(int i) {
        GLES20.glGenerateMipmap(i);
    }

    @Override
    public void glFlush() {
        GLES20.glFlush();
    }

    @Override
    public void glFinish() {
        GLES20.glFinish();
    }

    /**
     * Here offset is a byte offset into the buffer bound to GL_ARRAY_BUFFER; the Buffer overload
     * below points into client memory, which GL reads at draw time.
     */
    @Override
    public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
    }

    @Override
    public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer pointer) {
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
    }

    @Override
    public void glEnableVertexAttribArray(int id) {
        GLES20.glEnableVertexAttribArray(id);
    }

    @Override
    public void glDisableVertexAttribArray(int id) {
        GLES20.glDisableVertexAttribArray(id);
    }

    /**
     * Rows come back starting at the bottom of the framebuffer; with GL_RGBA and GL_UNSIGNED_BYTE
     * the buffer needs width * height * 4 bytes, e.g. 4 * 2 pixels need 32.
     */
    @Override
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        GLES20.glReadPixels(x, y, width, height, format, type, pixels);
    }

    @Override
    public void glGetIntegerv(int pname, int[] params, int offset) {
        GLES20.glGetIntegerv(pname, params, offset);
    }

    @Override
    public void glGenTextures(int n, int[] textures, int offset) {
        GLES20.glGenTextures(n, textures, offset);
    }

    @Override
    public void glDeleteTextures(int n, int[] textures, int offset) {
        GLES20.glDeleteTextures(n, textures, offset);
    }

    @Override
    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        // With null pixels GL allocates storage of the given size without filling it.
        GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    @Override
    public void glDepthFunc(int func) {
        GLES20.glDepthFunc(func);
    }

    /**
     * The supported width range is implementation dependent and may contain only 1.0; other widths
     * are clamped to it.
     */
    @Override
    public void glLineWidth(float width) {
        GLES20.glLineWidth(width);
    }

    @Override
    public void glPolygonOffset(float f, float u) {
        GLES20.glPolygonOffset(f, u);
    }

    @Override
    public void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) {
        GLES20.glDeleteRenderbuffers(n, renderbuffers, offset);
    }

    @Override
    public void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
        GLES20.glDeleteFramebuffers(n, framebuffers, offset);
    }

    @Override
    public void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        GLES20.glGenFramebuffers(n, framebuffers, offset);
    }

    @Override
    public void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        GLES20.glGenRenderbuffers(n, renderbuffers, offset);
    }

    @Override
    public void glRenderbufferStorage(int target, int internalformat, int width, int height) {
        GLES20.glRenderbufferStorage(target, internalformat, width, height);
    }

    @Override
    public void glBindRenderbuffer(int target, int renderbuffer) {
        GLES20.glBindRenderbuffer(target, renderbuffer);
    }

    /**
     * Binding framebuffer 0 returns drawing to the default window surface.
     */
    @Override
    public void glBindFramebuffer(int target, int framebuffer) {
        GLES20.glBindFramebuffer(target, framebuffer);
    }

    @Override
    public void glClearDepthf(float f) {
        // The value is clamped to the range 0 to 1.
        GLES20.glClearDepthf(f);
    }

    @Override
    public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
        GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    @Override
    public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        // ES 2.0 accepts only level 0 here.
        GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    @Override
    public void glDeleteBuffers(int n, int[] buffers, int offset) {
        GLES20.glDeleteBuffers(n, buffers, offset);
    }

    /**
     * size is in bytes; this allocates a new store for the bound buffer and discards its old
     * content.
     */
    @Override
    public void glBufferData(int target, int size, Buffer data, int usage) {
        GLES20.glBufferData(target, size, data, usage);
    }

    /**
     * This overload writes size bytes at offset into the store already allocated by an earlier
     * glBufferData and never resizes it, so offset + size must not exceed that allocation.
     */
    @Override
    public void glBufferData(int target, int offset, int size, Buffer data) {
        GLES20.glBufferSubData(target, offset, size, data);
    }

    @Override
    public void glBindBuffer(int target, int buffer) {
        GLES20.glBindBuffer(target, buffer);
    }

    @Override
    public void glGenBuffers(int n, int[] buffers, int offset) {
        GLES20.glGenBuffers(n, buffers, offset);
    }
}
