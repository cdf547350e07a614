/*
 * Hands scripts a GL shader program held by an engine RuntimeShading.Shader. The nested Builder
 * forwards each step to an engine builder it owns and returns itself for chaining. create turns
 * the engine's result into a new script-side Shader through toJAVARuntime.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of a linked GL shader program; built with Shader.Builder and used through
 * OGLES.withShader.
 */
@ClassCategory(cat = {"Graphics"})
public class Shader {
    // Final, so a script-side Shader stays bound to one engine shader, and getProgram and destroy
    // both act on it.
    @IgnoreAutoComplete
    public final com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader shader;

    @IgnoreAutoComplete
    public Shader(com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader shader) {
        this.shader = shader;
    }

    public int getProgram() {
        return shader.getProgram();
    }

    public void destroy() {
        // Calls the engine's destroyImmediate; the program id returned by getProgram is not
        // cleared here.
        shader.destroyImmediate();
    }

    /**
     * Steps: setVertexCode / setFragmentCode, createProgram, compileVertex, compileFragment,
     * create.
     */
    public static class Builder {
        /**
         * Each script builder gets its own engine builder, created with it, and every setter and
         * compile step mutates that same instance, so one Builder cannot serve two shaders
         * independently.
         */
        private final com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader.Builder builder =
                new com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader.Builder();

        public Builder() {
        }

        public Builder setVertexCode(String code) {
            builder.setVertexCode(code == null ? "" : code);
            return this;
        }

        public Builder setVertexCode(VertexShader shader) {
            // A null VertexShader becomes null code, which the String overload stores as "".
            return setVertexCode(shader == null ? null : shader.code);
        }

        public Builder setFragmentCode(String code) {
            builder.setFragmentCode(code == null ? "" : code);
            return this;
        }

        public Builder setFragmentCode(FragmentShader shader) {
            return setFragmentCode(shader == null ? null : shader.code);
        }

        public Builder setGeometryCode(String code) {
            builder.setGeometryCode(code == null ? "" : code);
            // The geometry stage is switched on only for non-null, non-empty code, so passing null
            // or "" later switches it off again.
            builder.activateGeometryShader(code != null && !code.isEmpty());
            return this;
        }

        public Builder setGeometryCode(GeometryShader shader) {
            return setGeometryCode(shader == null ? null : shader.code);
        }

        public Builder createProgram() {
            builder.createProgram();
            return this;
        }

        public Builder compileVertex() {
            builder.compileVertex();
            return this;
        }

        public Builder compileGeometry() {
            builder.compileGeometry();
            return this;
        }

        public Builder compileFragment() {
            builder.compileFragment();
            return this;
        }

        /**
         * Links the program.
         */
        public Shader create() {
            return builder.create().toJAVARuntime();
        }
    }
}
