/*
 * Implements OGL for OpenGL ES 3.1 by passing each overridden method's arguments unchanged, and in
 * the same order, to the same-named static method of android.opengl.GLES31. The one exception is
 * the glBufferData overload that ends in a Buffer, which calls glBufferSubData instead. The class
 * has no fields, so all state lives in the GL context, and each call must run on a thread where an
 * EGL context is current.
 */
package com.valrerix.enginestable.Engines.Graphics.OGL;

import android.opengl.GLES31;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class OGL31 extends OGL {
    /**
     * Returns the new shader name, or 0 when the driver cannot create one. Source is then attached
     * with glShaderSource and compiled with glCompileShader, in that order.
     */
    @Override
    public int glCreateShader(int type) {
        return GLES31.glCreateShader(type);
    }

    @Override
    public void glShaderSource(int shader, String code) {
        GLES31.glShaderSource(shader, code);
    }

    /**
     * The compile result is not returned here; it is read back with glGetShaderiv using
     * GL_COMPILE_STATUS, and the message with glGetShaderInfoLog.
     */
    @Override
    public void glCompileShader(int shader) {
        GLES31.glCompileShader(shader);
    }

    @Override
    public String glGetString(int name) {
        return GLES31.glGetString(name);
    }

    @Override
    public void glGetShaderPrecisionFormat(int shaderType, int precisionType, IntBuffer range, IntBuffer precision) {
        GLES31.glGetShaderPrecisionFormat(shaderType, precisionType, range, precision);
    }

    @Override
    public void glUseProgram(int program) {
        GLES31.glUseProgram(program);
    }

    /**
     * Returns -1 when the name is not an active uniform of the linked program. Uniform setters
     * given -1 do nothing, so a misspelled or optimised-out name fails silently.
     */
    @Override
    public int glGetUniformLocation(int program, String location) {
        return GLES31.glGetUniformLocation(program, location);
    }

    @Override
    public int glGetAttribLocation(int program, String location) {
        return GLES31.glGetAttribLocation(program, location);
    }

    @Override
    public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES31.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    @Override
    public void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES31.glUniformMatrix3fv(location, count, transpose, value, offset);
    }

    /**
     * This int overload treats indices as a byte offset into the bound GL_ELEMENT_ARRAY_BUFFER.
     * With GL_UNSIGNED_INT indices, skipping the first 6 indices means passing 6 * 4 = 24.
     */
    @Override
    public void glDrawElements(int mode, int count, int type, int indices) {
        GLES31.glDrawElements(mode, count, type, indices);
    }

    @Override
    public void glDrawBuffers(int n, int[] buffers, int offset) {
        GLES31.glDrawBuffers(n, buffers, offset);
    }

    @Override
    public void glDrawBuffers(int n, IntBuffer buffers) {
        GLES31.glDrawBuffers(n, buffers);
    }

    @Override
    public void glDrawElements(int mode, int count, int type, Buffer indices) {
        GLES31.glDrawElements(mode, count, type, indices);
    }

    /**
     * Maps normalised device coordinates to window pixels as xw = x + (xn + 1) * width / 2. With x
     * 0 and width 800, xn 0 lands at pixel 400.
     */
    @Override
    public void glViewport(int x, int y, int width, int height) {
        GLES31.glViewport(x, y, width, height);
    }

    @Override
    public void glUniform4f(int location, float a, float b, float c, float d) {
        GLES31.glUniform4f(location, a, b, c, d);
    }

    @Override
    public int glCreateProgram() {
        return GLES31.glCreateProgram();
    }

    /**
     * Returns one recorded error flag and clears it, so calling it repeatedly until GL_NO_ERROR
     * drains all pending errors.
     */
    @Override
    public int glGetError() {
        return GLES31.glGetError();
    }

    @Override
    public void glAttachShader(int program, int shader) {
        GLES31.glAttachShader(program, shader);
    }

    @Override
    public void glDetachShader(int program, int shader) {
        GLES31.glDetachShader(program, shader);
    }

    @Override
    public void glLinkProgram(int program) {
        GLES31.glLinkProgram(program);
    }

    @Override
    public void glDeleteProgram(int program) {
        GLES31.glDeleteProgram(program);
    }

    /**
     * A shader that is still attached to a program is only flagged for deletion here; it is freed
     * once it is detached.
     */
    @Override
    public void glDeleteShader(int shader) {
        GLES31.glDeleteShader(shader);
    }

    @Override
    public void glGetProgramiv(int program, int pname, int[] params, int offset) {
        GLES31.glGetProgramiv(program, pname, params, offset);
    }

    @Override
    public void glGetShaderiv(int program, int pname, int[] params, int offset) {
        GLES31.glGetShaderiv(program, pname, params, offset);
    }

    @Override
    public String glGetProgramInfoLog(int program) {
        return GLES31.glGetProgramInfoLog(program);
    }

    @Override
    public String glGetShaderInfoLog(int shader) {
        return GLES31.glGetShaderInfoLog(shader);
    }

    @Override
    public void glUniform3f(int location, float a, float b, float c) {
        GLES31.glUniform3f(location, a, b, c);
    }

    @Override
    public void glUniform2f(int location, float a, float b) {
        GLES31.glUniform2f(location, a, b);
    }

    @Override
    public void glUniform1f(int location, float a) {
        GLES31.glUniform1f(location, a);
    }

    @Override
    public void glUniform1i(int location, int a) {
        GLES31.glUniform1i(location, a);
    }

    @Override
    public void glActiveTexture(int i) {
        GLES31.glActiveTexture(i);
    }

    @Override
    public void glBindTexture(int i, int id) {
        GLES31.glBindTexture(i, id);
    }

    /**
     * a is the source factor and b the destination factor. With GL_SRC_ALPHA,
     * GL_ONE_MINUS_SRC_ALPHA and a source alpha of 0.25, the result is 0.25 of the source colour
     * plus 0.75 of the destination colour.
     */
    @Override
    public void glBlendFunc(int a, int b) {
        GLES31.glBlendFunc(a, b);
    }

    @Override
    public void glBlendEquationSeparate(int rgb, int alpha) {
        GLES31.glBlendEquationSeparate(rgb, alpha);
    }

    @Override
    public void glTexParameteri(int a, int b, int c) {
        GLES31.glTexParameteri(a, b, c);
    }

    @Override
    public void glClearColor(float r, float g, float b, float a) {
        GLES31.glClearColor(r, g, b, a);
    }

    @Override
    public void glClear(int bitmask) {
        GLES31.glClear(bitmask);
    }

    @Override
    public void glCullFace(int input) {
        GLES31.glCullFace(input);
    }

    @Override
    public void glEnable(int i) {
        GLES31.glEnable(i);
    }

    @Override
    public void glDisable(int i) {
        GLES31.glDisable(i);
    }

    @Override
    public void glGenerateMipmap(int i) {
        GLES31.glGenerateMipmap(i);
    }

    @Override
    public void glFlush() {
        GLES31.glFlush();
    }

    @Override
    public void glFinish() {
        GLES31.glFinish();
    }

    /**
     * Here offset is a byte offset into the bound GL_ARRAY_BUFFER. For interleaved data with a
     * 3-float position and a 2-float texture coordinate, the stride is 20 and the texture
     * coordinate offset is 12.
     */
    @Override
    public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
        GLES31.glVertexAttribPointer(index, size, type, normalized, stride, offset);
    }

    @Override
    public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer pointer) {
        GLES31.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
    }

    @Override
    public void glEnableVertexAttribArray(int id) {
        GLES31.glEnableVertexAttribArray(id);
    }

    @Override
    public void glDisableVertexAttribArray(int id) {
        GLES31.glDisableVertexAttribArray(id);
    }

    /**
     * pixels needs room for width * height * bytes per pixel. For example, a 4 by 4 read with
     * GL_RGBA and GL_UNSIGNED_BYTE needs 4 * 4 * 4 = 64 bytes. It reads from the framebuffer that
     * is currently bound.
     */
    @Override
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        GLES31.glReadPixels(x, y, width, height, format, type, pixels);
    }

    @Override
    public void glGetIntegerv(int pname, int[] params, int offset) {
        GLES31.glGetIntegerv(pname, params, offset);
    }

    /**
     * Writes n new names into textures starting at index offset, so the array needs at least
     * offset + n slots.
     */
    @Override
    public void glGenTextures(int n, int[] textures, int offset) {
        GLES31.glGenTextures(n, textures, offset);
    }

    @Override
    public void glDeleteTextures(int n, int[] textures, int offset) {
        GLES31.glDeleteTextures(n, textures, offset);
    }

    @Override
    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        GLES31.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    @Override
    public void glDepthFunc(int func) {
        GLES31.glDepthFunc(func);
    }

    @Override
    public void glLineWidth(float width) {
        GLES31.glLineWidth(width);
    }

    @Override
    public void glPolygonOffset(float f, float u) {
        GLES31.glPolygonOffset(f, u);
    }

    @Override
    public void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) {
        GLES31.glDeleteRenderbuffers(n, renderbuffers, offset);
    }

    @Override
    public void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
        GLES31.glDeleteFramebuffers(n, framebuffers, offset);
    }

    @Override
    public void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        GLES31.glGenFramebuffers(n, framebuffers, offset);
    }

    @Override
    public void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        GLES31.glGenRenderbuffers(n, renderbuffers, offset);
    }

    @Override
    public void glRenderbufferStorage(int target, int internalformat, int width, int height) {
        GLES31.glRenderbufferStorage(target, internalformat, width, height);
    }

    @Override
    public void glBindRenderbuffer(int target, int renderbuffer) {
        GLES31.glBindRenderbuffer(target, renderbuffer);
    }

    @Override
    public void glBindFramebuffer(int target, int framebuffer) {
        GLES31.glBindFramebuffer(target, framebuffer);
    }

    /**
     * The value is clamped to the range 0 to 1.
     */
    @Override
    public void glClearDepthf(float f) {
        GLES31.glClearDepthf(f);
    }

    @Override
    public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
        GLES31.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    @Override
    public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        GLES31.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    @Override
    public void glDeleteBuffers(int n, int[] buffers, int offset) {
        GLES31.glDeleteBuffers(n, buffers, offset);
    }

    @Override
    public void glBufferData(int target, int size, Buffer data, int usage) {
        GLES31.glBufferData(target, size, data, usage);
    }

    /**
     * Overloads are told apart by argument types: an int third argument and a Buffer last select
     * this one. It writes size bytes of data into the bound buffer starting at byte offset,
     * without reallocating. offset + size must therefore stay within the size given to the other
     * glBufferData overload.
     */
    @Override
    public void glBufferData(int target, int offset, int size, Buffer data) {
        GLES31.glBufferSubData(target, offset, size, data);
    }

    @Override
    public void glBindBuffer(int target, int buffer) {
        GLES31.glBindBuffer(target, buffer);
    }

    @Override
    public void glGenBuffers(int n, int[] buffers, int offset) {
        GLES31.glGenBuffers(n, buffers, offset);
    }
}
