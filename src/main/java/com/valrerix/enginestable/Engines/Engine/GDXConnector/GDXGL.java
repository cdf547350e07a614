/*
 * Implements libGDX's GL20 by forwarding each call to the matching static android.opengl.GLES20
 * method. Every call therefore acts on whichever EGL context is current on the calling thread, and
 * must come from the thread that holds the engine's context. The class has no fields, so instances
 * are interchangeable. Where libGDX asks for a single object name (glGenTexture, glDeleteBuffer
 * and the like), the call goes through a one-element int array at offset 0. Two getters narrow a
 * generic Buffer to IntBuffer, and glGetVertexAttribPointerv throws because GLES20 has no
 * counterpart.
 */
package com.valrerix.enginestable.Engines.Engine.GDXConnector;

import android.opengl.GLES20;

import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * libGDX's GL20 over Android's GLES20, so libGDX code (the GUI text SpriteBatch) draws in the
 * engine's GL context. The single-name helpers (glGenTexture, glDeleteBuffer, ...) wrap the array
 * calls.
 */
public class GDXGL implements GL20 {

    /**
     * The argument is GL_TEXTURE0 plus the unit index, not the plain index; e.g. GL_TEXTURE0 + 2
     * selects unit 2 for the glBindTexture and glTexParameter calls that follow.
     */
    @Override
    public void glActiveTexture(int texture) {
        GLES20.glActiveTexture(texture);
    }

    /**
     * The binding belongs to the unit chosen by the last glActiveTexture, and binding name 0
     * unbinds the target on that unit.
     */
    @Override
    public void glBindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
    }

    /**
     * Only affects drawing while GL_BLEND is enabled through glEnable. The two factors apply to
     * color and alpha alike, unlike glBlendFuncSeparate.
     */
    @Override
    public void glBlendFunc(int sfactor, int dfactor) {
        GLES20.glBlendFunc(sfactor, dfactor);
    }

    /**
     * The mask ORs buffer bits, e.g. GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT. Each buffer is
     * filled with the value last set by glClearColor, glClearDepthf or glClearStencil.
     */
    @Override
    public void glClear(int mask) {
        GLES20.glClear(mask);
    }

    @Override
    public void glClearColor(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
    }

    /**
     * GL clamps the stored depth to the range 0 to 1.
     */
    @Override
    public void glClearDepthf(float depth) {
        GLES20.glClearDepthf(depth);
    }

    @Override
    public void glClearStencil(int s) {
        GLES20.glClearStencil(s);
    }

    /**
     * Also limits what glClear writes, so a masked-off channel keeps its old value even through a
     * clear.
     */
    @Override
    public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        GLES20.glColorMask(red, green, blue, alpha);
    }

    /**
     * imageSize is the byte count of the compressed data and must match what the format needs for
     * width and height, or GL records GL_INVALID_VALUE.
     */
    @Override
    public void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) {
        GLES20.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, data);
    }

    @Override
    public void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int imageSize, Buffer data) {
        GLES20.glCompressedTexSubImage2D(target, level, xoffset, yoffset, width, height, format, imageSize, data);
    }

    /**
     * Copies from the framebuffer that is currently bound, so the result depends on the last
     * glBindFramebuffer.
     */
    @Override
    public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y, int width, int height, int border) {
        GLES20.glCopyTexImage2D(target, level, internalformat, x, y, width, height, border);
    }

    @Override
    public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) {
        GLES20.glCopyTexSubImage2D(target, level, xoffset, yoffset, x, y, width, height);
    }

    @Override
    public void glCullFace(int mode) {
        GLES20.glCullFace(mode);
    }

    /**
     * The IntBuffer is passed on unchanged, so names are read from its current position; n should
     * not exceed its remaining count.
     */
    @Override
    public void glDeleteTextures(int n, IntBuffer textures) {
        GLES20.glDeleteTextures(n, textures);
    }

    /**
     * Wraps the single name in a new one-element array with offset 0, so n = 1 reads exactly that
     * name. GL ignores name 0 and names that refer to no texture.
     */
    @Override
    public void glDeleteTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    @Override
    public void glDepthFunc(int func) {
        GLES20.glDepthFunc(func);
    }

    /**
     * Like glColorMask, this also gates glClear: with the flag false, a GL_DEPTH_BUFFER_BIT clear
     * leaves depth untouched.
     */
    @Override
    public void glDepthMask(boolean flag) {
        GLES20.glDepthMask(flag);
    }

    @Override
    public void glDepthRangef(float zNear, float zFar) {
        GLES20.glDepthRangef(zNear, zFar);
    }

    @Override
    public void glDisable(int cap) {
        GLES20.glDisable(cap);
    }

    /**
     * Draws count vertices, starting at index first, from the enabled attribute arrays; e.g. first
     * 0 and count 6 with GL_TRIANGLES draws two triangles.
     */
    @Override
    public void glDrawArrays(int mode, int first, int count) {
        GLES20.glDrawArrays(mode, first, count);
    }

    /**
     * Reads count indices of the given type from client memory in indices. The overload taking an
     * int offset reads them from the bound element array buffer instead.
     */
    @Override
    public void glDrawElements(int mode, int count, int type, Buffer indices) {
        GLES20.glDrawElements(mode, count, type, indices);
    }

    @Override
    public void glEnable(int cap) {
        GLES20.glEnable(cap);
    }

    /**
     * Blocks until all earlier commands are complete, whereas glFlush only submits them without
     * waiting.
     */
    @Override
    public void glFinish() {
        GLES20.glFinish();
    }

    @Override
    public void glFlush() {
        GLES20.glFlush();
    }

    @Override
    public void glFrontFace(int mode) {
        GLES20.glFrontFace(mode);
    }

    @Override
    public void glGenTextures(int n, IntBuffer textures) {
        GLES20.glGenTextures(n, textures);
    }

    /**
     * GLES20 writes the new name into slot 0 of an array local to this call, and that slot is
     * returned.
     */
    @Override
    public int glGenTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        return ids[0];
    }

    /**
     * Returns one recorded error flag and clears it. GL_NO_ERROR means none is pending, so callers
     * that want every flag loop until they see it.
     */
    @Override
    public int glGetError() {
        return GLES20.glGetError();
    }

    /**
     * The buffer needs room, from its position, for every value pname yields; e.g. GL_VIEWPORT
     * yields four ints.
     */
    @Override
    public void glGetIntegerv(int pname, IntBuffer params) {
        GLES20.glGetIntegerv(pname, params);
    }

    @Override
    public String glGetString(int name) {
        return GLES20.glGetString(name);
    }

    @Override
    public void glHint(int target, int mode) {
        GLES20.glHint(target, mode);
    }

    @Override
    public void glLineWidth(float width) {
        GLES20.glLineWidth(width);
    }

    @Override
    public void glPixelStorei(int pname, int param) {
        GLES20.glPixelStorei(pname, param);
    }

    @Override
    public void glPolygonOffset(float factor, float units) {
        GLES20.glPolygonOffset(factor, units);
    }

    /**
     * Writes width × height pixels into the buffer from its position; e.g. GL_RGBA with
     * GL_UNSIGNED_BYTE over a 100 × 50 region needs 20000 bytes.
     */
    @Override
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        GLES20.glReadPixels(x, y, width, height, format, type, pixels);
    }

    /**
     * The rectangle only clips while GL_SCISSOR_TEST is enabled; x and y are its lower-left corner
     * in window pixels.
     */
    @Override
    public void glScissor(int x, int y, int width, int height) {
        GLES20.glScissor(x, y, width, height);
    }

    /**
     * Sets the stencil test for front and back faces together; glStencilFuncSeparate sets one face
     * at a time.
     */
    @Override
    public void glStencilFunc(int func, int ref, int mask) {
        GLES20.glStencilFunc(func, ref, mask);
    }

    @Override
    public void glStencilMask(int mask) {
        GLES20.glStencilMask(mask);
    }

    @Override
    public void glStencilOp(int fail, int zfail, int zpass) {
        GLES20.glStencilOp(fail, zfail, zpass);
    }

    /**
     * A null pixels buffer allocates storage without filling it, which suits textures that later
     * serve as framebuffer attachments.
     */
    @Override
    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    @Override
    public void glTexParameterf(int target, int pname, float param) {
        GLES20.glTexParameterf(target, pname, param);
    }

    @Override
    public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, Buffer pixels) {
        GLES20.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, pixels);
    }

    /**
     * Maps drawing output to this window rectangle; e.g. after binding a 512 × 512 framebuffer,
     * glViewport(0, 0, 512, 512) makes drawing cover all of it.
     */
    @Override
    public void glViewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }

    @Override
    public void glAttachShader(int program, int shader) {
        GLES20.glAttachShader(program, shader);
    }

    /**
     * Only takes effect at the program's next glLinkProgram, so it has to be called before
     * linking.
     */
    @Override
    public void glBindAttribLocation(int program, int index, String name) {
        GLES20.glBindAttribLocation(program, index, name);
    }

    @Override
    public void glBindBuffer(int target, int buffer) {
        GLES20.glBindBuffer(target, buffer);
    }

    /**
     * Framebuffer 0 is the default surface, so binding 0 sends drawing back to the screen.
     */
    @Override
    public void glBindFramebuffer(int target, int framebuffer) {
        GLES20.glBindFramebuffer(target, framebuffer);
    }

    @Override
    public void glBindRenderbuffer(int target, int renderbuffer) {
        GLES20.glBindRenderbuffer(target, renderbuffer);
    }

    @Override
    public void glBlendColor(float red, float green, float blue, float alpha) {
        GLES20.glBlendColor(red, green, blue, alpha);
    }

    @Override
    public void glBlendEquation(int mode) {
        GLES20.glBlendEquation(mode);
    }

    @Override
    public void glBlendEquationSeparate(int modeRGB, int modeAlpha) {
        GLES20.glBlendEquationSeparate(modeRGB, modeAlpha);
    }

    @Override
    public void glBlendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
        GLES20.glBlendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
    }

    /**
     * size is in bytes, not elements: 100 floats need 400. This replaces the whole store of the
     * buffer bound to target, while glBufferSubData updates a range inside the existing store and
     * must stay within its size.
     */
    @Override
    public void glBufferData(int target, int size, Buffer data, int usage) {
        GLES20.glBufferData(target, size, data, usage);
    }

    @Override
    public void glBufferSubData(int target, int offset, int size, Buffer data) {
        GLES20.glBufferSubData(target, offset, size, data);
    }

    /**
     * Returns GL_FRAMEBUFFER_COMPLETE only when the bound framebuffer's attachments allow drawing;
     * any other value names why they do not.
     */
    @Override
    public int glCheckFramebufferStatus(int target) {
        return GLES20.glCheckFramebufferStatus(target);
    }

    @Override
    public void glCompileShader(int shader) {
        GLES20.glCompileShader(shader);
    }

    @Override
    public int glCreateProgram() {
        return GLES20.glCreateProgram();
    }

    @Override
    public int glCreateShader(int type) {
        return GLES20.glCreateShader(type);
    }

    /**
     * Uses the same one-element wrapping as glDeleteTexture. If the deleted buffer is bound, GL
     * resets that binding to 0.
     */
    @Override
    public void glDeleteBuffer(int buffer) {
        GLES20.glDeleteBuffers(1, new int[]{buffer}, 0);
    }

    @Override
    public void glDeleteBuffers(int n, IntBuffer buffers) {
        GLES20.glDeleteBuffers(n, buffers);
    }

    /**
     * If the deleted framebuffer is bound, GL falls back to framebuffer 0.
     */
    @Override
    public void glDeleteFramebuffer(int framebuffer) {
        GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
    }

    @Override
    public void glDeleteFramebuffers(int n, IntBuffer framebuffers) {
        GLES20.glDeleteFramebuffers(n, framebuffers);
    }

    /**
     * A program that is still current through glUseProgram is only flagged, and is freed once it
     * stops being current.
     */
    @Override
    public void glDeleteProgram(int program) {
        GLES20.glDeleteProgram(program);
    }

    @Override
    public void glDeleteRenderbuffer(int renderbuffer) {
        GLES20.glDeleteRenderbuffers(1, new int[]{renderbuffer}, 0);
    }

    @Override
    public void glDeleteRenderbuffers(int n, IntBuffer renderbuffers) {
        GLES20.glDeleteRenderbuffers(n, renderbuffers);
    }

    /**
     * A shader that is still attached to a program is only flagged for deletion until it is
     * detached.
     */
    @Override
    public void glDeleteShader(int shader) {
        GLES20.glDeleteShader(shader);
    }

    @Override
    public void glDetachShader(int program, int shader) {
        GLES20.glDetachShader(program, shader);
    }

    @Override
    public void glDisableVertexAttribArray(int index) {
        GLES20.glDisableVertexAttribArray(index);
    }

    /**
     * Here offset is a byte offset into the element array buffer, which must be bound; e.g. with
     * GL_UNSIGNED_SHORT indices, skipping the first 6 indices means offset 12.
     */
    @Override
    public void glDrawElements(int mode, int count, int type, int offset) {
        GLES20.glDrawElements(mode, count, type, offset);
    }

    @Override
    public void glEnableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }

    @Override
    public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
        GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    /**
     * level must be 0 in OpenGL ES 2.0.
     */
    @Override
    public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    /**
     * Returns the name that GL writes into a new one-element array. The buffer object itself only
     * comes into being at its first glBindBuffer.
     */
    @Override
    public int glGenBuffer() {
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        return ids[0];
    }

    @Override
    public void glGenBuffers(int n, IntBuffer buffers) {
        GLES20.glGenBuffers(n, buffers);
    }

    @Override
    public void glGenerateMipmap(int target) {
        GLES20.glGenerateMipmap(target);
    }

    /**
     * A generated name becomes a framebuffer object at its first glBindFramebuffer; until then,
     * glIsFramebuffer reports false for it.
     */
    @Override
    public int glGenFramebuffer() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        return ids[0];
    }

    @Override
    public void glGenFramebuffers(int n, IntBuffer framebuffers) {
        GLES20.glGenFramebuffers(n, framebuffers);
    }

    @Override
    public int glGenRenderbuffer() {
        int[] ids = new int[1];
        GLES20.glGenRenderbuffers(1, ids, 0);
        return ids[0];
    }

    @Override
    public void glGenRenderbuffers(int n, IntBuffer renderbuffers) {
        GLES20.glGenRenderbuffers(n, renderbuffers);
    }

    /**
     * Returns the attribute's name and writes its array size and GL type into the two buffers.
     * index runs from 0 to GL_ACTIVE_ATTRIBUTES minus one, as read through glGetProgramiv.
     */
    @Override
    public String glGetActiveAttrib(int program, int index, IntBuffer size, IntBuffer type) {
        return GLES20.glGetActiveAttrib(program, index, size, type);
    }

    @Override
    public String glGetActiveUniform(int program, int index, IntBuffer size, IntBuffer type) {
        return GLES20.glGetActiveUniform(program, index, size, type);
    }

    /**
     * count arrives as a plain Buffer and is cast to IntBuffer, so callers must pass an IntBuffer
     * or get a ClassCastException. GL writes at most maxcount names into shaders.
     */
    @Override
    public void glGetAttachedShaders(int program, int maxcount, Buffer count, IntBuffer shaders) {
        GLES20.glGetAttachedShaders(program, maxcount, (IntBuffer) count, shaders);
    }

    @Override
    public int glGetAttribLocation(int program, String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    /**
     * GLES20 takes booleans here as ints, one per value, written from the buffer's position; any
     * argument that is not an IntBuffer fails the cast.
     */
    @Override
    public void glGetBooleanv(int pname, Buffer params) {
        GLES20.glGetBooleanv(pname, (IntBuffer) params);
    }

    @Override
    public void glGetBufferParameteriv(int target, int pname, IntBuffer params) {
        GLES20.glGetBufferParameteriv(target, pname, params);
    }

    @Override
    public void glGetFloatv(int pname, FloatBuffer params) {
        GLES20.glGetFloatv(pname, params);
    }

    @Override
    public void glGetFramebufferAttachmentParameteriv(int target, int attachment, int pname, IntBuffer params) {
        GLES20.glGetFramebufferAttachmentParameteriv(target, attachment, pname, params);
    }

    @Override
    public void glGetProgramiv(int program, int pname, IntBuffer params) {
        GLES20.glGetProgramiv(program, pname, params);
    }

    /**
     * Holds the link or validation messages. Check GL_LINK_STATUS through glGetProgramiv to judge
     * success, since the log may hold warnings even after a good link.
     */
    @Override
    public String glGetProgramInfoLog(int program) {
        return GLES20.glGetProgramInfoLog(program);
    }

    @Override
    public void glGetRenderbufferParameteriv(int target, int pname, IntBuffer params) {
        GLES20.glGetRenderbufferParameteriv(target, pname, params);
    }

    @Override
    public void glGetShaderiv(int shader, int pname, IntBuffer params) {
        GLES20.glGetShaderiv(shader, pname, params);
    }

    /**
     * Check GL_COMPILE_STATUS through glGetShaderiv for the outcome; this string only carries the
     * compiler's messages.
     */
    @Override
    public String glGetShaderInfoLog(int shader) {
        return GLES20.glGetShaderInfoLog(shader);
    }

    @Override
    public void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) {
        GLES20.glGetShaderPrecisionFormat(shadertype, precisiontype, range, precision);
    }

    @Override
    public void glGetTexParameterfv(int target, int pname, FloatBuffer params) {
        GLES20.glGetTexParameterfv(target, pname, params);
    }

    @Override
    public void glGetTexParameteriv(int target, int pname, IntBuffer params) {
        GLES20.glGetTexParameteriv(target, pname, params);
    }

    @Override
    public void glGetUniformfv(int program, int location, FloatBuffer params) {
        GLES20.glGetUniformfv(program, location, params);
    }

    @Override
    public void glGetUniformiv(int program, int location, IntBuffer params) {
        GLES20.glGetUniformiv(program, location, params);
    }

    /**
     * Returns -1 when name is not an active uniform, which includes uniforms the compiler dropped
     * as unused. GL ignores glUniform calls made with location -1.
     */
    @Override
    public int glGetUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    @Override
    public void glGetVertexAttribfv(int index, int pname, FloatBuffer params) {
        GLES20.glGetVertexAttribfv(index, pname, params);
    }

    @Override
    public void glGetVertexAttribiv(int index, int pname, IntBuffer params) {
        GLES20.glGetVertexAttribiv(index, pname, params);
    }

    /**
     * Callers get an UnsupportedOperationException instead of a silently unchanged buffer, so the
     * failure shows where the query is made.
     */
    @Override
    public void glGetVertexAttribPointerv(int index, int pname, Buffer pointer) {
        throw new UnsupportedOperationException("glGetVertexAttribPointerv is not part of Android's GLES20");
    }

    /**
     * Each glIs* query returns true only for a name that currently refers to an object of that
     * kind; a name from glGen* that was never bound does not yet count.
     */
    @Override
    public boolean glIsBuffer(int buffer) {
        return GLES20.glIsBuffer(buffer);
    }

    @Override
    public boolean glIsEnabled(int cap) {
        return GLES20.glIsEnabled(cap);
    }

    @Override
    public boolean glIsFramebuffer(int framebuffer) {
        return GLES20.glIsFramebuffer(framebuffer);
    }

    @Override
    public boolean glIsProgram(int program) {
        return GLES20.glIsProgram(program);
    }

    @Override
    public boolean glIsRenderbuffer(int renderbuffer) {
        return GLES20.glIsRenderbuffer(renderbuffer);
    }

    @Override
    public boolean glIsShader(int shader) {
        return GLES20.glIsShader(shader);
    }

    @Override
    public boolean glIsTexture(int texture) {
        return GLES20.glIsTexture(texture);
    }

    /**
     * The link outcome is not returned: read GL_LINK_STATUS with glGetProgramiv, and read the
     * messages with glGetProgramInfoLog.
     */
    @Override
    public void glLinkProgram(int program) {
        GLES20.glLinkProgram(program);
    }

    @Override
    public void glReleaseShaderCompiler() {
        GLES20.glReleaseShaderCompiler();
    }

    /**
     * Allocates storage for the renderbuffer bound to target. It still has to be attached with
     * glFramebufferRenderbuffer before a framebuffer uses it.
     */
    @Override
    public void glRenderbufferStorage(int target, int internalformat, int width, int height) {
        GLES20.glRenderbufferStorage(target, internalformat, width, height);
    }

    @Override
    public void glSampleCoverage(float value, boolean invert) {
        GLES20.glSampleCoverage(value, invert);
    }

    @Override
    public void glShaderBinary(int n, IntBuffer shaders, int binaryformat, Buffer binary, int length) {
        GLES20.glShaderBinary(n, shaders, binaryformat, binary, length);
    }

    /**
     * Replaces any source the shader already had, and only takes effect at the next
     * glCompileShader.
     */
    @Override
    public void glShaderSource(int shader, String string) {
        GLES20.glShaderSource(shader, string);
    }

    @Override
    public void glStencilFuncSeparate(int face, int func, int ref, int mask) {
        GLES20.glStencilFuncSeparate(face, func, ref, mask);
    }

    @Override
    public void glStencilMaskSeparate(int face, int mask) {
        GLES20.glStencilMaskSeparate(face, mask);
    }

    @Override
    public void glStencilOpSeparate(int face, int fail, int zfail, int zpass) {
        GLES20.glStencilOpSeparate(face, fail, zfail, zpass);
    }

    @Override
    public void glTexParameterfv(int target, int pname, FloatBuffer params) {
        GLES20.glTexParameterfv(target, pname, params);
    }

    /**
     * Applies to the texture bound to target on the active unit. E.g. a mipmapped
     * GL_TEXTURE_MIN_FILTER needs glGenerateMipmap or every level uploaded, or sampling treats the
     * texture as incomplete.
     */
    @Override
    public void glTexParameteri(int target, int pname, int param) {
        GLES20.glTexParameteri(target, pname, param);
    }

    @Override
    public void glTexParameteriv(int target, int pname, IntBuffer params) {
        GLES20.glTexParameteriv(target, pname, params);
    }

    /**
     * Sets the value in the program currently chosen by glUseProgram, so the location must come
     * from that program.
     */
    @Override
    public void glUniform1f(int location, float x) {
        GLES20.glUniform1f(location, x);
    }

    @Override
    public void glUniform1fv(int location, int count, FloatBuffer v) {
        GLES20.glUniform1fv(location, count, v);
    }

    /**
     * The array overloads read from v starting at index offset, and count is the number of uniform
     * elements; e.g. count 3 for a float[3] uniform reads v[offset] through v[offset + 2].
     */
    @Override
    public void glUniform1fv(int location, int count, float[] v, int offset) {
        GLES20.glUniform1fv(location, count, v, offset);
    }

    /**
     * This is also how samplers are set: the value is a texture unit index, e.g. 1 for
     * GL_TEXTURE1, not a texture name.
     */
    @Override
    public void glUniform1i(int location, int x) {
        GLES20.glUniform1i(location, x);
    }

    @Override
    public void glUniform1iv(int location, int count, IntBuffer v) {
        GLES20.glUniform1iv(location, count, v);
    }

    @Override
    public void glUniform1iv(int location, int count, int[] v, int offset) {
        GLES20.glUniform1iv(location, count, v, offset);
    }

    @Override
    public void glUniform2f(int location, float x, float y) {
        GLES20.glUniform2f(location, x, y);
    }

    @Override
    public void glUniform2fv(int location, int count, FloatBuffer v) {
        GLES20.glUniform2fv(location, count, v);
    }

    /**
     * Each element takes two floats, so count 4 reads 8 values starting at offset.
     */
    @Override
    public void glUniform2fv(int location, int count, float[] v, int offset) {
        GLES20.glUniform2fv(location, count, v, offset);
    }

    @Override
    public void glUniform2i(int location, int x, int y) {
        GLES20.glUniform2i(location, x, y);
    }

    @Override
    public void glUniform2iv(int location, int count, IntBuffer v) {
        GLES20.glUniform2iv(location, count, v);
    }

    @Override
    public void glUniform2iv(int location, int count, int[] v, int offset) {
        GLES20.glUniform2iv(location, count, v, offset);
    }

    @Override
    public void glUniform3f(int location, float x, float y, float z) {
        GLES20.glUniform3f(location, x, y, z);
    }

    @Override
    public void glUniform3fv(int location, int count, FloatBuffer v) {
        GLES20.glUniform3fv(location, count, v);
    }

    @Override
    public void glUniform3fv(int location, int count, float[] v, int offset) {
        GLES20.glUniform3fv(location, count, v, offset);
    }

    @Override
    public void glUniform3i(int location, int x, int y, int z) {
        GLES20.glUniform3i(location, x, y, z);
    }

    @Override
    public void glUniform3iv(int location, int count, IntBuffer v) {
        GLES20.glUniform3iv(location, count, v);
    }

    @Override
    public void glUniform3iv(int location, int count, int[] v, int offset) {
        GLES20.glUniform3iv(location, count, v, offset);
    }

    @Override
    public void glUniform4f(int location, float x, float y, float z, float w) {
        GLES20.glUniform4f(location, x, y, z, w);
    }

    @Override
    public void glUniform4fv(int location, int count, FloatBuffer v) {
        GLES20.glUniform4fv(location, count, v);
    }

    /**
     * Each element is a vec4, so count 2 with offset 4 reads v[4] through v[11].
     */
    @Override
    public void glUniform4fv(int location, int count, float[] v, int offset) {
        GLES20.glUniform4fv(location, count, v, offset);
    }

    @Override
    public void glUniform4i(int location, int x, int y, int z, int w) {
        GLES20.glUniform4i(location, x, y, z, w);
    }

    @Override
    public void glUniform4iv(int location, int count, IntBuffer v) {
        GLES20.glUniform4iv(location, count, v);
    }

    @Override
    public void glUniform4iv(int location, int count, int[] v, int offset) {
        GLES20.glUniform4iv(location, count, v, offset);
    }

    /**
     * transpose must be false in OpenGL ES 2.0, or GL records GL_INVALID_VALUE. Values are read in
     * column-major order.
     */
    @Override
    public void glUniformMatrix2fv(int location, int count, boolean transpose, FloatBuffer value) {
        GLES20.glUniformMatrix2fv(location, count, transpose, value);
    }

    @Override
    public void glUniformMatrix2fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix2fv(location, count, transpose, value, offset);
    }

    @Override
    public void glUniformMatrix3fv(int location, int count, boolean transpose, FloatBuffer value) {
        GLES20.glUniformMatrix3fv(location, count, transpose, value);
    }

    @Override
    public void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix3fv(location, count, transpose, value, offset);
    }

    @Override
    public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value);
    }

    /**
     * count counts whole matrices, so count 2 reads 32 floats starting at offset.
     */
    @Override
    public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    /**
     * Program 0 leaves no program current; every later glUniform call targets whichever program
     * this selects.
     */
    @Override
    public void glUseProgram(int program) {
        GLES20.glUseProgram(program);
    }

    @Override
    public void glValidateProgram(int program) {
        // The result is not returned: read GL_VALIDATE_STATUS through glGetProgramiv afterwards.
        GLES20.glValidateProgram(program);
    }

    /**
     * Sets a constant that the attribute uses while its array is disabled. Omitted components
     * become 0 for y and z and 1 for w.
     */
    @Override
    public void glVertexAttrib1f(int indx, float x) {
        GLES20.glVertexAttrib1f(indx, x);
    }

    @Override
    public void glVertexAttrib1fv(int indx, FloatBuffer values) {
        GLES20.glVertexAttrib1fv(indx, values);
    }

    @Override
    public void glVertexAttrib2f(int indx, float x, float y) {
        GLES20.glVertexAttrib2f(indx, x, y);
    }

    @Override
    public void glVertexAttrib2fv(int indx, FloatBuffer values) {
        GLES20.glVertexAttrib2fv(indx, values);
    }

    @Override
    public void glVertexAttrib3f(int indx, float x, float y, float z) {
        GLES20.glVertexAttrib3f(indx, x, y, z);
    }

    @Override
    public void glVertexAttrib3fv(int indx, FloatBuffer values) {
        GLES20.glVertexAttrib3fv(indx, values);
    }

    @Override
    public void glVertexAttrib4f(int indx, float x, float y, float z, float w) {
        GLES20.glVertexAttrib4f(indx, x, y, z, w);
    }

    @Override
    public void glVertexAttrib4fv(int indx, FloatBuffer values) {
        GLES20.glVertexAttrib4fv(indx, values);
    }

    /**
     * Points the attribute at client memory, read from ptr's position at draw time, so the buffer
     * has to stay alive and unchanged until then. stride is the byte distance between vertices,
     * and 0 means tightly packed.
     */
    @Override
    public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
        GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, ptr);
    }

    /**
     * Used while a GL_ARRAY_BUFFER is bound, with offset as a byte offset into it; e.g. with 5
     * floats per vertex (position, then uv), the uv attribute uses stride 20 and offset 12.
     */
    @Override
    public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
        GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, offset);
    }
}
