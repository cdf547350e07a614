/*
 * Holds two editable values, a diffuse color and a two-component data vector, and feeds them to
 * the deferred shader as uniforms. It uploads each one only when the bound shader declares the
 * matching uniform. The depth, position and shadow binds pass straight to the base binder. The
 * values are saved to and restored from named, typed serializable entries, and can be read or set
 * by name. Lookups for floats, textures or any unknown name throw EntryNotFoundException.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.WeightPainter;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Vector2;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Material.EntryNotFoundException;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttribute;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributes;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WeightPainterBinder extends ShaderBinder {

    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);
    @Order(idx = 1)
    public Vector2 data = new Vector2(1, 100);

    /**
     * The uniform names looked up in whichever shader is being bound; present(shader) decides
     * whether each upload happens.
     */
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("u_diffuseColor");
    private final ShaderAttribute dataAttribute = new ShaderAttribute("u_weightPainterData");
    private Field[] fields = null;


    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public int bindDeffered(Material material, Shader shader, int textures, ShaderAttributes attributes) {
        // The base binder runs first and returns the next free texture index. This binder binds no
        // textures, so it returns that index unchanged.
        int nextIDX = super.bindDeffered(material, shader, textures, attributes);

        // Skipping a missing uniform lets this binder work with shader variants that leave out
        // either value.
        if(diffuseAttribute.present(shader)) {
            // The color is sent as a vec4 of its float red, green, blue and alpha components.
            OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }

        if(dataAttribute.present(shader)) {
            OGLES.glUniform2f(dataAttribute.get(), data.instance.x, data.instance.y);
        }

        return nextIDX;
    }

    @Override
    public int bindPos(Material material, Shader shader, int textures, ShaderAttributes attributes) {
        return super.bindPos(material, shader, textures, attributes);
    }

    @Override
    public int bindDepth(Material material, Shader shader, int textures, ShaderAttributes attributes) {
        return super.bindDepth(material, shader, textures, attributes);
    }

    @Override
    public int bindShadow(Material material, Shader shader, int textures, ShaderAttributes attributes) {
        return super.bindShadow(material, shader, textures, attributes);
    }

    @Override
    public void saveData(List<SerializableShaderEntry> onto) {
        // The list collects only the entries this binder owns, in the order diffuse then data.
        List<SerializableShaderEntry> newList = new ArrayList<>();

        {//diffuse
            // findOrCreate searches onto by name and type, so an existing entry is reused and
            // updated in place rather than duplicated.
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", onto);
            newList.add(entry);
            SerializableShaderEntry.setData(entry, diffuse.instance);
        }

        {//data
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("data", "Vector2", onto);
            newList.add(entry);
            SerializableShaderEntry.setData(entry, data.instance);
        }

        // Clearing must wait until both findOrCreate calls have read onto. Afterwards onto holds
        // exactly these two entries, and any other entries it held are dropped.
        onto.clear();
        onto.addAll(newList);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> from) {
        {//diffuse
            // When no diffuse entry exists, an entry named color is tried instead. If neither
            // exists, or an entry decodes to null, the current diffuse value is kept.
            SerializableShaderEntry entry = SerializableShaderEntry.find("diffuse", "Color", from);

            if(entry != null) {
                ColorINT data = SerializableShaderEntry.colorFromData(entry);
                if(data != null) diffuse = data.toJAVARuntime();
            }else {
                entry = SerializableShaderEntry.find("color", "Color", from);

                if (entry != null) {
                    ColorINT data = SerializableShaderEntry.colorFromData(entry);
                    if (data != null) diffuse = data.toJAVARuntime();
                }
            }
        }

        {//data
            // A missing data entry, or one that decodes to null, leaves the current vector
            // unchanged.
            SerializableShaderEntry entry = SerializableShaderEntry.find("data", "Vector2", from);

            if(entry != null) {
                com.valrerix.enginestable.Engines.Engine.Vector.Vector2 data = SerializableShaderEntry.vec2FromData(entry);
                if(data != null) this.data = data.toJAVARuntime();
            }
        }
    }

    /**
     * This binder has no float entries, so this call throws for every name.
     */
    @Override
    public float findFloat(String name) {
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setFloat(String name, float value) {
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public ColorINT findColor(String name) {
        // The match ignores case and accepts both diffuse and color, the same two names that
        // restoreData recognizes.
        if(name.equalsIgnoreCase("diffuse") ||
                name.equalsIgnoreCase("color")) {
            return diffuse.instance;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setColor(String name, ColorINT color) {
        if(name.equalsIgnoreCase("diffuse") ||
                name.equalsIgnoreCase("color")) {
            diffuse = color.toJAVARuntime();
            return;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.Vector.Vector2 findVector2(String name) {
        // By-name access uses WeightPainterData, while serialization stores this value under data.
        // Any other name throws.
        if(name.equalsIgnoreCase("WeightPainterData")) {
            return data.instance;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setVector2(String name, com.valrerix.enginestable.Engines.Engine.Vector.Vector2 vector) {
        if(name.equalsIgnoreCase("WeightPainterData")) {
            data = vector.toJAVARuntime();
            return;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public TextureInstance findTexture(String name) {
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setTexture(String name, TextureInstance instance) {
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public String findTextureFile(String name) {
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setTextureFile(String name, String file) {
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public Class getInspectorClass() {
        // The inspector is given this binder class itself, whose public diffuse and data fields
        // hold the editable state.
        return WeightPainterBinder.class;
    }

    @Override
    public ShaderBinder clone() {
        // A new binder starts with its own uniform attribute objects. Only diffuse and data are
        // carried over, each through copy().
        WeightPainterBinder binder = new WeightPainterBinder();
        binder.diffuse = diffuse.copy();
        binder.data = data.copy();

        return binder;
    }
}
