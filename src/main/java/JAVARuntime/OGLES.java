/*
 * Drives one shader draw at a time on the engine's OpenGL ES backend. withShader makes the
 * shader's program current and resets the texture-unit counter. Attribute calls look each name up
 * in that program, enable the location and record it. Uniform calls look up the location and set
 * the value, and uniformTexture takes units in turn from the counter. Draw calls issue element
 * draws from an index buffer. releaseShader disables the recorded attributes, unbinds the program
 * and clears the state, after which lookups throw until the next withShader.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws with a Shader from a script: withShader, then attributes, uniforms and textures by their
 * GLSL names, then a draw call, then releaseShader. The GL calls go through the engine's OGLES
 * backend; the subclasses name the GL version the shader code is written for.
 */
@ClassCategory(cat = {"Graphics"})
public abstract class OGLES {
    // Standard GL enum values kept private, so scripts use the named helpers; GL_TEXTURE0 + n
    // selects texture unit n.
    private static final int GL_TEXTURE0 = 33984;
    private static final int GL_TRIANGLES = 4;
    private static final int GL_LINES = 1;
    private static final int GL_COLOR_BUFFER_BIT = 16384;
    private static final int GL_DEPTH_BUFFER_BIT = 256;

    // Null outside a withShader/releaseShader pair; requireProgram checks it before any lookup.
    private Shader shader;
    // The program id is read once in withShader and reset to 0 on release.
    private int program;
    // Off by default, so a missing attribute name throws; releaseShader does not reset it, so the
    // setting carries over to later shaders.
    private boolean ignoreAttributeException;
    // Counts the texture units used since withShader; uniformTexture takes the current value and
    // increments it.
    private int shaderTextureQuantity;
    // Locations enabled since the last release, each listed at most once, so releaseAttributes
    // disables each exactly once.
    private final List<Integer> enabledAttributes = new ArrayList<>();

    /**
     * The OpenGL ES version this instance targets (2.0, 3.0 or 3.1).
     */
    public abstract float getVersion();

    public void withShader(Shader shader) {
        this.shader = shader;
        this.program = shader.getProgram();
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUseProgram(program);
        // Units restart at 0 for each shader. Attributes enabled under an earlier shader stay
        // recorded until releaseAttributes or releaseShader runs.
        shaderTextureQuantity = 0;
    }

    public Shader getShader() {
        return shader;
    }

    /**
     * Disables the attributes set since withShader and unbinds the program.
     */
    public void releaseShader() {
        // Disables the attributes first, then unbinds the program and resets the state, so later
        // uniform calls are rejected by requireProgram.
        releaseAttributes();
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUseProgram(0);
        shader = null;
        program = 0;
        shaderTextureQuantity = 0;
    }

    /**
     * When set, an attribute the shader does not have is skipped instead of throwing.
     */
    public void setIgnoreAttributeException(boolean ignore) {
        this.ignoreAttributeException = ignore;
    }

    public int getShaderTextureQuantity() {
        return shaderTextureQuantity;
    }

    /**
     * The texture unit the next uniformTexture binds to.
     */
    public void setShaderTextureQuantity(int quantity) {
        // Lets a script start texture units past ones that other code uses; withShader and
        // releaseShader reset it to 0.
        this.shaderTextureQuantity = quantity;
    }

    // Every attribute and uniform lookup goes through here, so none of them reaches GL without a
    // current shader.
    private int requireProgram() {
        if (shader == null) throw new IllegalStateException("Call withShader before setting attributes or uniforms");
        return program;
    }

    private int attributeLocation(String name) {
        int location = com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glGetAttribLocation(requireProgram(), name);
        // GL returns -1 for an unknown name. With ignoreAttributeException set, -1 comes back and
        // the caller skips the attribute.
        if (location < 0 && !ignoreAttributeException) {
            throw new IllegalArgumentException("Attribute " + name + " not found in the shader");
        }
        return location;
    }

    private boolean attribute(String name, NativeFloatBuffer buffer, int size) {
        int location = attributeLocation(name);
        // A missing location or a null buffer returns false without touching GL state.
        if (location < 0 || buffer == null) return false;
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glEnableVertexAttribArray(location);
        // The location is recorded only once, even if it is set again before the draw.
        if (!enabledAttributes.contains(location)) enabledAttributes.add(location);
        // Points the location at the buffer with size components per vertex (1 for attributeFloat
        // up to 4 for attributeVector4); the boolean comes from the buffer's setAttribute.
        return buffer.buffer.setAttribute(location, size, 0);
    }

    public boolean attributeFloat(String name, NativeFloatBuffer buffer) {
        return attribute(name, buffer, 1);
    }

    public boolean attributeVector2(String name, NativeFloatBuffer buffer) {
        return attribute(name, buffer, 2);
    }

    public boolean attributeVector3(String name, NativeFloatBuffer buffer) {
        return attribute(name, buffer, 3);
    }

    public boolean attributeVector4(String name, NativeFloatBuffer buffer) {
        return attribute(name, buffer, 4);
    }

    public void releaseAttributes() {
        for (int location : enabledAttributes) {
            com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glDisableVertexAttribArray(location);
        }
        // Clearing the list means a second release does not disable anything again.
        enabledAttributes.clear();
    }

    /**
     * Location of a uniform, -1 when the shader has none of that name (setting it then does
     * nothing, as in GL).
     */
    private int uniform(String name) {
        return com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glGetUniformLocation(requireProgram(), name);
    }

    public void uniformFloat(String name, float value) {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform1f(uniform(name), value);
    }

    public void uniformInt(String name, int value) {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform1i(uniform(name), value);
    }

    public void uniformVector(String name, float x, float y) {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform2f(uniform(name), x, y);
    }

    public void uniformVector(String name, float x, float y, float z) {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform3f(uniform(name), x, y, z);
    }

    public void uniformVector(String name, float x, float y, float z, float w) {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform4f(uniform(name), x, y, z, w);
    }

    public void uniformVector(String name, Vector2 vector) {
        // vector must not be null; its engine x and y go to a vec2 uniform, and the Vector3 form
        // sends x, y and z.
        uniformVector(name, vector.instance.x, vector.instance.y);
    }

    public void uniformVector(String name, Vector3 vector) {
        uniformVector(name, vector.instance.x, vector.instance.y, vector.instance.z);
    }

    public void uniformColor(String name, float r, float g, float b, float a) {
        uniformVector(name, r, g, b, a);
    }

    public void uniformColor(String name, Color color) {
        // Sends the colour as four floats from the getFloat accessors, in r, g, b, a order, to a
        // vec4 uniform.
        uniformVector(name, color.getFloatRed(), color.getFloatGreen(), color.getFloatBlue(), color.getFloatAlpha());
    }

    public void uniformMatrix4(String name, float[] matrix) {
        // Sends one matrix, not transposed (GL reads it column-major), so the array needs 16
        // floats from index 0.
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniformMatrix4fv(uniform(name), 1, false, matrix, 0);
    }

    /**
     * Binds the texture to the next free texture unit and points the sampler at it.
     */
    public void uniformTexture(String name, Texture texture) {
        // The unit is taken before binding, so the counter moves on even if the bind or the
        // uniform call throws; two textures in a row get units 0 and 1.
        int unit = shaderTextureQuantity++;
        // Selects the unit so that bind attaches the texture there; the sampler then gets the unit
        // number, not the GL enum.
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glActiveTexture(GL_TEXTURE0 + unit);
        texture.instance.bind();
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glUniform1i(uniform(name), unit);
    }

    /**
     * uniformTexture for a texture that may not be ready: false (and nothing bound) when it can't
     * be drawn.
     */
    public boolean uniformTextureSafe(String name, Texture texture) {
        // Checked before uniformTexture, so a texture that cannot be rendered uses no unit.
        if (!TextureInstance.isRenderable(texture)) return false;
        try {
            uniformTexture(name, texture);
            return true;
        } catch (RuntimeException e) {
            // A RuntimeException from binding is printed and turned into false, but the unit
            // counter has already moved on by then.
            e.printStackTrace();
            return false;
        }
    }

    public void drawTriangles(NativeIntBuffer triangles) {
        // Draws the buffer's indices as triangles, three per triangle, using the attributes bound
        // before; the index buffer issues the element draw itself.
        triangles.buffer.drawElements(GL_TRIANGLES);
    }

    public void drawLines(NativeIntBuffer lines) {
        // Same as drawTriangles, but it reads the indices as pairs that form line segments.
        lines.buffer.drawElements(GL_LINES);
    }

    public void clearColor(float r, float g, float b, float a) {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glClearColor(r, g, b, a);
    }

    public void clearColorBuffer() {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glClear(GL_COLOR_BUFFER_BIT);
    }

    public void clearDepthBuffer() {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glClear(GL_DEPTH_BUFFER_BIT);
    }

    public void clearColorDepthBuffer() {
        // A single glClear with both bits, equal to clearColorBuffer and clearDepthBuffer in one
        // call.
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
    }

    // Raw GL calls hidden from autocomplete; capability is a GL enum passed through unchecked.
    @IgnoreAutoComplete
    public void glEnable(int capability) {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glEnable(capability);
    }

    @IgnoreAutoComplete
    public void glDisable(int capability) {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glDisable(capability);
    }

    @IgnoreAutoComplete
    public void glLineWidth(float width) {
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glLineWidth(width);
    }

    @IgnoreAutoComplete
    public void glReadPixels(int x, int y, int width, int height, int format, int type, java.nio.Buffer pixels) {
        // Passes straight to the backend; pixels must have room for width * height pixels in the
        // given format and type.
        com.valrerix.enginestable.Engines.Graphics.OGL.OGLES.glReadPixels(x, y, width, height, format, type, pixels);
    }
}
