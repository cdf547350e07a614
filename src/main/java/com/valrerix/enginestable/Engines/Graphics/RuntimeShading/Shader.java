/*
 * Wraps a linked GL program and its shader objects, and leaves their GPU deletion to the engine's
 * update calls. Each Shader constructor registers a ShaderReference, which holds the Shader weakly
 * along with its GL ids, in a static list. lpUpdate moves references whose Shader was
 * garbage-collected into a pending-delete list, destroyImmediate queues one live Shader the same
 * way, and update issues the GL deletes for everything pending. The nested Builder turns source
 * text into a program in a fixed order: createProgram, compile the vertex, optional geometry and
 * fragment stages, then create, which links and wraps the result.
 */
package com.valrerix.enginestable.Engines.Graphics.RuntimeShading;

import JAVARuntime.FragmentGLSLFile;
import JAVARuntime.GeometryGLSLFile;
import JAVARuntime.VertexGLSLFile;

import android.opengl.GLES20;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.IOFileLoader;
import com.valrerix.enginestable.Engines.Utils.PFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Shader {
    /**
     * References for every tracked Shader, added by the constructors. Entries leave only through
     * lpUpdate, destroyImmediate or lostContext.
     */
    private static final List<ShaderReference> bufferReferences = new ArrayList<>();
    /**
     * References whose GL objects still need deleting. lpUpdate and destroyImmediate fill it, and
     * update drains it.
     */
    private static final List<ShaderReference> toDeleteBuffers = new ArrayList<>();
    /**
     * Scratch list that lets lpUpdate remove collected references after its scan instead of during
     * it, where removal would shift indices mid-loop.
     */
    private static final List<ShaderReference> asyncDelete = new ArrayList<>();

    /**
     * Gate that lets update drain the pending list at most once per lpUpdate call. update closes
     * it, and lpUpdate and lostContext reopen it.
     */
    private static final AtomicBoolean blockUpdate = new AtomicBoolean(false);

    /**
     * Deletes the GL objects of every pending reference, but only when the gate is open. The
     * compare-and-set from false to true both tests and closes the gate, so a second call before
     * the next lpUpdate does nothing. Locks are taken as bufferReferences then toDeleteBuffers,
     * the same nesting order lpUpdate and destroyImmediate use.
     */
    public static void update(){
        boolean b;
        synchronized (blockUpdate){
            b = blockUpdate.compareAndSet(false, true);
        }
        if(b){
            synchronized (bufferReferences){
                synchronized (toDeleteBuffers){
                    for(int i = 0; i < toDeleteBuffers.size(); i++){
                        ShaderReference bufferReference = toDeleteBuffers.get(i);
                        OGLES.glLinkProgram(bufferReference.program);

                        OGLES.glDetachShader(bufferReference.program, bufferReference.vertexShader);
                        OGLES.glDeleteShader(bufferReference.vertexShader);

                        // A geometry id of -1 marks a program built without a geometry stage, so
                        // there is nothing to detach or delete.
                        if(bufferReference.geometryShader >= 0){
                            OGLES.glDetachShader(bufferReference.program, bufferReference.geometryShader);
                            OGLES.glDeleteShader(bufferReference.geometryShader);
                        }

                        OGLES.glDetachShader(bufferReference.program, bufferReference.fragmentShader);
                        OGLES.glDeleteShader(bufferReference.fragmentShader);

                        OGLES.glDeleteProgram(bufferReference.program);
                    }
                    // Clearing once after the loop means each pending reference gets its deletes
                    // issued a single time.
                    toDeleteBuffers.clear();
                }
            }
        }
    }
    /**
     * Scans every registered reference and queues those whose Shader has been garbage-collected
     * for the next update, skipping null entries. Example: with three references where only the
     * second one's Shader was collected, that reference goes into toDeleteBuffers and asyncDelete,
     * removeAll drops it, and bufferReferences shrinks to two.
     */
    public static void lpUpdate(){
        synchronized (bufferReferences){
            synchronized (toDeleteBuffers){
                synchronized (asyncDelete){
                    for(int i = 0; i < bufferReferences.size(); i++){
                        ShaderReference reference = bufferReferences.get(i);
                        if(reference != null){
                            if(!reference.validate()){
                                toDeleteBuffers.add(reference);
                                asyncDelete.add(reference);
                            }
                        }
                    }
                    if(!asyncDelete.isEmpty()){
                        bufferReferences.removeAll(asyncDelete);
                        asyncDelete.clear();
                    }
                }
            }
        }
        // Reopening the gate here lets the next update call drain whatever this scan queued.
        synchronized (blockUpdate){
            blockUpdate.set(false);
        }
    }
    /**
     * Drops every tracked and pending reference without issuing any GL call, so ids from a lost
     * context are never passed to a delete, and reopens the update gate. Shaders created before
     * this point are no longer tracked at all.
     */
    public static void lostContext(){
        synchronized (bufferReferences){
            bufferReferences.clear();
        }
        synchronized (toDeleteBuffers){
            toDeleteBuffers.clear();
        }
        synchronized (blockUpdate){
            blockUpdate.set(false);
        }
    }


    /**
     * GL object ids fixed at construction; geometryShader is -1 when the program has no geometry
     * stage.
     */
    private final int program, vertexShader, geometryShader, fragmentShader;
    /**
     * Set by destroyImmediate. After that the getters and bind throw, while unbind still works.
     */
    private boolean garbage;

    /**
     * Runtime-facing wrapper, built lazily by toJAVARuntime and then reused.
     */
    JAVARuntime.Shader run;

    /**
     * Registers a reference with geometry id -1. From here on these ids are deleted through that
     * reference once this Shader is destroyed or collected.
     */
    public Shader(int program, int vertexShader, int fragmentShader) {
        this.program = program;
        this.vertexShader = vertexShader;
        this.geometryShader = -1;
        this.fragmentShader = fragmentShader;
        synchronized (bufferReferences){
            bufferReferences.add(new ShaderReference(this, program, vertexShader, fragmentShader));
        }
    }
    /**
     * Like the three-stage constructor, but records the geometry id so that update also detaches
     * and deletes that stage.
     */
    public Shader(int program, int vertexShader, int geometryShader, int fragmentShader) {
        this.program = program;
        this.vertexShader = vertexShader;
        this.geometryShader = geometryShader;
        this.fragmentShader = fragmentShader;
        synchronized (bufferReferences){
            bufferReferences.add(new ShaderReference(this, program, vertexShader, geometryShader, fragmentShader));
        }
    }

    public int getProgram() {
        // Each getter refuses to return ids after destroyImmediate, because those ids may already
        // be queued for deletion.
        if(garbage){
            throw new IllegalStateException("Can't bind a garbage shader");
        }
        return program;
    }

    public int getVertexShader() {
        if(garbage){
            throw new IllegalStateException("Can't bind a garbage shader");
        }
        return vertexShader;
    }

    public int getGeometryShader() {
        if(garbage){
            throw new IllegalStateException("Can't bind a garbage shader");
        }
        return geometryShader;
    }

    public int getFragmentShader() {
        if(garbage){
            throw new IllegalStateException("Can't bind a garbage shader");
        }
        return fragmentShader;
    }

    /**
     * Marks this Shader as garbage at once, so later bind and getter calls throw, then schedules a
     * search for its own reference on the engine. When found, that reference moves to
     * toDeleteBuffers for the next update, and the loop stops because each constructor registers
     * exactly one reference per Shader. A second call does nothing.
     */
    public void destroyImmediate(){
        if(!garbage){
            garbage = true;
            Shader me = this;
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    synchronized (bufferReferences){
                        for(int i = 0; i < bufferReferences.size(); i++){
                            ShaderReference reference = bufferReferences.get(i);
                            if(reference != null){
                                // Entries whose Shader was already collected are skipped here;
                                // lpUpdate queues those instead.
                                if(reference.weakTest()){
                                    if(reference.get() == me){
                                        synchronized (toDeleteBuffers){
                                            toDeleteBuffers.add(reference);
                                        }
                                        // Removing inside the indexed loop is harmless only
                                        // because the break follows immediately.
                                        bufferReferences.remove(reference);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void bind(){
        if(garbage){
            throw new IllegalStateException("Can't bind a garbage shader");
        }
        OGLES.glUseProgram(program);
    }
    /**
     * Does not check the garbage flag, so it still works after destroyImmediate.
     */
    public void unbind(){
        OGLES.glUseProgram(0);
    }

    public JAVARuntime.Shader toJAVARuntime(){
        // The first call creates the wrapper, and every later call returns that same instance.
        if(run == null){
            run = new JAVARuntime.Shader(this);
        }
        return run;
    }

    /**
     * Collects stage sources and records which steps have run. create checks these flags and
     * throws unless createProgram, each required compile step and then create were called in that
     * order.
     */
    public static class Builder {
        /**
         * Public source fields; assigning them directly skips the [highp] substitution that the
         * setters apply.
         */
        public String vertexCode, geometryCode, fragmentCode;

        private int program, vertexShader, geometryShader, fragmentShader;
        /**
         * enableGeometryShader decides whether create demands a geometry stage. Each compiled flag
         * is set only after its stage has been attached to the program.
         */
        private boolean programCreated, enableGeometryShader = false, compiledVertex, compiledGeometry, compiledFragment;

        public Builder(){}

        /**
         * Stores both sources unchanged, without the [highp] substitution the setters perform.
         */
        public Builder(String vertexCode, String fragmentCode) {
            this.vertexCode = vertexCode;
            this.fragmentCode = fragmentCode;
        }

        public String getVertexCode() {
            return vertexCode;
        }

        @Deprecated
        public Builder setVertexCode(PFile file) {
            // Reads a JSON script file and replaces each [highp] token with the engine's precision
            // setting. It then parses the JSON as a VertexShaderScript and keeps only what getCode
            // returns.
            String vertexCode = IOFileLoader.loadTextFromFile(file);
            vertexCode = vertexCode.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            vertexCode = Core.classExporter.getBuilder().fromJson(vertexCode, VertexShaderScript.class).getCode();
            this.vertexCode = vertexCode;
            return this;
        }

        public Builder setVertexCode(String vertexCode) {
            // Every [highp] token becomes the engine precision setting; a null argument throws
            // before anything is stored.
            vertexCode = vertexCode.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            this.vertexCode = vertexCode;
            return this;
        }

        public Builder setVertexCode(OHString vertexCode) {
            String code = vertexCode.toString();
            code = code.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            this.vertexCode = code;
            return this;
        }

        public Builder setVertexCode(VertexGLSLFile vertexCode) {
            // Loads the JSON through the class exporter from the file's path, using the main page
            // context. It then substitutes [highp] and extracts the code the same way as the PFile
            // overload.
            String shader = Core.classExporter.loadJson(vertexCode.getFilePath(), Main.pageToMainListener.getContext());
            shader = shader.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            shader = Core.classExporter.getBuilder().fromJson(shader, VertexShaderScript.class).getCode();
            this.vertexCode = shader;
            return this;
        }

        public String getFragmentCode() {
            return fragmentCode;
        }

        @Deprecated
        public Builder setFragmentCode(PFile file) {
            String fragmentCode = IOFileLoader.loadTextFromFile(file);
            fragmentCode = fragmentCode.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            fragmentCode = Core.classExporter.getBuilder().fromJson(fragmentCode, FragmentShaderScript.class).getCode();
            this.fragmentCode = fragmentCode;
            return this;
        }

        public Builder setFragmentCode(String fragmentCode) {
            fragmentCode = fragmentCode.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            this.fragmentCode = fragmentCode;
            return this;
        }

        public Builder setFragmentCode(OHString fragmentCode) {
            String code = fragmentCode.toString();
            code = code.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            this.fragmentCode = code;
            return this;
        }

        public Builder setFragmentCode(FragmentGLSLFile fragmentCode) {
            // Same pipeline as the vertex file overload, but parsed as a FragmentShaderScript.
            String shader = Core.classExporter.loadJson(fragmentCode.getFilePath(), Main.pageToMainListener.getContext());
            shader = shader.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            shader = Core.classExporter.getBuilder().fromJson(shader, FragmentShaderScript.class).getCode();
            this.fragmentCode = shader;
            return this;
        }

        public String getGeometryCode() {
            return geometryCode;
        }

        @Deprecated
        public Builder setGeometryCode(PFile file) {
            String geometryCode = IOFileLoader.loadTextFromFile(file);
            geometryCode = geometryCode.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            geometryCode = Core.classExporter.getBuilder().fromJson(geometryCode, FragmentShaderScript.class).getCode();
            this.geometryCode = geometryCode;
            return this;
        }

        public Builder setGeometryCode(String geometryCode) {
            geometryCode = geometryCode.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            this.geometryCode = geometryCode;
            return this;
        }

        public Builder setGeometryCode(GeometryGLSLFile geometryCode) {
            // Same pipeline, parsed as a GeometryShaderScript.
            String shader = Core.classExporter.loadJson(geometryCode.getFilePath(), Main.pageToMainListener.getContext());
            shader = shader.replace("[highp]", Core.settingsController.engine.HIGH_PRECISION);
            shader = Core.classExporter.getBuilder().fromJson(shader, GeometryShaderScript.class).getCode();
            this.geometryCode = shader;
            return this;
        }

        public boolean isGeometryShaderActive() {
            return enableGeometryShader;
        }

        /**
         * Must be true before compileGeometry is called; it also makes create require a compiled
         * geometry stage.
         */
        public Builder activateGeometryShader(boolean enableGeometryShader) {
            this.enableGeometryShader = enableGeometryShader;
            return this;
        }

        public boolean validateVertexShader(){
            return validateShaderCode(vertexCode);
        }
        public boolean validateFragmentShader(){
            return validateShaderCode(fragmentCode);
        }
        public boolean validateGeometryShader(){
            return validateShaderCode(geometryCode);
        }
        private boolean validateShaderCode(String code){
            // Null and empty strings both fail; whitespace-only code passes.
            if(code == null) return false;
            return !code.isEmpty();
        }

        /**
         * Unbinds any current program, then creates a new one. Every compile and create call
         * throws until this has run.
         */
        public Builder createProgram(){
            OGLES.glUseProgram(0);
            program = OGLES.glCreateProgram();
            programCreated = true;
            return this;
        }

        /**
         * Attaches the shader and marks the stage compiled without reading its compile status;
         * only the listener overload checks it.
         */
        public Builder compileVertex(){
            if(!programCreated){
                throw new RuntimeException("Can't compile vertex shader without a program");
            }
            if(!validateVertexShader()){
                throw new IllegalArgumentException("Vertex shader code is empty!");
            }

            vertexShader = OGLES.loadVertexShader(getVertexCode());
            OGLES.glAttachShader(program, vertexShader);
            compiledVertex = true;
            return this;
        }
        /**
         * Reads the compile log. If isCompiled finds an error, the listener gets the log, and the
         * shader is neither attached nor marked compiled, so a later create throws.
         */
        public Builder compileVertex(CompileErrorListener listener){
            if(!programCreated){
                throw new RuntimeException("Can't compile vertex shader without a program");
            }
            if(!validateVertexShader()){
                throw new IllegalArgumentException("Vertex shader code is empty!");
            }

            vertexShader = OGLES.loadVertexShader(getVertexCode());
            String out = getShaderOutput(vertexShader);
            if(!isCompiled(out)){
                listener.onError(out);
            } else {
                OGLES.glAttachShader(program, vertexShader);
                compiledVertex = true;
            }
            return this;
        }
        public boolean isVertexCompiled(){
            return compiledVertex;
        }

        /**
         * The checks run in a fixed order, each one throwing: program exists, code is non-empty,
         * geometry is enabled on this builder, engine GL version is at least 3.1, and the device
         * supports geometry shaders.
         */
        public Builder compileGeometry(){
            if(!programCreated){
                throw new RuntimeException("Can't compile geometry shader without a program");
            }
            if(!validateGeometryShader()){
                throw new IllegalArgumentException("Geometry shader code is empty!");
            }
            if(!enableGeometryShader){
                throw new IllegalArgumentException("Geometry shader is not enabled on this instance!");
            }
            if(!(Core.settingsController.engine.getOGLVersionFloat() >= 3.1f)){
                throw new IllegalArgumentException("Geometry shader requires Opengl3.1!");
            }
            if(!GPUPlatform.isSupportGeometryShader()){
                throw new IllegalArgumentException("Geometry shader is not supported on this device!");
            }

            geometryShader = OGLES.loadGeometryShader(getGeometryCode());
            OGLES.glAttachShader(program, geometryShader);
            compiledGeometry = true;
            return this;
        }
        /**
         * Same checks as compileGeometry, then the same listener-based handling as
         * compileVertex(listener).
         */
        public Builder compileGeometry(CompileErrorListener listener){
            if(!programCreated){
                throw new RuntimeException("Can't compile vertex shader without a program");
            }
            if(!validateGeometryShader()){
                throw new IllegalArgumentException("Geometry shader code is empty!");
            }
            if(!enableGeometryShader){
                throw new IllegalArgumentException("Geometry shader is not enabled on this instance!");
            }
            if(!(Core.settingsController.engine.getOGLVersionFloat() >= 3.1f)){
                throw new IllegalArgumentException("Geometry shader requires Opengl3.1!");
            }
            if(!GPUPlatform.isSupportGeometryShader()){
                throw new IllegalArgumentException("Geometry shader is not supported on this device!");
            }

            geometryShader = OGLES.loadGeometryShader(getGeometryCode());
            String out = getShaderOutput(geometryShader);
            if(!isCompiled(out)){
                listener.onError(out);
            } else {
                OGLES.glAttachShader(program, geometryShader);
                compiledGeometry = true;
            }
            return this;
        }
        public boolean isGeometryCompiled(){
            return compiledGeometry;
        }

        public Builder compileFragment(){
            if(!programCreated){
                throw new RuntimeException("Can't compile fragment shader without a program");
            }
            if(!validateFragmentShader()){
                throw new IllegalArgumentException("Fragment shader code is empty!");
            }

            fragmentShader = OGLES.loadFragmentShader(getFragmentCode());
            OGLES.glAttachShader(program, fragmentShader);
            compiledFragment = true;
            return this;
        }
        /**
         * Same listener-based handling as compileVertex(listener), applied to the fragment stage.
         */
        public Builder compileFragment(CompileErrorListener listener){
            if(!programCreated){
                throw new RuntimeException("Can't compile fragment shader without a program");
            }
            if(!validateFragmentShader()){
                throw new IllegalArgumentException("Fragment shader code is empty!");
            }

            fragmentShader = OGLES.loadFragmentShader(getFragmentCode());
            String out = getShaderOutput(fragmentShader);
            if(!isCompiled(out)){
                listener.onError(out);
            } else {
                OGLES.glAttachShader(program, fragmentShader);
                compiledFragment = true;
            }
            return this;
        }
        public boolean isFragmentCompiled(){
            return compiledFragment;
        }

        //true if has no errors
        public boolean isCompiled(String out){
             // Null or empty output counts as success. Otherwise each line is checked, skipping
             // separator lines of dashes, and a line that contains "syntax error" or starts with
             // "ERROR" fails the whole log. Example: a log of "WARNING: unused" then "ERROR:
             // undeclared" fails on its second line, while a log with only the warning passes.
             if(out == null) return true;
             if(out.isEmpty()) return true;
             String[] lines = out.split("\n");
             for(int i = 0; i < lines.length; i++){
                 String line = lines[i];
                 if(line.equals("-------------")) continue;
                 if(line.contains("syntax error")) return false;
                 if(line.startsWith("ERROR")) return false;
             }

             return true;
        }

        /**
         * Links without checking the result and wraps the ids. The geometry id is included only
         * when that stage was compiled and is still enabled.
         */
        public Shader create(){
            if(!programCreated){
                throw new RuntimeException("Can't create shader without a program");
            }
            if(!compiledVertex){
                throw new RuntimeException("Can't create shader without vertex shader");
            }
            if(!compiledGeometry && enableGeometryShader){
                throw new RuntimeException("Can't create shader without geometry shader when the geometry shader is enabled on the builder instance");
            }
            if(!compiledFragment){
                throw new RuntimeException("Can't create shader without fragment shader");
            }

            OGLES.glLinkProgram(program);

            if(compiledGeometry && enableGeometryShader){
                return new Shader(program, vertexShader, geometryShader, fragmentShader);
            }

            return new Shader(program, vertexShader, fragmentShader);
        }

        /**
         * Links the program and gathers its log plus the vertex, geometry (only when compiled) and
         * fragment logs, joined by newlines. An error is recorded if either log fails isCompiled,
         * but if either log contains "Link was successful" the error is cleared.
         */
        public Shader create(ShaderErrorListener listener){
            if(!programCreated){
                throw new RuntimeException("Can't create shader without a program");
            }
            if(!compiledVertex){
                throw new RuntimeException("Can't create shader without vertex shader");
            }
            if(!compiledGeometry && enableGeometryShader){
                throw new RuntimeException("Can't create shader without geometry shader when the geometry shader is enabled on the builder instance");
            }
            if(!compiledFragment){
                throw new RuntimeException("Can't create shader without fragment shader");
            }

            OGLES.glLinkProgram(program);
            // The program stays bound while its logs are read and is unbound again after the error
            // check.
            OGLES.glUseProgram(program);

            String programOut = getProgramInfoLog(program);
            // Example: with no geometry stage, an empty vertex log and a fragment log "ERROR: x",
            // the joined text "\nERROR: x" trims to "ERROR: x".
            String shaderOut = (getShaderInfoLog(vertexShader) + "\n" + (compiledGeometry ? getShaderInfoLog(geometryShader) + "\n" : "") + getShaderInfoLog(fragmentShader)).trim();
            boolean error = !(isCompiled(programOut) && isCompiled(shaderOut));

            if(error){
                if(programOut.contains("Link was successful") || shaderOut.contains("Link was successful")){
                    error = false;
                }
            }

            if(error){
                listener.onError(programOut, shaderOut);
            }

            OGLES.glUseProgram(0);

            // The caller must handle null. No Shader is made, so this program and its shaders are
            // deleted here.
            if(error) {
                OGLES.glDeleteShader(vertexShader);
                if(compiledGeometry){
                    OGLES.glDeleteShader(geometryShader);
                }
                OGLES.glDeleteShader(fragmentShader);
                OGLES.glDeleteProgram(program);
                return null;
            }

            if(enableGeometryShader && compiledGeometry){
                return new Shader(program, vertexShader, geometryShader, fragmentShader);
            }

            return new Shader(program, vertexShader, fragmentShader);
        }

        /**
         * Returns the compile log only when GL_COMPILE_STATUS is 0 and the log is non-empty; a
         * successful compile yields an empty string. Any thrown exception or error is printed and
         * returned as text beginning with "Exception:".
         */
        private String getShaderOutput(int shader){
            try {
                int[] linkStatus = new int[1];
                OGLES.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, linkStatus, 0);
                if (linkStatus[0] == 0) {
                    String out = GLES20.glGetShaderInfoLog(shader);
                    if(out != null){
                        if(!out.isEmpty()){
                            return out;
                        }
                    }
                }
            } catch (Exception | Error e){
                e.printStackTrace();
                return "Exception: " + e.toString();
            }
            return "";
        }
        /**
         * Returns the program info log, or an empty string when there is none; exceptions are
         * turned into text as in getShaderOutput.
         */
        private String getProgramInfoLog(int shader){
            try {
                String out = OGLES.glGetProgramInfoLog(shader);
                if(out != null){
                    if(!out.isEmpty()){
                        return out;
                    }
                }
            } catch (Exception | Error e){
                e.printStackTrace();
                return "Exception: " + e.toString();
            }
            return "";
        }
        /**
         * Unlike getShaderOutput, this returns the log whatever the compile status, so warnings
         * from a successful compile also reach isCompiled.
         */
        private String getShaderInfoLog(int program){
            try {
                String out = OGLES.glGetShaderInfoLog(program);
                if(out != null){
                    if(!out.isEmpty()){
                        return out;
                    }
                }
            } catch (Exception | Error e){
                e.printStackTrace();
                return "Exception: " + e.toString();
            }
            return "";
        }
    }
}
