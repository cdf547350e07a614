/*
 * Wraps an engine Material for scripts. Every accessor first calls Thread.requestEngineThread and
 * then forwards to the engine material, passing along the engine objects behind script Color and
 * Texture arguments.
 */
package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side handle of the engine's Material.
 */
@ClassCategory(cat = {"Material"})
public class Material {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Engine.Material.Material instance;

    @IgnoreAutoComplete
    public Material(com.valrerix.enginestable.Engines.Engine.Material.Material instance) {
        this.instance = instance;
    }

    public Material() {
        // The no-argument form wraps a fresh engine Material.
        this(new com.valrerix.enginestable.Engines.Engine.Material.Material());
    }

    @HideGetSet
    public String getShader() {
        // Each method here makes this call before it reaches the engine material.
        Thread.requestEngineThread();
        return instance.getShaderName();
    }

    @HideGetSet
    @MethodArgs(args = "shaderName")
    public void setShader(String shaderName) {
        Thread.requestEngineThread();
        // The shader is chosen by name, and getShader reads that name back from the engine.
        instance.setShaderName(shaderName);
    }

    @MethodArgs(args = {"name", "color"})
    public void setColor(String name, Color color) {
        Thread.requestEngineThread();
        // A null Color is passed on as null instead of being dereferenced.
        instance.setColor(name, color != null ? color.instance : null);
    }

    @MethodArgs(args = {"name", "value"})
    public void setFloat(String name, float value) {
        Thread.requestEngineThread();
        instance.setFloat(name, value);
    }

    @MethodArgs(args = {"name", "texture"})
    public void setTexture(String name, Texture texture) {
        Thread.requestEngineThread();
        // A null Texture is likewise passed on as null; otherwise the engine texture in instance
        // is set under that name.
        instance.setTexture(name, texture != null ? texture.instance : null);
    }
}
