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

    @Override
    public void glActiveTexture(int a0) {
        GLES20.glActiveTexture(a0);
    }

    @Override
    public void glBindTexture(int a0, int a1) {
        GLES20.glBindTexture(a0, a1);
    }

    @Override
    public void glBlendFunc(int a0, int a1) {
        GLES20.glBlendFunc(a0, a1);
    }

    @Override
    public void glClear(int a0) {
        GLES20.glClear(a0);
    }

    @Override
    public void glClearColor(float a0, float a1, float a2, float a3) {
        GLES20.glClearColor(a0, a1, a2, a3);
    }

    @Override
    public void glClearDepthf(float a0) {
        GLES20.glClearDepthf(a0);
    }

    @Override
    public void glClearStencil(int a0) {
        GLES20.glClearStencil(a0);
    }

    @Override
    public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) {
        GLES20.glColorMask(a0, a1, a2, a3);
    }

    @Override
    public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, Buffer a7) {
        GLES20.glCompressedTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7);
    }

    @Override
    public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {
        GLES20.glCompressedTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8);
    }

    @Override
    public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
        GLES20.glCopyTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7);
    }

    @Override
    public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
        GLES20.glCopyTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7);
    }

    @Override
    public void glCullFace(int a0) {
        GLES20.glCullFace(a0);
    }

    @Override
    public void glDeleteTextures(int a0, IntBuffer a1) {
        GLES20.glDeleteTextures(a0, a1);
    }

    @Override
    public void glDeleteTexture(int a0) {
        GLES20.glDeleteTextures(1, new int[]{a0}, 0);
    }

    @Override
    public void glDepthFunc(int a0) {
        GLES20.glDepthFunc(a0);
    }

    @Override
    public void glDepthMask(boolean a0) {
        GLES20.glDepthMask(a0);
    }

    @Override
    public void glDepthRangef(float a0, float a1) {
        GLES20.glDepthRangef(a0, a1);
    }

    @Override
    public void glDisable(int a0) {
        GLES20.glDisable(a0);
    }

    @Override
    public void glDrawArrays(int a0, int a1, int a2) {
        GLES20.glDrawArrays(a0, a1, a2);
    }

    @Override
    public void glDrawElements(int a0, int a1, int a2, Buffer a3) {
        GLES20.glDrawElements(a0, a1, a2, a3);
    }

    @Override
    public void glEnable(int a0) {
        GLES20.glEnable(a0);
    }

    @Override
    public void glFinish() {
        GLES20.glFinish();
    }

    @Override
    public void glFlush() {
        GLES20.glFlush();
    }

    @Override
    public void glFrontFace(int a0) {
        GLES20.glFrontFace(a0);
    }

    @Override
    public void glGenTextures(int a0, IntBuffer a1) {
        GLES20.glGenTextures(a0, a1);
    }

    @Override
    public int glGenTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        return ids[0];
    }

    @Override
    public int glGetError() {
        return GLES20.glGetError();
    }

    @Override
    public void glGetIntegerv(int a0, IntBuffer a1) {
        GLES20.glGetIntegerv(a0, a1);
    }

    @Override
    public String glGetString(int a0) {
        return GLES20.glGetString(a0);
    }

    @Override
    public void glHint(int a0, int a1) {
        GLES20.glHint(a0, a1);
    }

    @Override
    public void glLineWidth(float a0) {
        GLES20.glLineWidth(a0);
    }

    @Override
    public void glPixelStorei(int a0, int a1) {
        GLES20.glPixelStorei(a0, a1);
    }

    @Override
    public void glPolygonOffset(float a0, float a1) {
        GLES20.glPolygonOffset(a0, a1);
    }

    @Override
    public void glReadPixels(int a0, int a1, int a2, int a3, int a4, int a5, Buffer a6) {
        GLES20.glReadPixels(a0, a1, a2, a3, a4, a5, a6);
    }

    @Override
    public void glScissor(int a0, int a1, int a2, int a3) {
        GLES20.glScissor(a0, a1, a2, a3);
    }

    @Override
    public void glStencilFunc(int a0, int a1, int a2) {
        GLES20.glStencilFunc(a0, a1, a2);
    }

    @Override
    public void glStencilMask(int a0) {
        GLES20.glStencilMask(a0);
    }

    @Override
    public void glStencilOp(int a0, int a1, int a2) {
        GLES20.glStencilOp(a0, a1, a2);
    }

    @Override
    public void glTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {
        GLES20.glTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8);
    }

    @Override
    public void glTexParameterf(int a0, int a1, float a2) {
        GLES20.glTexParameterf(a0, a1, a2);
    }

    @Override
    public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) {
        GLES20.glTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8);
    }

    @Override
    public void glViewport(int a0, int a1, int a2, int a3) {
        GLES20.glViewport(a0, a1, a2, a3);
    }

    @Override
    public void glAttachShader(int a0, int a1) {
        GLES20.glAttachShader(a0, a1);
    }

    @Override
    public void glBindAttribLocation(int a0, int a1, String a2) {
        GLES20.glBindAttribLocation(a0, a1, a2);
    }

    @Override
    public void glBindBuffer(int a0, int a1) {
        GLES20.glBindBuffer(a0, a1);
    }

    @Override
    public void glBindFramebuffer(int a0, int a1) {
        GLES20.glBindFramebuffer(a0, a1);
    }

    @Override
    public void glBindRenderbuffer(int a0, int a1) {
        GLES20.glBindRenderbuffer(a0, a1);
    }

    @Override
    public void glBlendColor(float a0, float a1, float a2, float a3) {
        GLES20.glBlendColor(a0, a1, a2, a3);
    }

    @Override
    public void glBlendEquation(int a0) {
        GLES20.glBlendEquation(a0);
    }

    @Override
    public void glBlendEquationSeparate(int a0, int a1) {
        GLES20.glBlendEquationSeparate(a0, a1);
    }

    @Override
    public void glBlendFuncSeparate(int a0, int a1, int a2, int a3) {
        GLES20.glBlendFuncSeparate(a0, a1, a2, a3);
    }

    @Override
    public void glBufferData(int a0, int a1, Buffer a2, int a3) {
        GLES20.glBufferData(a0, a1, a2, a3);
    }

    @Override
    public void glBufferSubData(int a0, int a1, int a2, Buffer a3) {
        GLES20.glBufferSubData(a0, a1, a2, a3);
    }

    @Override
    public int glCheckFramebufferStatus(int a0) {
        return GLES20.glCheckFramebufferStatus(a0);
    }

    @Override
    public void glCompileShader(int a0) {
        GLES20.glCompileShader(a0);
    }

    @Override
    public int glCreateProgram() {
        return GLES20.glCreateProgram();
    }

    @Override
    public int glCreateShader(int a0) {
        return GLES20.glCreateShader(a0);
    }

    @Override
    public void glDeleteBuffer(int a0) {
        GLES20.glDeleteBuffers(1, new int[]{a0}, 0);
    }

    @Override
    public void glDeleteBuffers(int a0, IntBuffer a1) {
        GLES20.glDeleteBuffers(a0, a1);
    }

    @Override
    public void glDeleteFramebuffer(int a0) {
        GLES20.glDeleteFramebuffers(1, new int[]{a0}, 0);
    }

    @Override
    public void glDeleteFramebuffers(int a0, IntBuffer a1) {
        GLES20.glDeleteFramebuffers(a0, a1);
    }

    @Override
    public void glDeleteProgram(int a0) {
        GLES20.glDeleteProgram(a0);
    }

    @Override
    public void glDeleteRenderbuffer(int a0) {
        GLES20.glDeleteRenderbuffers(1, new int[]{a0}, 0);
    }

    @Override
    public void glDeleteRenderbuffers(int a0, IntBuffer a1) {
        GLES20.glDeleteRenderbuffers(a0, a1);
    }

    @Override
    public void glDeleteShader(int a0) {
        GLES20.glDeleteShader(a0);
    }

    @Override
    public void glDetachShader(int a0, int a1) {
        GLES20.glDetachShader(a0, a1);
    }

    @Override
    public void glDisableVertexAttribArray(int a0) {
        GLES20.glDisableVertexAttribArray(a0);
    }

    @Override
    public void glDrawElements(int a0, int a1, int a2, int a3) {
        GLES20.glDrawElements(a0, a1, a2, a3);
    }

    @Override
    public void glEnableVertexAttribArray(int a0) {
        GLES20.glEnableVertexAttribArray(a0);
    }

    @Override
    public void glFramebufferRenderbuffer(int a0, int a1, int a2, int a3) {
        GLES20.glFramebufferRenderbuffer(a0, a1, a2, a3);
    }

    @Override
    public void glFramebufferTexture2D(int a0, int a1, int a2, int a3, int a4) {
        GLES20.glFramebufferTexture2D(a0, a1, a2, a3, a4);
    }

    @Override
    public int glGenBuffer() {
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        return ids[0];
    }

    @Override
    public void glGenBuffers(int a0, IntBuffer a1) {
        GLES20.glGenBuffers(a0, a1);
    }

    @Override
    public void glGenerateMipmap(int a0) {
        GLES20.glGenerateMipmap(a0);
    }

    @Override
    public int glGenFramebuffer() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        return ids[0];
    }

    @Override
    public void glGenFramebuffers(int a0, IntBuffer a1) {
        GLES20.glGenFramebuffers(a0, a1);
    }

    @Override
    public int glGenRenderbuffer() {
        int[] ids = new int[1];
        GLES20.glGenRenderbuffers(1, ids, 0);
        return ids[0];
    }

    @Override
    public void glGenRenderbuffers(int a0, IntBuffer a1) {
        GLES20.glGenRenderbuffers(a0, a1);
    }

    @Override
    public String glGetActiveAttrib(int a0, int a1, IntBuffer a2, IntBuffer a3) {
        return GLES20.glGetActiveAttrib(a0, a1, a2, a3);
    }

    @Override
    public String glGetActiveUniform(int a0, int a1, IntBuffer a2, IntBuffer a3) {
        return GLES20.glGetActiveUniform(a0, a1, a2, a3);
    }

    @Override
    public void glGetAttachedShaders(int a0, int a1, Buffer a2, IntBuffer a3) {
        GLES20.glGetAttachedShaders(a0, a1, (IntBuffer) a2, a3);
    }

    @Override
    public int glGetAttribLocation(int a0, String a1) {
        return GLES20.glGetAttribLocation(a0, a1);
    }

    @Override
    public void glGetBooleanv(int a0, Buffer a1) {
        GLES20.glGetBooleanv(a0, (IntBuffer) a1);
    }

    @Override
    public void glGetBufferParameteriv(int a0, int a1, IntBuffer a2) {
        GLES20.glGetBufferParameteriv(a0, a1, a2);
    }

    @Override
    public void glGetFloatv(int a0, FloatBuffer a1) {
        GLES20.glGetFloatv(a0, a1);
    }

    @Override
    public void glGetFramebufferAttachmentParameteriv(int a0, int a1, int a2, IntBuffer a3) {
        GLES20.glGetFramebufferAttachmentParameteriv(a0, a1, a2, a3);
    }

    @Override
    public void glGetProgramiv(int a0, int a1, IntBuffer a2) {
        GLES20.glGetProgramiv(a0, a1, a2);
    }

    @Override
    public String glGetProgramInfoLog(int a0) {
        return GLES20.glGetProgramInfoLog(a0);
    }

    @Override
    public void glGetRenderbufferParameteriv(int a0, int a1, IntBuffer a2) {
        GLES20.glGetRenderbufferParameteriv(a0, a1, a2);
    }

    @Override
    public void glGetShaderiv(int a0, int a1, IntBuffer a2) {
        GLES20.glGetShaderiv(a0, a1, a2);
    }

    @Override
    public String glGetShaderInfoLog(int a0) {
        return GLES20.glGetShaderInfoLog(a0);
    }

    @Override
    public void glGetShaderPrecisionFormat(int a0, int a1, IntBuffer a2, IntBuffer a3) {
        GLES20.glGetShaderPrecisionFormat(a0, a1, a2, a3);
    }

    @Override
    public void glGetTexParameterfv(int a0, int a1, FloatBuffer a2) {
        GLES20.glGetTexParameterfv(a0, a1, a2);
    }

    @Override
    public void glGetTexParameteriv(int a0, int a1, IntBuffer a2) {
        GLES20.glGetTexParameteriv(a0, a1, a2);
    }

    @Override
    public void glGetUniformfv(int a0, int a1, FloatBuffer a2) {
        GLES20.glGetUniformfv(a0, a1, a2);
    }

    @Override
    public void glGetUniformiv(int a0, int a1, IntBuffer a2) {
        GLES20.glGetUniformiv(a0, a1, a2);
    }

    @Override
    public int glGetUniformLocation(int a0, String a1) {
        return GLES20.glGetUniformLocation(a0, a1);
    }

    @Override
    public void glGetVertexAttribfv(int a0, int a1, FloatBuffer a2) {
        GLES20.glGetVertexAttribfv(a0, a1, a2);
    }

    @Override
    public void glGetVertexAttribiv(int a0, int a1, IntBuffer a2) {
        GLES20.glGetVertexAttribiv(a0, a1, a2);
    }

    @Override
    public void glGetVertexAttribPointerv(int a0, int a1, Buffer a2) {
        throw new UnsupportedOperationException("glGetVertexAttribPointerv is not part of Android's GLES20");
    }

    @Override
    public boolean glIsBuffer(int a0) {
        return GLES20.glIsBuffer(a0);
    }

    @Override
    public boolean glIsEnabled(int a0) {
        return GLES20.glIsEnabled(a0);
    }

    @Override
    public boolean glIsFramebuffer(int a0) {
        return GLES20.glIsFramebuffer(a0);
    }

    @Override
    public boolean glIsProgram(int a0) {
        return GLES20.glIsProgram(a0);
    }

    @Override
    public boolean glIsRenderbuffer(int a0) {
        return GLES20.glIsRenderbuffer(a0);
    }

    @Override
    public boolean glIsShader(int a0) {
        return GLES20.glIsShader(a0);
    }

    @Override
    public boolean glIsTexture(int a0) {
        return GLES20.glIsTexture(a0);
    }

    @Override
    public void glLinkProgram(int a0) {
        GLES20.glLinkProgram(a0);
    }

    @Override
    public void glReleaseShaderCompiler() {
        GLES20.glReleaseShaderCompiler();
    }

    @Override
    public void glRenderbufferStorage(int a0, int a1, int a2, int a3) {
        GLES20.glRenderbufferStorage(a0, a1, a2, a3);
    }

    @Override
    public void glSampleCoverage(float a0, boolean a1) {
        GLES20.glSampleCoverage(a0, a1);
    }

    @Override
    public void glShaderBinary(int a0, IntBuffer a1, int a2, Buffer a3, int a4) {
        GLES20.glShaderBinary(a0, a1, a2, a3, a4);
    }

    @Override
    public void glShaderSource(int a0, String a1) {
        GLES20.glShaderSource(a0, a1);
    }

    @Override
    public void glStencilFuncSeparate(int a0, int a1, int a2, int a3) {
        GLES20.glStencilFuncSeparate(a0, a1, a2, a3);
    }

    @Override
    public void glStencilMaskSeparate(int a0, int a1) {
        GLES20.glStencilMaskSeparate(a0, a1);
    }

    @Override
    public void glStencilOpSeparate(int a0, int a1, int a2, int a3) {
        GLES20.glStencilOpSeparate(a0, a1, a2, a3);
    }

    @Override
    public void glTexParameterfv(int a0, int a1, FloatBuffer a2) {
        GLES20.glTexParameterfv(a0, a1, a2);
    }

    @Override
    public void glTexParameteri(int a0, int a1, int a2) {
        GLES20.glTexParameteri(a0, a1, a2);
    }

    @Override
    public void glTexParameteriv(int a0, int a1, IntBuffer a2) {
        GLES20.glTexParameteriv(a0, a1, a2);
    }

    @Override
    public void glUniform1f(int a0, float a1) {
        GLES20.glUniform1f(a0, a1);
    }

    @Override
    public void glUniform1fv(int a0, int a1, FloatBuffer a2) {
        GLES20.glUniform1fv(a0, a1, a2);
    }

    @Override
    public void glUniform1fv(int a0, int a1, float[] a2, int a3) {
        GLES20.glUniform1fv(a0, a1, a2, a3);
    }

    @Override
    public void glUniform1i(int a0, int a1) {
        GLES20.glUniform1i(a0, a1);
    }

    @Override
    public void glUniform1iv(int a0, int a1, IntBuffer a2) {
        GLES20.glUniform1iv(a0, a1, a2);
    }

    @Override
    public void glUniform1iv(int a0, int a1, int[] a2, int a3) {
        GLES20.glUniform1iv(a0, a1, a2, a3);
    }

    @Override
    public void glUniform2f(int a0, float a1, float a2) {
        GLES20.glUniform2f(a0, a1, a2);
    }

    @Override
    public void glUniform2fv(int a0, int a1, FloatBuffer a2) {
        GLES20.glUniform2fv(a0, a1, a2);
    }

    @Override
    public void glUniform2fv(int a0, int a1, float[] a2, int a3) {
        GLES20.glUniform2fv(a0, a1, a2, a3);
    }

    @Override
    public void glUniform2i(int a0, int a1, int a2) {
        GLES20.glUniform2i(a0, a1, a2);
    }

    @Override
    public void glUniform2iv(int a0, int a1, IntBuffer a2) {
        GLES20.glUniform2iv(a0, a1, a2);
    }

    @Override
    public void glUniform2iv(int a0, int a1, int[] a2, int a3) {
        GLES20.glUniform2iv(a0, a1, a2, a3);
    }

    @Override
    public void glUniform3f(int a0, float a1, float a2, float a3) {
        GLES20.glUniform3f(a0, a1, a2, a3);
    }

    @Override
    public void glUniform3fv(int a0, int a1, FloatBuffer a2) {
        GLES20.glUniform3fv(a0, a1, a2);
    }

    @Override
    public void glUniform3fv(int a0, int a1, float[] a2, int a3) {
        GLES20.glUniform3fv(a0, a1, a2, a3);
    }

    @Override
    public void glUniform3i(int a0, int a1, int a2, int a3) {
        GLES20.glUniform3i(a0, a1, a2, a3);
    }

    @Override
    public void glUniform3iv(int a0, int a1, IntBuffer a2) {
        GLES20.glUniform3iv(a0, a1, a2);
    }

    @Override
    public void glUniform3iv(int a0, int a1, int[] a2, int a3) {
        GLES20.glUniform3iv(a0, a1, a2, a3);
    }

    @Override
    public void glUniform4f(int a0, float a1, float a2, float a3, float a4) {
        GLES20.glUniform4f(a0, a1, a2, a3, a4);
    }

    @Override
    public void glUniform4fv(int a0, int a1, FloatBuffer a2) {
        GLES20.glUniform4fv(a0, a1, a2);
    }

    @Override
    public void glUniform4fv(int a0, int a1, float[] a2, int a3) {
        GLES20.glUniform4fv(a0, a1, a2, a3);
    }

    @Override
    public void glUniform4i(int a0, int a1, int a2, int a3, int a4) {
        GLES20.glUniform4i(a0, a1, a2, a3, a4);
    }

    @Override
    public void glUniform4iv(int a0, int a1, IntBuffer a2) {
        GLES20.glUniform4iv(a0, a1, a2);
    }

    @Override
    public void glUniform4iv(int a0, int a1, int[] a2, int a3) {
        GLES20.glUniform4iv(a0, a1, a2, a3);
    }

    @Override
    public void glUniformMatrix2fv(int a0, int a1, boolean a2, FloatBuffer a3) {
        GLES20.glUniformMatrix2fv(a0, a1, a2, a3);
    }

    @Override
    public void glUniformMatrix2fv(int a0, int a1, boolean a2, float[] a3, int a4) {
        GLES20.glUniformMatrix2fv(a0, a1, a2, a3, a4);
    }

    @Override
    public void glUniformMatrix3fv(int a0, int a1, boolean a2, FloatBuffer a3) {
        GLES20.glUniformMatrix3fv(a0, a1, a2, a3);
    }

    @Override
    public void glUniformMatrix3fv(int a0, int a1, boolean a2, float[] a3, int a4) {
        GLES20.glUniformMatrix3fv(a0, a1, a2, a3, a4);
    }

    @Override
    public void glUniformMatrix4fv(int a0, int a1, boolean a2, FloatBuffer a3) {
        GLES20.glUniformMatrix4fv(a0, a1, a2, a3);
    }

    @Override
    public void glUniformMatrix4fv(int a0, int a1, boolean a2, float[] a3, int a4) {
        GLES20.glUniformMatrix4fv(a0, a1, a2, a3, a4);
    }

    @Override
    public void glUseProgram(int a0) {
        GLES20.glUseProgram(a0);
    }

    @Override
    public void glValidateProgram(int a0) {
        GLES20.glValidateProgram(a0);
    }

    @Override
    public void glVertexAttrib1f(int a0, float a1) {
        GLES20.glVertexAttrib1f(a0, a1);
    }

    @Override
    public void glVertexAttrib1fv(int a0, FloatBuffer a1) {
        GLES20.glVertexAttrib1fv(a0, a1);
    }

    @Override
    public void glVertexAttrib2f(int a0, float a1, float a2) {
        GLES20.glVertexAttrib2f(a0, a1, a2);
    }

    @Override
    public void glVertexAttrib2fv(int a0, FloatBuffer a1) {
        GLES20.glVertexAttrib2fv(a0, a1);
    }

    @Override
    public void glVertexAttrib3f(int a0, float a1, float a2, float a3) {
        GLES20.glVertexAttrib3f(a0, a1, a2, a3);
    }

    @Override
    public void glVertexAttrib3fv(int a0, FloatBuffer a1) {
        GLES20.glVertexAttrib3fv(a0, a1);
    }

    @Override
    public void glVertexAttrib4f(int a0, float a1, float a2, float a3, float a4) {
        GLES20.glVertexAttrib4f(a0, a1, a2, a3, a4);
    }

    @Override
    public void glVertexAttrib4fv(int a0, FloatBuffer a1) {
        GLES20.glVertexAttrib4fv(a0, a1);
    }

    @Override
    public void glVertexAttribPointer(int a0, int a1, int a2, boolean a3, int a4, Buffer a5) {
        GLES20.glVertexAttribPointer(a0, a1, a2, a3, a4, a5);
    }

    @Override
    public void glVertexAttribPointer(int a0, int a1, int a2, boolean a3, int a4, int a5) {
        GLES20.glVertexAttribPointer(a0, a1, a2, a3, a4, a5);
    }
}
