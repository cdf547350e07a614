/*
 * Describes one material shader as a name, a binder and up to five optional render passes, where a
 * null pass means that pass is absent. Per-frame hooks are forwarded first to the binder and then
 * to each pass that exists. Cloning copies the binder and every pass. Saving and restoring values
 * go entirely through the binder.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Material;

import com.valrerix.enginestable.Engines.Graphics.Generic.RenderPass;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import java.util.List;

public class DeferredMaterialShader {
    public String shaderName;
    public ShaderBinder shaderBinder;

    /**
     * Each pass may be null. The matching present methods report which ones exist, and every
     * method here checks for null before using a pass.
     */
    public RenderPass deferredPass,
            forwardPass,
            posPass,
            depthPass,
            shadowsPass;


    /**
     * The binder stays null here, so it must be assigned before preRender, parallelPreRender,
     * clone, saveData or restoreData is called.
     */
    public DeferredMaterialShader() {

    }

    public DeferredMaterialShader(String shaderName, ShaderBinder shaderBinder) {
        this.shaderName = shaderName;
        this.shaderBinder = shaderBinder;
    }

    public void preRender() {
        shaderBinder.preRender();
    }

    public void parallelPreRender() {
        // The binder's argument object is filled before its parallelPreRender runs, so it sees the
        // current deferred, forward, depth and shadow passes. The position pass is pre-rendered
        // below but is not placed in the argument.
        shaderBinder.parallelPreRenderArgument.deferredPass = deferredPass;
        shaderBinder.parallelPreRenderArgument.forwardPass = forwardPass;
        shaderBinder.parallelPreRenderArgument.depthPass = depthPass;
        shaderBinder.parallelPreRenderArgument.shadowsPass = shadowsPass;

        shaderBinder.parallelPreRender(shaderBinder.parallelPreRenderArgument);

        if (deferredPass != null)
            deferredPass.parallelPreRender();

        if (forwardPass != null)
            forwardPass.parallelPreRender();

        if (posPass != null)
            posPass.parallelPreRender();

        if (depthPass != null)
            depthPass.parallelPreRender();

        if (shadowsPass != null)
            shadowsPass.parallelPreRender();
    }

    /**
     * This is an unchecked cast: a T that does not match the stored binder fails with
     * ClassCastException at the caller's assignment, not here.
     */
    public <T extends ShaderBinder> T getShaderBinder() {
        return (T) shaderBinder;
    }

    @Override
    public DeferredMaterialShader clone() {
        // The binder is cloned through its own clone, so each copy gets independent binder values.
        DeferredMaterialShader shader = new DeferredMaterialShader(shaderName, shaderBinder.clone());
        shader.deferredPass = RenderPass.clone(deferredPass);
        shader.forwardPass = RenderPass.clone(forwardPass);
        shader.posPass = RenderPass.clone(posPass);
        shader.depthPass = RenderPass.clone(depthPass);
        shader.shadowsPass = RenderPass.clone(shadowsPass);

        return shader;
    }

    public boolean deferredPresent() {
        return deferredPass != null;
    }

    public boolean forwardPresent() {
        return forwardPass != null;
    }

    public boolean posPresent() {
        return posPass != null;
    }

    public boolean shadowPresent() {
        return shadowsPass != null;
    }

    public boolean depthPresent() {
        return depthPass != null;
    }

    public void saveData(List<SerializableShaderEntry> onto) {
        shaderBinder.saveData(onto);
    }

    public void restoreData(List<SerializableShaderEntry> from) {
        shaderBinder.restoreData(from);
    }

    @Override
    public String toString() {
        // Sections appear in the order deferred, forward, pos, depth, shadows, each followed by a
        // newline. The result is an empty string when every pass is null.
        String s = "";

        if (deferredPass != null) {
            s += "Deferred:\n";
            s += RenderPass.toString(deferredPass);

            s += "\n";
        }

        if (forwardPass != null) {
            s += "Forward:\n";
            s += RenderPass.toString(forwardPass);

            s += "\n";
        }

        if (posPass != null) {
            s += "Pos:\n";
            s += RenderPass.toString(posPass);

            s += "\n";
        }

        if (depthPass != null) {
            s += "Depth:\n";
            s += RenderPass.toString(depthPass);

            s += "\n";
        }

        if (shadowsPass != null) {
            s += "SimpleShadow:\n";
            s += RenderPass.toString(shadowsPass);

            s += "\n";
        }

        return s;
    }
}
