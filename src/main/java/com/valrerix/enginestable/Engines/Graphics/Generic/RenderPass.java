/*
 * Turns the source produced by a RealtimeConditionalCompiler into a Shader, with a vertex stage, a
 * fragment stage and an optional geometry stage, and rebuilds it when the compiler reports
 * modifications. prepareRender compiles lazily, on first use or after an invalidation. Each call
 * to it must be paired with endRender, because the rendering flag rejects a second prepareRender
 * before the first has ended. parallelPreRender can build the source strings ahead of time, and
 * the next compile uses those strings once and then clears them. After a vertex or fragment
 * compile failure, compileErrors stays set and every later prepareRender returns false without
 * retrying.
 */
package com.valrerix.enginestable.Engines.Graphics.Generic;

import com.valrerix.enginestable.Engines.Graphics.RTCC.RealtimeConditionalCompiler;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.util.Objects;

public class RenderPass {

    private final boolean DEBUG_SHADERS_ERRORS = false;
    private final boolean DEBUG_POS_RTCC = false;
    /**
     * Source generator for the three stages; conditions and integers set on this pass are
     * forwarded to it.
     */
    private final RealtimeConditionalCompiler rtcc;
    /**
     * Only meaningful together with shader and compileErrors, as combined in isCompiled.
     */
    private boolean compiled = false;
    private boolean compileErrors = false;
    private Shader shader = null;
    /**
     * True between a successful prepareRender and its endRender.
     */
    private boolean rendering;
    private ShaderAttributes shaderAttributes;
    /**
     * Replaced with a fresh instance on each successful compile, so cached values never carry over
     * to a new program.
     */
    private ShaderCache shaderCache;
    private String vertexError;
    private String geometryError;
    private String fragmentError;
    private String programError;
    private String shaderError;
    /**
     * Source prebuilt by parallelPreRender; null means prepareRender builds that stage itself.
     */
    private String compiledVertex = null;
    private String compiledGeometry = null;
    private String compiledFragment = null;

    public RenderPass(RealtimeConditionalCompiler realtimeConditionalCompiler) {
        rtcc = realtimeConditionalCompiler;
    }

    /**
     * Acts only on an already compiled pass. When the compiler reports changes, it prebuilds all
     * three sources, acknowledges the change, and drops the shader so the next prepareRender
     * compiles from the prebuilt strings.
     */
    public void parallelPreRender() {
        if (isCompiled()) {
            if (rtcc.checkForModifications()) {
                compiledVertex = rtcc.buildVertex();
                compiledGeometry = rtcc.buildGeometry();
                compiledFragment = rtcc.buildFragment();

                rtcc.setCompileUpdated();

                compiled = false;
                shader = null;
                compileErrors = false;
            }
        }
    }

    public boolean prepareRender() {
        return prepareRender(false);
    }

    /**
     * Returns true when a compiled shader is ready and the pass has entered the rendering state,
     * and false when compiling fails or is blocked by earlier errors. The shader is left unbound,
     * so the caller still needs bindShader.
     */
    public boolean prepareRender(boolean info) {
        if (rendering) {
            throw new RuntimeException("the \"endRender()\" method was not called");
        }

        // Invalidation only applies to a working shader; a pass with compileErrors set never
        // reaches this reset.
        if (isCompiled()) {
            if (rtcc.checkForModifications()) {
                //invalidate the shader so it gets recompiled
                compiled = false;
                shader = null;
                compileErrors = false;
            }
        }

        if (isCompiled()) {
            rendering = true;
            return true;
        } else {
            if (!compileErrors) {
                //compiling the shaders
                validateShaders();

                // Prebuilt strings from parallelPreRender take priority over building now.
                String compiledVertex = this.compiledVertex == null ? rtcc.buildVertex() : this.compiledVertex;
                String compiledGeometry = this.compiledGeometry == null ? rtcc.buildGeometry() : this.compiledGeometry;
                String compiledFragment = this.compiledFragment == null ? rtcc.buildFragment() : this.compiledFragment;

                Shader.Builder builder = new Shader.Builder();
                builder.setVertexCode(compiledVertex);
                // The geometry stage is used only for non-null, non-empty source; an empty string
                // means a vertex-and-fragment program.
                if (compiledGeometry != null && !compiledGeometry.isEmpty()) {
                    builder.setGeometryCode(compiledGeometry).activateGeometryShader(true);
                }
                builder.setFragmentCode(compiledFragment);

                // The prebuilt strings are consumed here, so a later recompile builds fresh source
                // unless parallelPreRender supplies more.
                this.compiledVertex = null;
                this.compiledGeometry = null;
                this.compiledFragment = null;
                rtcc.setCompileUpdated();

                builder.createProgram();

                builder.compileVertex();
                if (builder.isGeometryShaderActive()) {
                    builder.compileGeometry();
                }
                builder.compileFragment();

                // A vertex or fragment failure sets compileErrors, which permanently blocks
                // further attempts through isCompiled.
                if (!builder.isVertexCompiled()) {
                    compileErrors = true;
                } else if (!builder.isFragmentCompiled()) {
                    compileErrors = true;
                } else {
                    shader = builder.create();

                    // A null result leaves both compiled and compileErrors false, so the next
                    // prepareRender tries to compile again.
                    if (shader != null) {
                        compiled = true;

                        // Attribute and uniform locations are resolved while the new program is
                        // bound, then the program is unbound again.
                        shader.bind();
                        shaderAttributes = newShaderAttributes(shader.getProgram());
                        shaderCache = new ShaderCache();
                        shader.unbind();

                        rendering = true;
                        programError = null;
                        vertexError = null;
                        geometryError = null;
                        fragmentError = null;
                        shaderError = null;

                        // With info set, the numbered vertex and fragment source is printed, for
                        // example "[0]:line" per line.
                        if (info) {
                            String t = "RenderPassDump\n";
                            t += "Vertex:\n";
                            t += codeToString(compiledVertex);

                            t += "\n";
                            t += "Fragment:\n";
                            t += codeToString(compiledFragment);

                            System.out.println(t);
                            return true;
                        }

                        return true;
                    } else {
                        System.out.println("Shader compile error");

                        if (info) {
                            String t = "RenderPassDump\n";
                            t += "Vertex:\n";
                            t += codeToString(compiledVertex);

                            t += "\n";
                            t += "Fragment:\n";
                            t += codeToString(compiledFragment);

                            System.out.println(t);
                        }
                    }
                }

                if (compileErrors) {
                    System.out.println("Vertex/Fragment shader was not compiled successfully");
                }

                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * @return a binded shader
     */
    public Shader bindShader() {
        // Throws NullPointerException if no shader has been compiled yet or it was just
        // invalidated.
        shader.bind();
        return shader;
    }

    /**
     * Throws if no prepareRender is open; otherwise it unbinds the shader and clears the rendering
     * flag.
     */
    public void endRender() {
        if (!rendering) {
            throw new RuntimeException("the \"prepareRender()\" method was not called");
        }

        rendering = false;
        shader.unbind();
    }


    private void validateShaders() {
        // Only the base sources are checked, so a missing geometry stage is allowed.
        Objects.requireNonNull(rtcc.getBaseVertexCode(), "Can't build a null vertex shader");
        Objects.requireNonNull(rtcc.getBaseFragmentCode(), "Can't build a null fragment shader");
    }

    /**
     * Public, non-final hook: a subclass can return a ShaderAttributes subclass, which
     * getShaderAttributes then casts to the caller's type.
     */
    public ShaderAttributes newShaderAttributes(int program) {
        return new ShaderAttributes(program);
    }

    private boolean isCompiled() {
        return compiled && shader != null && !compileErrors;
    }

    /**
     * Unchecked cast: asking for the wrong subtype fails with ClassCastException at the caller's
     * assignment, and the result is null before the first successful compile.
     */
    public <T extends ShaderAttributes> T getShaderAttributes() {
        return (T) shaderAttributes;
    }

    public <T extends ShaderCache> T getShaderCache() {
        return (T) shaderCache;
    }

    public String getVertexError() {
        return vertexError;
    }

    public String getGeometryError() {
        return geometryError;
    }

    public String getFragmentError() {
        return fragmentError;
    }

    public String getProgramError() {
        return programError;
    }

    public String getShaderError() {
        return shaderError;
    }

    /**
     * Null-safe variant that returns an empty string for a null pass.
     */
    public static String toString(RenderPass toString) {
        return toString != null ? toString.toString() : "";
    }

    @Override
    public String toString() {
        // Dumps the uncompiled base sources of all three stages, not the conditionally built
        // result.
        String t = "Vertex:\n";
        t += codeToString(rtcc.getBaseVertexCode());
        t += "\n";
        t += "Geometry:\n";
        t += codeToString(rtcc.getBaseGeometryCode());
        t += "\n";
        t += "Fragment:\n";
        t += codeToString(rtcc.getBaseFragmentCode());
        return t;
    }

    /**
     * Numbers each line from zero, so "a\nb" becomes "[0]:a\n[1]:b\n"; null input gives null.
     */
    public static String codeToString(OHString code) {
        if (code == null) {
            return null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            String[] lines = code.splitToString("\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                stringBuilder.append("[").append(i).append("]").append(":").append(line).append("\n");
            }

            return stringBuilder.toString();
        }
    }

    public static String codeToString(String code) {
        if (code == null) {
            return null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            // String.split drops trailing empty strings, so "a\n\n" yields just "[0]:a\n".
            String[] lines = code.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                stringBuilder.append("[").append(i).append("]").append(":").append(line).append("\n");
            }

            return stringBuilder.toString();
        }
    }

    public void setCondition(String conditionName, boolean condition) {
        rtcc.setCondition(conditionName, condition);
    }

    public void setInteger(String conditionName, int condition) {
        rtcc.setInteger(conditionName, condition);
    }

    /**
     * The copy shares no compile state: it starts uncompiled with a cloned compiler and compiles
     * on its first prepareRender.
     */
    public static RenderPass clone(RenderPass pass) {
        if (pass == null) return null;
        return new RenderPass(pass.rtcc.clone());
    }

}
