/*
 * Holds the grid material's two editable values, a colour and a two-component options vector, and
 * uploads them as uniforms in the deferred pass. The position, depth and shadow passes only
 * delegate to the base binder. saveData and restoreData map both values to and from named
 * SerializableShaderEntry records. The find and set accessors expose the values by entry name, and
 * any other name or entry kind throws EntryNotFoundException. clone returns a new binder holding
 * the results of copy() on both values.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid;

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

public class InfinityGridBinder extends ShaderBinder {
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);
    @Order(idx = 1)
    public Vector2 options = new Vector2(1, 100);

    /**
     * The uniform names are checked against each shader through present(shader) before get() is
     * used, so one binder serves shaders with or without these uniforms.
     */
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("u_diffuseColor");
    private final ShaderAttribute optionsAttribute = new ShaderAttribute("u_options");
    private Field[] fields = null;

    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public int bindDeffered(Material instance, Shader shader, int textureUnit, ShaderAttributes shaderAttributes) {
        // The base binding runs first. Its returned texture unit is passed back unchanged because
        // this binder binds no textures of its own.
        textureUnit = super.bindDeffered(instance, shader, textureUnit, shaderAttributes);

        // The colour goes up as four floats from the getFloat accessors. The upload is skipped
        // when the shader lacks u_diffuseColor.
        if (diffuseAttribute.present(shader)) OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        if(optionsAttribute.present(shader)) OGLES.glUniform2f(optionsAttribute.get(), options.instance.x, options.instance.y);

        return textureUnit;
    }

    @Override
    public int bindPos(Material instance, Shader shader, int textureUnit, ShaderAttributes shaderAttributes) {
        // There are no grid-specific uniforms in the position, depth or shadow passes, so only the
        // base result is returned.
        textureUnit = super.bindPos(instance, shader, textureUnit, shaderAttributes);
        return textureUnit;
    }

    @Override
    public int bindDepth(Material instance, Shader shader, int textureUnit, ShaderAttributes shaderAttributes) {
        textureUnit = super.bindDepth(instance, shader, textureUnit, shaderAttributes);
        return textureUnit;
    }

    @Override
    public int bindShadow(Material instance, Shader shader, int textureUnit, ShaderAttributes shaderAttributes) {
        textureUnit = super.bindShadow(instance, shader, textureUnit, shaderAttributes);
        return textureUnit;
    }

    @Override
    public void saveData(List<SerializableShaderEntry> buffer) {
        // Both entries are collected in a fresh list so that the buffer can be rebuilt to hold
        // exactly diffuse then options.
        List<SerializableShaderEntry> allActualEntries = new ArrayList<>();

        SerializableShaderEntry colorEntry = SerializableShaderEntry.findOrCreate("diffuse", "Color", buffer);
        allActualEntries.add(colorEntry);
        SerializableShaderEntry.setData(colorEntry,diffuse.instance);

        SerializableShaderEntry gridEntry = SerializableShaderEntry.findOrCreate("options", "Vector2", buffer);
        allActualEntries.add(gridEntry);
        SerializableShaderEntry.setData(gridEntry, options.instance);

        // The clear must come after both findOrCreate calls, since clearing first would leave them
        // nothing in the buffer to look up. Any entry under another name, such as an old "color"
        // entry, is dropped here.
        buffer.clear();
        buffer.addAll(allActualEntries);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> buffer) {
        // "diffuse" takes priority over "color". If an entry is missing or converts to null, the
        // current value stays, so a fresh binder keeps white.
        SerializableShaderEntry diffuseData = SerializableShaderEntry.find("diffuse", "Color", buffer);
        if (diffuseData == null) {
            // Fall back to the legacy "color" entry name
            SerializableShaderEntry colorData = SerializableShaderEntry.find("color", "Color", buffer);
            if (colorData != null) {
                ColorINT instanceColor = SerializableShaderEntry.colorFromData(colorData);
                if (instanceColor != null) {
                    this.diffuse = instanceColor.toJAVARuntime();

                }
            }
        } else {
            ColorINT instanceColor = SerializableShaderEntry.colorFromData(diffuseData);
            if (instanceColor != null) {
                this.diffuse = instanceColor.toJAVARuntime();

            }
        }

        // A missing or unconvertible options entry leaves the current vector, for example the
        // default (1, 100).
        SerializableShaderEntry optionsData = SerializableShaderEntry.find("options", "Vector2", buffer);
        if (optionsData != null) {
            com.valrerix.enginestable.Engines.Engine.Vector.Vector2 instanceVector2 = SerializableShaderEntry.vec2FromData(optionsData);
            if (instanceVector2 != null) {
                this.options = instanceVector2.toJAVARuntime();

            }
        }

    }

    @Override
    public float findFloat(String entry) {
        // This binder has no float entries.
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public void setFloat(String entry, float set) {
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public ColorINT findColor(String entry) {

        // The names "diffuse" and "color" are matched in any letter case and both reach the same
        // value, so "Color" and "DIFFUSE" both return the diffuse ColorINT.
        if (entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color")) return diffuse.instance;
        throw new EntryNotFoundException("Entry not found: " + entry);
    }
    @Override
    public void setColor(String entry, ColorINT set) {
        if (entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color")) {
            // The whole field is replaced with a runtime colour built from set. A null set throws
            // a NullPointerException before any field changes.
            this.diffuse = set.toJAVARuntime();
            return;
        }
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.Vector.Vector2 findVector2(String entry) {
        // Only the name GridOptions, in any letter case, reaches the options vector through these
        // accessors.
        if (entry.equalsIgnoreCase("GridOptions")) return options.instance;
        throw new EntryNotFoundException("Entry not found: " + entry);
    }
    @Override
    public void setVector2(String entry, com.valrerix.enginestable.Engines.Engine.Vector.Vector2 set) {
        if (entry.equalsIgnoreCase("GridOptions")) {
            this.options = set.toJAVARuntime();
            return;
        }
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public TextureInstance findTexture(String entry) {
        // This binder has no texture or texture-file entries.
        throw new EntryNotFoundException("Entry not found: " + entry);
    }
    @Override
    public void setTexture(String entry, TextureInstance set) {
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public String findTextureFile(String entry) {
        throw new EntryNotFoundException("Entry not found: " + entry);
    }
    @Override
    public void setTextureFile(String entry, String set) {
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public Class getInspectorClass() {
        return InfinityGridBinder.class;
    }

    @Override
    public ShaderBinder clone() {
        // The new instance also gets its own ShaderAttribute objects from the field initializers.
        InfinityGridBinder instance = new InfinityGridBinder();
        instance.diffuse = this.diffuse.copy();
        instance.options = this.options.copy();
        return instance;
    }
}
