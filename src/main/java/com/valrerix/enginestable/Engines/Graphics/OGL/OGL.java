/*
 * Defines a GL-style call set as ordinary instance methods whose bodies are all empty: void calls
 * do nothing, int calls return 0 and String calls return an empty string. Nothing is abstract, so
 * the class can be instantiated, and every call runs without a GL context, reading no argument and
 * writing nothing into the arrays or buffers passed in. Overloads that differ only in taking an
 * int offset or a Buffer are separate methods, so a subclass must override each form it wants to
 * change.
 */
package com.valrerix.enginestable.Engines.Graphics.OGL;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class OGL {
    /**
     * Returns 0, which GL itself returns when shader creation fails, so a caller that checks for
     * that value sees every create fail; glCreateProgram below behaves the same way.
     */
    public int glCreateShader(int shaderID){
        return 0;
    }

    public void glDeleteShader(int shaderID){

    }

    /**
     * 0 is GL_NO_ERROR, so error checks made against this class always pass.
     */
    public int glGetError(){
        return 0;
    }

    /**
     * Returns an empty string rather than null for every name, so code that parses version or
     * extension text finds nothing to match.
     */
    public String glGetString(int name){
        return "";
    }

    public void glShaderSource(int shaderID, String source){

    }

    public void glCompileShader(int shaderID){

    }

    public void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision){

    }

    public void glUseProgram(int programID){

    }

    public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {

    }

    public void glDrawElements(int glTriangles, int length, int glUnsignedInt, int vertices) {

    }

    public void glDrawElements(int glTriangles, int length, int glUnsignedInt, Buffer indicesDirectBuff) {

    }

    public void glDrawBuffers(int n, int[] bufs, int offset) {

    }

    public void glDrawBuffers(int n, IntBuffer bufs) {

    }

    public void glViewport(int x, int y, int width, int height) {

    }

    public void glUniform4f(int location, float v0, float v1, float v2, float v3) {

    }

    public void glUniform3f(int location, float v0, float v1, float v2) {

    }

    public void glUniform2f(int location, float v0, float v1) {

    }

    public void glUniform1f(int location, float v0) {

    }

    public void glUniform1i(int location, int v0) {

    }

    public void glActiveTexture(int texture){

    }

    public void glBindTexture(int target, int texture){

    }

    public void glBlendFunc(int sfactor, int dfactor){

    }

    public void glTexParameteri(int target, int pname, int param){

    }

    public void glClearColor(float v, float v1, float v2, float v3) {

    }

    public void glClear(int mask){

    }

    public void glCullFace(int mode){

    }

    public void glFlush(){

    }

    public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset){

    }

    public void glEnableVertexAttribArray(int index){

    }

    public void glEnable(int cap){

    }

    public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {

    }

    public void glUniformMatrix3fv(int location, int count, boolean transpose, float[] v, int offset) {

    }

    public int glCreateProgram(){
        return 0;
    }

    public void glAttachShader(int program, int shader){

    }

    public void glDetachShader(int program, int shader){

    }

    public void glLinkProgram(int program){

    }

    public void glDeleteProgram(int program){

    }

    /**
     * Leaves params untouched, so a status such as a link result reads as whatever the caller
     * stored there beforehand; the same holds for glGetShaderiv and glGetIntegerv.
     */
    public void glGetProgramiv(int program, int pname, int[] params, int offset){

    }

    public void glGetShaderiv(int shader, int pname, int[] params, int offset){

    }

    public String glGetProgramInfoLog(int program){
        return "";
    }

    public String glGetShaderInfoLog(int shader){
        return "";
    }

    public void glGenerateMipmap(int target){

    }

    /**
     * Returns 0, not the -1 that GL gives for an unknown name, so a caller testing for -1 treats
     * every uniform as found at location 0; glGetAttribLocation does the same.
     */
    public int glGetUniformLocation(int programID, String name){
        return 0;
    }

    public int glGetAttribLocation(int programID, String name){

        return 0;
    }

    public void glDisable(int cap){

    }

    public void glDisableVertexAttribArray(int index){

    }

    public void glBlendEquationSeparate(int modeRGB, int modeAlpha){

    }

    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels)
    {

    }

    public void glGetIntegerv(int pname, int[] params, int offset){

    }

    /**
     * Writes no names into textures, so the slots from offset to offset + n - 1 keep their prior
     * values; the glGen calls for framebuffers, renderbuffers and buffers behave the same way.
     */
    public void glGenTextures(int n, int[] textures, int offset){

    }

    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels){

    }

    public void glDeleteTextures(int n, int[] textures, int offset){
    }

    public void glDepthFunc(int func) {

    }

    public void glLineWidth(float width) {

    }

    public void glPolygonOffset(float factor, float units) {

    }

    public void glDeleteRenderbuffers(int n, int[] renderbuffers, int offset) {

    }

    public void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {

    }

    public void glGenFramebuffers(int n, int[] framebuffers, int offset) {

    }

    public void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {

    }

    public void glRenderbufferStorage(int target, int internalformat, int width, int height) {
    }

    public void glBindRenderbuffer(int target, int renderbuffer) {

    }

    public void glBindFramebuffer(int target, int framebuffer) {

    }

    public void glClearDepthf(float depth) {
    }

    public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) {

    }

    public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {

    }

    public void glDeleteBuffers(int n, int[] buffers, int offset) {
    }

    /**
     * The (target, size, data, usage) overload allocates the store; the (target, offset, size, data)
     * one writes into the existing store and allocates nothing. The argument types at the call
     * site pick one, and an override of one does not cover the other.
     */
    public void glBufferData(int target, int size, Buffer data, int usage) {
    }

    /**
     * Both glBufferData overloads are empty in this class, so neither one touches any buffer
     * storage here; the allocate-versus-write difference described above comes only from an
     * override.
     */
    public void glBufferData(int target, int offset, int size, Buffer data) {
    }

    public void glBindBuffer(int target, int buffer) {
    }

    public void glGenBuffers(int n, int[] buffers, int offset){

    }

    /**
     * Returns at once, since nothing in this class queues GL work to wait for.
     */
    public void glFinish() {
    }
}
