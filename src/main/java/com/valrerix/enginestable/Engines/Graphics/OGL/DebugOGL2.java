/*
 * Sends a line to the Android log at error level under the tag OPENGL for each overridden GL call,
 * then forwards the call. All logging goes through the single log method, which is gated by the
 * allowLog constant, so turning that off silences the log while every call still reaches super.
 * Three overrides log more than the name: both location lookups add a second marker line when the
 * lookup returns -1, and glUniformMatrix4fv prints its location and every element of its array.
 * Overloads of glDrawElements and glDrawBuffers are told apart in the log by a 1x or 2x suffix,
 * while the two glVertexAttribPointer overloads write identical lines.
 */
package com.valrerix.enginestable.Engines.Graphics.OGL;

import android.util.Log;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Wraps OGL2 so each overridden call writes its name to the Android log, then passes the same
 * arguments to super and returns its result unchanged. The line is written before the call, so a
 * call that crashes or hangs still leaves its name as the last entry. Calls with no override here
 * reach OGL2 without any log line. These include glDisable, glFinish, glGetShaderiv and the
 * (target, offset, size, data) glBufferData.
 */
public class DebugOGL2 extends OGL2 {

    /**
     * This is a compile-time constant, so its value is inlined into any class that reads it, and a
     * change takes effect only after those classes are rebuilt. When it is false, log prints
     * nothing, but glUniformMatrix4fv still builds its full value string before calling log, and
     * every override still delegates.
     */
    public static final boolean allowLog = true;

    /**
     * Every log line in this class passes through here. Log.e makes it show at error priority, the
     * message is passed as given, and the fixed tag OPENGL lets the output be filtered.
     */
    public void log(String log) {
        if (allowLog) {
            Log.e("OPENGL",log);
        }
    }

    @Override
    public int glCreateShader(int type) {
        // Like most overrides here, this logs the name only; neither the type argument nor the
        // returned shader id is printed.
        log("glCreateShader");
        return super.glCreateShader(type);
    }

    @Override
    public void glShaderSource(int shader, String source) {
        log("glShaderSource");
        super.glShaderSource(shader, source);
    }

    @Override
    public void glCompileShader(int shader) {
        log("glCompileShader");
        super.glCompileShader(shader);
    }

    @Override
    public String glGetString(int name) {
        log("glGetString");
        return super.glGetString(name);
    }

    @Override
    public void glGetShaderPrecisionFormat(int shaderType, int precisionType, IntBuffer range, IntBuffer precision) {
        log("glGetShaderPrecisionFormat");
        super.glGetShaderPrecisionFormat(shaderType, precisionType, range, precision);
    }

    @Override
    public void glUseProgram(int program) {
        log("glUseProgram");
        super.glUseProgram(program);
    }

    @Override
    public int glGetUniformLocation(int program, String name) {
        log("glGetUniformLocation");
        // The location is fetched first so that it can be checked, which means the marker line is
        // written after the GL call while the name line came before it.
        int loc = super.glGetUniformLocation(program, name);
        // A GL implementation returns -1 when the name is not an active uniform of the program,
        // for example one the shader compiler dropped as unused. The value is still returned to
        // the caller unchanged.
        if (loc == -1) {
            log("ATRIBUTO INVALIDO");
        }
    return loc;
    }

    @Override
    public int glGetAttribLocation(int program, String name) {
        log("glGetAttribLocation");
        int loc = super.glGetAttribLocation(program, name);
        // This is the same -1 check as for uniforms, with the same marker text, so the name line
        // written just before it tells which of the two lookups failed.
        if (loc == -1) {
            log("ATRIBUTO INVALIDO");
        }
        return loc;
    }

    @Override
    public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        // The string covers all of value from index 0 to its end, not just the count matrices
        // starting at offset, so a 32-float array with offset 16 logs all 32 numbers. A null array
        // throws NullPointerException at value.length, before anything is logged or sent to GL.
        String v = "";
        for(int c = 0;c<value.length;c++){
            // Commas go only between elements, so a one-element array gives no comma, and an empty
            // array logs just the prefix with nothing after the colon.
            if (c > 0){
                v+=",";
            }
            // Each float is appended in Java's default text form, so an identity matrix at
            // location 3 logs as glUniformMatrix4fv loc(3):1.0,0.0,0.0,0.0,0.0,1.0 and so on
            // through all 16 values.
            v+=value[c];
        }
        log("glUniformMatrix4fv loc("+location+"):"+v);
        super.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    @Override
    public void glDrawElements(int mode, int count, int type, int indices) {
        // 1x marks the overload whose last argument is an int offset into the bound index buffer,
        // and 2x marks the one that takes the indices as a Buffer.
        log("glDrawElements 1x");
        super.glDrawElements(mode, count, type, indices);
    }

    @Override
    public void glDrawElements(int mode, int count, int type, Buffer indices) {
        log("glDrawElements 2x");
        super.glDrawElements(mode, count, type, indices);
    }

    @Override
    public void glDrawBuffers(int n, int[] bufs, int offset) {
        // As with glDrawElements, 1x marks the int array plus offset form and 2x marks the
        // IntBuffer form.
        log("glDrawBuffers 1x");
        super.glDrawBuffers(n, bufs, offset);
    }

    @Override
    public void glDrawBuffers(int n, IntBuffer bufs) {
        log("glDrawBuffers 2x");
        super.glDrawBuffers(n, bufs);
    }

    @Override
    public void glViewport(int x, int y, int width, int height) {
        log("glViewport");
        super.glViewport(x, y, width, height);
    }

    @Override
    public void glUniform4f(int location, float v0, float v1, float v2, float v3) {
        log("glUniform4f");
        super.glUniform4f(location, v0, v1, v2, v3);
    }

    @Override
    public void glUniform3f(int location, float v0, float v1, float v2) {
        log("glUniform3f");
        super.glUniform3f(location, v0, v1, v2);
    }

    @Override
    public void glUniform2f(int location, float v0, float v1) {
        log("glUniform2f");
        super.glUniform2f(location, v0, v1);
    }

    @Override
    public void glUniform1f(int location, float v0) {
        log("glUniform1f");
        super.glUniform1f(location, v0);
    }

    @Override
    public void glUniform1i(int location, int v0) {
        log("glUniform1i");
        super.glUniform1i(location, v0);
    }

    @Override
    public void glActiveTexture(int texture) {
        log("glActiveTexture");
        super.glActiveTexture(texture);
    }

    @Override
    public void glBindTexture(int target, int texture) {
        log("glBindTexture");
        super.glBindTexture(target, texture);
    }

    @Override
    public void glBlendFunc(int sfactor, int dfactor) {
        log("glBlendFunc");
        super.glBlendFunc(sfactor, dfactor);
    }

    @Override
    public void glTexParameteri(int target, int pname, int param) {
        log("glTexParameteri");
        super.glTexParameteri(target, pname, param);
    }

    @Override
    public void glClearColor(float v, float v1, float v2, float v3) {
        log("glClearColor");
        super.glClearColor(v, v1, v2, v3);
    }

    @Override
    public void glClear(int mask) {
        log("glClear");
        super.glClear(mask);
    }

    @Override
    public void glCullFace(int mode) {
        log("glCullFace");
        super.glCullFace(mode);
    }

    @Override
    public void glFlush() {
        log("glFlush");
        super.glFlush();
    }

    @Override
    public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset) {
        // Both glVertexAttribPointer overloads log this same text, so the log does not show
        // whether the int offset form or the Buffer form was called.
        log("glVertexAttribPointer");
        super.glVertexAttribPointer(indx, size, type, normalized, stride, offset);
    }

    @Override
    public void glEnableVertexAttribArray(int index) {
        log("glEnableVertexAttribArray");
        super.glEnableVertexAttribArray(index);
    }

    @Override
    public void glEnable(int cap) {
        log("glEnable");
        super.glEnable(cap);
    }

    @Override
    public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
        log("glVertexAttribPointer");
        super.glVertexAttribPointer(index, size, type, normalized, stride, ptr);
    }

    @Override
    public void glUniformMatrix3fv(int location, int count, boolean transpose, float[] v, int offset) {
        // Unlike the 4x4 case, only the name is logged here; neither the location nor the matrix
        // values are printed.
        log("glUniformMatrix3fv");
        super.glUniformMatrix3fv(location, count, transpose, v, offset);
    }

    @Override
    public int glCreateProgram() {
        log("glCreateProgram");
        return super.glCreateProgram();
    }

    @Override
    public int glGetError() {
        // The name line is written before the query, and logging touches no GL state, so the value
        // returned is the error GL held when this call was made.
        log("glGetError");
        return super.glGetError();
    }

    @Override
    public void glAttachShader(int program, int shader) {
        log("glAttachShader");
        super.glAttachShader(program, shader);
    }

    @Override
    public void glDetachShader(int program, int shader) {
        log("glDetachShader");
        super.glDetachShader(program, shader);
    }

    @Override
    public void glLinkProgram(int program) {
        log("glLinkProgram");
        super.glLinkProgram(program);
    }

    @Override
    public void glDeleteProgram(int program) {
        log("glDeleteProgram");
        super.glDeleteProgram(program);
    }

    @Override
    public void glDeleteShader(int shader) {
        log("glDeleteShader");
        super.glDeleteShader(shader);
    }

    @Override
    public void glGetProgramiv(int program, int pname, int[] params, int offset) {
        log("glGetProgramiv");
        super.glGetProgramiv(program, pname, params, offset);
    }

    @Override
    public String glGetProgramInfoLog(int program) {
        // Super's string is returned directly; the info log text itself is not copied into the
        // Android log by this override.
        log("glGetProgramInfoLog");
        return super.glGetProgramInfoLog(program);
    }

    @Override
    public String glGetShaderInfoLog(int shader) {
        log("glGetShaderInfoLog");
        return super.glGetShaderInfoLog(shader);
    }

    @Override
    public void glGenerateMipmap(int target) {
        log("glGenerateMipmap");
        super.glGenerateMipmap(target);
    }

    @Override
    public void glDisableVertexAttribArray(int index) {
        log("glDisableVertexAttribArray");
        super.glDisableVertexAttribArray(index);
    }

    @Override
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        log("glReadPixels");
        super.glReadPixels(x, y, width, height, format, type, pixels);
    }

    @Override
    public void glGetIntegerv(int pname, int[] params, int offset) {
        log("glGetIntegerv");
        super.glGetIntegerv(pname, params, offset);
    }

    @Override
    public void glGenTextures(int n, int[] textures, int offset) {
        log("glGenTextures");
        super.glGenTextures(n, textures, offset);
    }

    @Override
    public void glDeleteTextures(int n, int[] textures, int offset) {
        log("glDeleteTextures");
        super.glDeleteTextures(n, textures, offset);
    }

    @Override
    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) {
        log("glTexImage2D");
        super.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    @Override
    public void glDepthFunc(int func) {
        log("glDepthFunc");
        super.glDepthFunc(func);
    }

    @Override
    public void glLineWidth(float width) {
        log("glLineWidth");
        super.glLineWidth(width);
    }

    @Override
    public void glPolygonOffset(float factor, float units) {
        log("glPolygonOffset");
        super.glPolygonOffset(factor, units);
    }

    @Override
    public void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) {
        log("glDeleteRenderbuffers");
        super.glDeleteRenderbuffers(n, renderbuffers, offset);
    }

    @Override
    public void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
        log("glDeleteFramebuffers");
        super.glDeleteFramebuffers(n, framebuffers, offset);
    }

    @Override
    public void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        log("glGenFramebuffers");
        super.glGenFramebuffers(n, framebuffers, offset);
    }

    @Override
    public void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        log("glGenRenderbuffers");
        super.glGenRenderbuffers(n, renderbuffers, offset);
    }

    @Override
    public void glRenderbufferStorage(int target, int internalformat, int width, int height) {
        log("glRenderbufferStorage");
        super.glRenderbufferStorage(target, internalformat, width, height);
    }

    @Override
    public void glBindRenderbuffer(int target, int renderbuffer) {
        log("glBindRenderbuffer");
        super.glBindRenderbuffer(target, renderbuffer);
    }

    @Override
    public void glBindFramebuffer(int target, int framebuffer) {
        log("glBindFramebuffer");
        super.glBindFramebuffer(target, framebuffer);
    }

    @Override
    public void glClearDepthf(float depth) {
        log("glClearDepthf");
        super.glClearDepthf(depth);
    }

    @Override
    public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {
        log("glFramebufferRenderbuffer");
        super.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    @Override
    public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        log("glFramebufferTexture2D");
        super.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    @Override
    public void glDeleteBuffers(int n, int[] buffers, int offset) {
        log("glDeleteBuffers");
        super.glDeleteBuffers(n, buffers, offset);
    }

    @Override
    public void glBufferData(int target, int size, Buffer data, int usage) {
        // Only the name is logged, not target, size or usage, so buffer uploads of different sizes
        // look alike in the log.
        log("glBufferData");
        super.glBufferData(target, size, data, usage);
    }

    @Override
    public void glBindBuffer(int target, int buffer) {
        log("glBindBuffer");
        super.glBindBuffer(target, buffer);
    }

    @Override
    public void glGenBuffers(int n, int[] buffers, int offset) {
        log("glGenBuffers");
        super.glGenBuffers(n, buffers, offset);
    }
}
