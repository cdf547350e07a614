/*
 * Base class for per-material shader binders. Its hooks receive a Material, Shader, texture slot
 * and ShaderAttributes, and return the next texture slot. In the base class the bind hooks return
 * texSlot unchanged, while the value accessors, persistence, inspector class and clone throw until
 * a subclass overrides them. getInspectorEntries builds editor entries through ClassInspector for
 * the class returned by getInspectorClass, and turns field changes and refresh requests into
 * InflateListener calls. parallelPreRenderArgument is a single reusable holder for the four render
 * passes that can be handed to parallelPreRender.
 */
package com.valrerix.enginestable.Engines.Graphics.Generic;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspector;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.Listener;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class ShaderBinder {

    /**
     * A single instance per binder that is reused on every call, so its pass fields hold whatever
     * was last assigned.
     */
    public final ParallelPreRenderArgument parallelPreRenderArgument = new ParallelPreRenderArgument();

    public void preRender() {

    }

    /**
     * Returns an empty list for a null context, before calling getInspectorClass.
     */
    public List<InsEntry> getInspectorEntries(Context context, ShaderBinder.InflateListener listener) {
        List<InsEntry> insEntries = new LinkedList<>();

        if (context == null) {
            return insEntries;
        }

        // In the base class getInspectorClass throws, so a subclass must override it to get any
        // entries; returning null from an override yields an empty list.
        Class classType = getInspectorClass();

        if (classType != null) {
            insEntries.addAll(ClassInspector.getInspector(classType, this, context, new Listener() {
                @Override
                public void onValueChanged(Field field, Object o, Class aClass) {
                    // The changed field, object and class are dropped; the listener is only told
                    // that some value changed.
                    listener.onValueChanged();
                }

                @Override
                public void refreshInspector() {
                    listener.refresh();
                }
            }));
        }

        return insEntries;
    }

    /**
     * Both persistence methods throw unless overridden, so a binder that is saved or restored has
     * to implement them.
     */
    public void saveData(List<SerializableShaderEntry> serializableShaderEntries) {

        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void restoreData(List<SerializableShaderEntry> serializableShaderEntries) {

        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public float findFloat(String name) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void setFloat(String name, float value) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public ColorINT findColor(String name) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void setColor(String name, ColorINT value) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public Vector2 findVector2(String name) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void setVector2(String name, Vector2 vector2) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public TextureInstance findTexture(String name) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void setTexture(String name, TextureInstance textureInstance) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public String findTextureFile(String name) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void setTextureFile(String name, String value) {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    /**
     * Names the class whose fields ClassInspector turns into inspector entries for this binder.
     */
    public Class getInspectorClass() {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    /**
     * Overrides Object.clone without calling super, so it throws unless a subclass supplies its
     * own copy.
     */
    @Override
    public ShaderBinder clone() {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    /**
     * Does nothing by default; the argument carries the four passes for work done ahead of
     * rendering.
     */
    public void parallelPreRender(ParallelPreRenderArgument parallelPreRenderArgument) {

    }

    /**
     * Each bind hook returns the next free texture slot; the defaults bind nothing and pass
     * texSlot through, so chained calls stay consistent.
     */
    public int bindDeffered(Material material, Shader shader, int texSlot, ShaderAttributes shaderAttributes) {
        return texSlot;
    }

    public int bindShadow(Material material, Shader shader, int texSlot, ShaderAttributes shaderAttributes) {
        return texSlot;
    }

    /**
     * Only the forward hook also receives the Camera.
     */
    public int bindForward(Material material, Shader shader, int texSlot, ShaderAttributes shaderAttributes, Camera camera) {
        return texSlot;
    }

    public int bindPos(Material material, Shader shader, int texSlot, ShaderAttributes shaderAttributes) {
        return texSlot;
    }

    public int bindDepth(Material material, Shader shader, int texSlot, ShaderAttributes shaderAttributes) {
        return texSlot;
    }

    /**
     * Both ordering flags default to false and apply only when a subclass overrides them.
     */
    public boolean isDrawInFront() {
        return false;
    }


    public boolean isOrderedByZ() {
        return false;
    }

    public interface InflateListener {
        public void onValueChanged();

        public void refresh();
    }

    /**
     * Plain holder whose fields stay null until assigned.
     */
    public static class ParallelPreRenderArgument {
        public RenderPass depthPass, shadowsPass, forwardPass,
                deferredPass;
    }

}
