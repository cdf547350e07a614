/*
 * Holds the source of one vertex and fragment shader pair, plus its named entries and requests,
 * and turns them into an OpenGL ES program on demand. getProgram compiles and links once and
 * caches the handle. Because the cache lives in transient fields, the GL objects are built again
 * after deserialization or after destroy clears the loaded flag. clone gives a copy whose GL state
 * starts unloaded. All GL work goes through OGLES and needs a current GL context on the calling
 * thread.
 */
package com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

public class ShaderV2 {

    public boolean useDIFFSolver;

    /**
     * The GL handles and the loaded flag are transient, so serialization skips them and a restored
     * instance starts with shaderLoadedInOGL false and builds its program again.
     */
    private transient int mProgram;
    private transient int vertexShader;
    private transient int fragmentShader;
    private transient boolean shaderLoadedInOGL;

    public String name;
    public int version = 0;
    private String vertexCode;
    private String fragmentCode;
    /**
     * This stays null when the three-argument constructor is used, and findEntryTittle and clone
     * both iterate it without a null check.
     */
    private ShaderEntry[] entries;
    private ShaderRequests requests;

    public ShaderV2(String vertexCode, String fragmentCode, ShaderRequests requests){
        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;
        this.requests = requests;
    }

    public ShaderV2(String name, String vertexCode, String fragmentCode, ShaderEntry[] entries, ShaderRequests requests){
        this.name = name;

        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;

        this.entries = entries;

        this.requests = requests;

        useDIFFSolver = false;
    }

    public ShaderV2(String vertexCode, String fragmentCode, ShaderEntry[] entries, ShaderRequests requests){
        this.name = StringUtils.randomUUID();

        this.vertexCode = vertexCode;
        this.fragmentCode = fragmentCode;

        this.entries = entries;

        this.requests = requests;

        useDIFFSolver = false;
    }

    public String getFragmentCode() {
        return fragmentCode;
    }

    public String getVertexCode() {
        return vertexCode;
    }

    public ShaderRequests getRequests() {
        return requests;
    }

    public ShaderEntry[] getEntries() {
        return entries;
    }

    /**
     * Changing the source after getProgram has run does not touch the cached program; the new code
     * is used only after destroy and another getProgram.
     */
    public void setVertexCode(String vertexCode) {
        this.vertexCode = vertexCode;
    }

    public void setFragmentCode(String fragmentCode) {
        this.fragmentCode = fragmentCode;
    }

    public void setEntries(ShaderEntry[] entries) {
        this.entries = entries;
    }

    /**
     * Linear search by codeName that returns the name of the first match, or the literal "Not
     * found entry" when nothing matches.
     */
    public String findEntryTittle(String codeName){
        for(ShaderEntry shaderEntry : entries){
            if(shaderEntry.codeName.equals(codeName)){
                return shaderEntry.name;
            }
        }

        return "Not found entry";
    }

    public int getProgram(){
        if(shaderLoadedInOGL)return mProgram;

        // Unbinds whatever program is current before the new shader objects are created.
        OGLES.glUseProgram(0);

        vertexShader = OGLES.loadVertexShader(getVertexCode());
        fragmentShader = OGLES.loadFragmentShader(getFragmentCode());

        int program = OGLES.glCreateProgram();    // create empty OpenGL ES Program

        OGLES.glAttachShader(program, vertexShader);   // add the vertex shader to program
        OGLES.glAttachShader(program, fragmentShader);

        OGLES.glLinkProgram(program);                  // creates OpenGL ES program executable

        // The handle and flag are stored only after linking, so the early return above gives this
        // same program until destroy resets the flag.
        mProgram = program;

        shaderLoadedInOGL = true;

        return program;
    }

    /**
     * glGetError returns and clears one pending error flag, so the result reflects any error
     * raised since the last check, not only one from these shaders. It returns false and logs the
     * GLU error text when an error is pending; otherwise it logs the vertex source with "Success".
     */
    boolean CheckShader(String vsource, String fsource){
        boolean status = true;

        int err = GLES20.glGetError();

        if (err != GLES20.GL_NO_ERROR) {
            status = false;
            Core.console.logError("Could not create shaders " + vsource + " " + GLU.gluErrorString(err));
        } else {
            Core.console.logError("Success " + vsource);
        }
        return status;
    }

    /**
     * A zero GL_INFO_LOG_LENGTH means the program has no log, and that case returns "NOLOG"
     * instead of calling glGetProgramInfoLog.
     */
    public static String getProgramInfoLog( int obj ) {
        // Return "NOLOG" if we have no info log
        int[] logLength = new int[1];
        OGLES.glGetProgramiv(obj,GLES20.GL_INFO_LOG_LENGTH,logLength,0);
        if( logLength[0] == 0 ) return "NOLOG";

        return OGLES.glGetProgramInfoLog(obj);
    }

    public static String getShaderInfoLog( int obj ) {
        int[] logLength = new int[1];
        OGLES.glGetShaderiv(obj,GLES20.GL_INFO_LOG_LENGTH,logLength,0);

        return OGLES.glGetShaderInfoLog(obj);
    }

    public ShaderV2 setVersion(int version){
        this.version = version;
        return this;
    }

    public ShaderV2 setRequests(ShaderRequests requests){
        this.requests = requests;
        return this;
    }

    /**
     * Returns this so it can follow clone, for example shader.clone().randomizeName() gives a copy
     * with a name of its own.
     */
    public ShaderV2 randomizeName(){
        this.name = StringUtils.randomUUID();
        return this;
    }

    /**
     * Copies the sources, clones requests and each entry, and keeps the name. version is not
     * carried over, so the copy has version 0, and its GL fields start unloaded so it links its
     * own program. requests and entries must be non-null.
     */
    @Override
    public ShaderV2 clone() {
        ShaderV2 shaderV2 = new ShaderV2(vertexCode, fragmentCode, getRequests().clone());
        shaderV2.name = name;
        ShaderEntry[] shaderEntries = new ShaderEntry[entries.length];

        for(int i = 0; i < entries.length; i++){
            shaderEntries[i] = entries[i].clone();
        }

        shaderV2.setEntries(shaderEntries);

        return shaderV2;
    }

    /**
     * Releases the shaders and program only when they were built; clearing the flag lets a later
     * getProgram compile and link again.
     */
    public void destroy(){
        if(shaderLoadedInOGL) {
            OGLES.glLinkProgram(mProgram);

            OGLES.glDetachShader(mProgram, vertexShader);
            OGLES.glDeleteShader(vertexShader);
            OGLES.glDetachShader(mProgram, fragmentShader);
            OGLES.glDeleteShader(fragmentShader);
            OGLES.glDeleteProgram(mProgram);

            shaderLoadedInOGL = false;
        }
    }

}
