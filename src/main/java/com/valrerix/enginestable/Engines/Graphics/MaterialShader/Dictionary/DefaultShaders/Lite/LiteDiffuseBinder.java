/*
 * Binds a simple diffuse material to a shader and stores its settings: an albedo texture, a tint
 * colour, a transparency mode with a cutout threshold, and UV source, size, tiling and offset. On
 * each deferred bind it sets the blend mode and uploads only the uniforms the current shader
 * declares. saveData and restoreData move the fields to and from a list of named, typed entries,
 * and restoreData also accepts the names "color" and "texture" as fallbacks. The find and set
 * accessors resolve names without regard to case, partly through reflection over declared Texture
 * fields, and the inspector callbacks write straight into the same public fields that binding
 * reads.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Lite;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.ClassInspector;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.Listener;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Material.EntryNotFoundException;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttribute;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributes;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Material.NotAFileTextureException;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.Utils.BlendUtils;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Every setting is a public field, so the inspector callbacks, restoreData, clone and the binding
 * code all read and write the same values without any copying step in between.
 */
public class LiteDiffuseBinder extends ShaderBinder {
    public Texture albedo;
    public boolean receiveLight = true;
    public boolean drawInFront = false;
    public Transparency transparency = Transparency.Opaque;
    /**
     * parallelPreRender clamps this value against the bounds 0 and 1, so a value set through
     * setFloat or the inspector is only clamped once the next pre-render pass runs.
     */
    public float alphaCutout = 0.05f; //Only having effect when it's in Cutout mode
    /**
     * Uploaded as four float components to the "diffuse" uniform, and saved as its ColorINT
     * instance under the type "Color".
     */
    public Color diffuse = new Color(255, 255, 255);
    public UV uvSource = UV.Vertex;
    public float uvSize = 1;
    /**
     * Saved and restored through its own reflective methods, with one "Vector2" entry per declared
     * field, named after that field.
     */
    public UVs uvTilling = new UVs();
    /**
     * Each attribute holds a uniform name; bindDeffered checks present(shader) before every
     * upload, so a shader that lacks a uniform just skips it.
     */
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");
    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");
    private final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling");
    private final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset");
    private final ShaderAttribute uvSizeAttribute = new ShaderAttribute("u_uvSize");

    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public void parallelPreRender(ParallelPreRenderArgument arg) {
        super.parallelPreRender(arg);
        // Runs before binding, so bindDeffered always uploads a threshold inside the 0 to 1 range,
        // for example 1.4 becomes 1.
        alphaCutout = Mathf.clamp(0, alphaCutout, 1);
    }

    /**
     * Reflection cache filled lazily by whichever texture accessor runs first, then shared by
     * findTexture, setTexture, findTextureFile and setTextureFile.
     */
    private Field[] fields = null;

    /**
     * Saved by constant name and read back with valueOf, so renaming a constant makes restoreData
     * throw IllegalArgumentException on data saved under the old name.
     */
    public enum UV {
        Vertex, World
    }

    /**
     * Normal and Additive select a blend mode in bindDeffered and make isOrderedByZ return true;
     * Cutout only changes the alpha cutout uniform; Opaque changes neither.
     */
    public enum Transparency {
        Opaque, Normal, Additive, Cutout
    }

    @Override
    public int bindDeffered(Material mat, Shader shader, int offTyxel, ShaderAttributes attrs) {
        // The value returned by the base binder is the running texture unit count, and each
        // bindTexture call below returns the updated count for the next texture.
        int typxelIncrease = super.bindDeffered(mat, shader, offTyxel, attrs);

        // Opaque and Cutout have no case, so this binder leaves the blend state as it found it in
        // those modes.
        switch (transparency) {
            case Normal:
                BlendUtils.setNormalBlend();
                break;
            case Additive:
                BlendUtils.setAdditiveBlend();
                break;
        }
        if (albedoAttribute.present(shader)) {
            // When albedo is not renderable, TextureManager.whiteTexture is bound instead, so the
            // sampler still gets a texture and the count still advances by the same step.
            if (Texture.isRenderable(albedo)) {
                typxelIncrease = SceneRenderer.bindTexture(typxelIncrease, albedo.instance, albedoAttribute.get());
            } else {
                typxelIncrease = SceneRenderer.bindTexture(typxelIncrease, TextureManager.whiteTexture, albedoAttribute.get());
            }
        }
        if (diffuseAttribute.present(shader)) {
            OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }
        if (albedoTillingAttribute.present(shader)) {
            // Tiling and offset come from the nested UVs vectors, so they follow whatever
            // setVector2 or restoreData last assigned to those fields.
            OGLES.glUniform2f(albedoTillingAttribute.get(), uvTilling.albedoTilling.instance.x, uvTilling.albedoTilling.instance.y);
        }
        if (albedoOffsetAttribute.present(shader)) {
            OGLES.glUniform2f(albedoOffsetAttribute.get(), uvTilling.albedoOffset.instance.x, uvTilling.albedoOffset.instance.y);
        }
        if (uvSizeAttribute.present(shader)) {
            OGLES.glUniform1f(uvSizeAttribute.get(), uvSize);
        }
        if (alphaCutoutAttribute.present(shader)) {
            // Any mode other than Cutout sends 0 rather than the stored threshold, so the clamped
            // alphaCutout reaches the shader only in Cutout mode.
            if (transparency == Transparency.Cutout) {
                OGLES.glUniform1f(alphaCutoutAttribute.get(), alphaCutout);
            } else {
                OGLES.glUniform1f(alphaCutoutAttribute.get(), 0);
            }
        }
        // Returned so that the caller can hand the next free texture unit to whatever binds after
        // this binder.
        return typxelIncrease;
    }

    @Override
    public void saveData(List<SerializableShaderEntry> data) {
        // Collects only the entries this binder writes, in a fixed order followed by the UV
        // vectors; at the end it replaces the caller's list, so entries with other names, such as
        // the old "color" and "texture" ones, are dropped.
        List<SerializableShaderEntry> filtered = new ArrayList<>();

        {
            // findOrCreate reuses an entry from data whose name and type match, so a re-save
            // updates the existing entry objects instead of making duplicates.
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", data);
            filtered.add(entry);
            SerializableShaderEntry.setData(entry, receiveLight);
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("transparency", "String", data);
            filtered.add(entry);
            // Enums are stored by their constant name, which restoreData reads back with valueOf.
            SerializableShaderEntry.setData(entry, transparency.toString());
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", data);
            filtered.add(entry);
            SerializableShaderEntry.setData(entry, alphaCutout);
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", data);
            filtered.add(entry);
            SerializableShaderEntry.setData(entry, diffuse.instance);
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("albedo", "Texture", data);
            filtered.add(entry);
            SerializableShaderEntry.setData(entry, albedo);
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("uvSource", "String", data);
            filtered.add(entry);
            SerializableShaderEntry.setData(entry, uvSource.toString());
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("uvSize", "Float", data);
            filtered.add(entry);
            SerializableShaderEntry.setData(entry, uvSize);
        }

        // Appends the UV vector entries to filtered, looking up existing entries in data so those
        // are reused as well.
        uvTilling.saveData(data, filtered);

        // The caller's list is changed in place, so anyone holding a reference to data sees the
        // filtered result.
        data.clear();
        data.addAll(filtered);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> data) {

        {
            // A missing entry leaves the field at its current value, so data from an older save
            // still restores every field it does contain.
            SerializableShaderEntry entry = SerializableShaderEntry.find("receiveLight", "Boolean", data);
            if (entry != null) {
                receiveLight = SerializableShaderEntry.booleanFromData(entry);
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("transparency", "String", data);
            if (entry != null) {
                // valueOf throws IllegalArgumentException if the stored string is not a
                // Transparency constant name.
                transparency = Transparency.valueOf(SerializableShaderEntry.stringFromData(entry));
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("alphaCutout", "Float", data);
            if (entry != null) {
                alphaCutout = SerializableShaderEntry.floatFromData(entry);
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("diffuse", "Color", data);
            if (entry != null) {
                ColorINT cint = SerializableShaderEntry.colorFromData(entry);
                // A null colour leaves diffuse unchanged.
                if (cint != null) {
                    diffuse = cint.toJAVARuntime();
                }
            } else {
                // The "color" entry is read only when no "diffuse" entry exists, so a "diffuse"
                // entry always takes priority even when its colour comes back null.
                SerializableShaderEntry fallbackEntry = SerializableShaderEntry.find("color", "Color", data);
                if (fallbackEntry != null) {
                    ColorINT cint = SerializableShaderEntry.colorFromData(fallbackEntry);
                    if (cint != null) {
                        diffuse = cint.toJAVARuntime();
                    }
                }
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("albedo", "Texture", data);
            if (entry != null) {
                TextureInstance ti = SerializableShaderEntry.textureFromData(entry);
                if (ti != null) {
                    albedo = ti.toJAVARuntime();
                }
            } else {
                // Same fallback pattern as the colour: "texture" is read only when no "albedo"
                // entry is present.
                SerializableShaderEntry fallbackEntry = SerializableShaderEntry.find("texture", "Texture", data);
                if (fallbackEntry != null) {
                    TextureInstance ti = SerializableShaderEntry.textureFromData(fallbackEntry);
                    if (ti != null) {
                        albedo = ti.toJAVARuntime();
                    }
                }
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("uvSource", "String", data);
            if (entry != null) {
                uvSource = UV.valueOf(SerializableShaderEntry.stringFromData(entry));
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("uvSize", "Float", data);
            if (entry != null) {
                uvSize = SerializableShaderEntry.floatFromData(entry);
            }
        }

        // Restores tiling and offset last; an absent vector entry leaves that field at its
        // default.
        uvTilling.restoreData(data);
    }

    @Override
    public float findFloat(String name) {
        // Only the name alphaCutout, in any case, is handled here; every other float name throws
        // EntryNotFoundException.
        if (name.equalsIgnoreCase("alphaCutout")) {
            return alphaCutout;
        }
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setFloat(String name, float data) {
        if (name.equalsIgnoreCase("alphaCutout")) {
            // Stored without clamping; the clamp happens on the next parallelPreRender.
            this.alphaCutout = data;
            return;
        }
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public ColorINT findColor(String name) {
        // "color" works as an alias here, matching the fallback name that restoreData accepts.
        if (name.equalsIgnoreCase("diffuse") || name.equalsIgnoreCase("color")) {
            return diffuse.instance;
        }
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setColor(String name, ColorINT data) {
        if (name.equalsIgnoreCase("diffuse") || name.equalsIgnoreCase("color")) {
            this.diffuse = data.toJAVARuntime();
            return;
        }
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public Vector2 findVector2(String name) {
        // Delegates to UVs, which matches the names albedoTilling and albedoOffset in any case.
        return uvTilling.findVector2(name);
    }

    @Override
    public void setVector2(String name, Vector2 data) {
        uvTilling.setVector2(name, data);
    }

    @Override
    public TextureInstance findTexture(String name) {
        // "texture" is an alias for albedo; a null albedo gives null rather than an exception.
        if (name.equalsIgnoreCase("texture")) {
            return albedo != null ? albedo.instance : null;
        }

        if (fields == null) {
            fields = LiteDiffuseBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // Only fields of type Texture are compared, and albedo is the only one this class
            // declares, so in practice the reflective path resolves "albedo" in any case.
            if (field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        Texture texture = (Texture) field.get(this);
                        return texture != null ? texture.instance : null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setTexture(String name, TextureInstance data) {
        if (name.equalsIgnoreCase("texture")) {
            // Passing null clears the albedo rather than throwing.
            if (data != null) {
                albedo = data.toJAVARuntime();
            } else {
                albedo = null;
            }
            return;
        }

        if (fields == null) {
            fields = LiteDiffuseBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        if (data != null) {
                            field.set(this, data.toJAVARuntime());
                        } else {
                            field.set(this, null);
                        }
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public String findTextureFile(String name) {
        if (name.equalsIgnoreCase("texture")) {
            if (albedo != null) {
                // On the alias path a texture that is not a FileTexture throws
                // NotAFileTextureException, while a null albedo returns null.
                if (albedo.instance instanceof FileTexture) {
                    return ((FileTexture) albedo.instance).getFile();
                } else {
                    throw new NotAFileTextureException("The texture on entry \"" + name + "\" is not from a file");
                }
            }
            return null;
        }

        if (fields == null) {
            fields = LiteDiffuseBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        Texture texture = (Texture) field.get(this);
                        // Unlike the alias path, the reflective path returns null for a texture
                        // that is not file based rather than throwing.
                        if (texture != null && texture.instance instanceof FileTexture) {
                            return ((FileTexture) texture.instance).getFile();
                        }
                        return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setTextureFile(String name, String data) {
        if (name.equalsIgnoreCase("texture")) {
            try {
                // The alias path hands data straight to loadTexture without the null or empty
                // check used below; a TextureException is printed and then rethrown to the caller.
                albedo = TextureManager.loadTexture(data).toJAVARuntime();
                return;
            } catch (TextureException e) {
                e.printStackTrace();
                throw e;
            }
        }

        if (fields == null) {
            fields = LiteDiffuseBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        // A null or empty path clears the field instead of loading anything.
                        if (data != null && !data.isEmpty()) {
                            field.set(this, TextureManager.loadTexture(data).toJAVARuntime());
                        } else {
                            field.set(this, null);
                        }
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }


    @Override
    public Class getInspectorClass() {
        return LiteDiffuseBinder.class;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context, InflateListener listener) {
        List<InsEntry> entries = new LinkedList<>();
        // Without a context no entries are built and an empty list comes back.
        if (context == null) return entries;

        // Each listener assigns straight into this binder's field and forwards refresh to the
        // caller's listener.
        entries.add(EntryUtils.createColor("Diffuse", diffuse, new EntryUtils.ColorListener() {
            @Override
            public void set(Color data) {
                diffuse = data;
            }

            @Override
            public void refresh() {
                listener.refresh();
            }
        }));
        entries.add(EntryUtils.createTexture("Albedo", albedo, new EntryUtils.TextureListener() {
            @Override
            public void set(Texture data) {
                albedo = data;
            }

            @Override
            public void refresh() {
                listener.refresh();
            }
        }));
        entries.add(EntryUtils.createEnum("Transparency", Transparency.class, transparency, new EntryUtils.EnumListener() {
            @Override
            public void set(Object data) {
                transparency = (Transparency) data;
            }

            @Override
            public void refresh() {
                listener.refresh();
            }
        }));

        // The cutout entry is added only if the mode is Cutout when the list is built, so the list
        // must be rebuilt after the enum changes for the entry to appear or disappear.
        if (transparency == Transparency.Cutout) {
            entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable data) {
                    if (data != null) {
                        alphaCutout = data.float_value;
                    }
                }

                @Override
                public Variable get() {
                    // The current value is passed as text, for example 0.05f becomes "0.05".
                    return new Variable("", alphaCutout + "");
                }
            }, "Alpha cutout", InsEntry.Type.SLFloat));
        }

        entries.add(EntryUtils.createEnum("UV Source", UV.class, uvSource, new EntryUtils.EnumListener() {
            @Override
            public void set(Object data) {
                uvSource = (UV) data;
            }

            @Override
            public void refresh() {
                listener.refresh();
            }
        }));

        // A null Variable from the editor is ignored, so the stored uv size stays as it was.
        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable data) {
                if (data != null) {
                    uvSize = data.float_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", uvSize + "");
            }
        }, "UV Size", InsEntry.Type.SLFloat));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable data) {
                if (data != null) {
                    // booolean_value is the Variable field the editor fills for SLBoolean entries.
                    receiveLight = data.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", receiveLight + "");
            }
        }, "Receive light", InsEntry.Type.SLBoolean));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable data) {
                if (data != null) {
                    drawInFront = data.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("", drawInFront + "");
            }
        }, "Draw in front", InsEntry.Type.SLBoolean));

        // UVs entries are generated by the class inspector from its public fields; a change
        // reaches the caller as onValueChanged, not as refresh.
        entries.addAll(ClassInspector.getInspector(UVs.class, uvTilling, context, new Listener() {
            @Override
            public void onValueChanged(Field f, Object cl, Class of) {
                listener.onValueChanged();
            }

            @Override
            public void refreshInspector() {
                listener.refresh();
            }
        }));

        return entries;
    }

    @Override
    public boolean isDrawInFront() {
        return drawInFront;
    }

    @Override
    public boolean isOrderedByZ() {
        // Only the two blending modes ask for ordering by Z; Opaque and Cutout return false.
        switch (transparency) {
            case Normal:
            case Additive:
                return true;
            default:
                return false;
        }
    }

    @Override
    public ShaderBinder clone() {
        LiteDiffuseBinder binder = new LiteDiffuseBinder();
        // The texture reference is shared with the clone, while the colour is copied so that
        // tinting one binder leaves the other alone.
        binder.albedo = albedo;
        binder.diffuse = diffuse.copy();
        binder.alphaCutout = alphaCutout;
        binder.receiveLight = receiveLight;
        binder.drawInFront = drawInFront;
        binder.transparency = transparency;
        binder.uvSource = uvSource;
        binder.uvSize = uvSize;
        // The UV vectors are copied by saving them into a fresh list and restoring from it, rather
        // than assigning the same Vector2 objects to the clone.
        List<SerializableShaderEntry> uvEntries = new ArrayList<>();
        // An empty current list means findOrCreate builds new entries, so the source binder's
        // saved data is left untouched.
        uvTilling.saveData(new ArrayList<>(), uvEntries);
        binder.uvTilling.restoreData(uvEntries);
        return binder;
    }

    /**
     * Holds the UV tiling and offset as two vectors that the class inspector displays and the
     * reflective methods below address by field name.
     */
    @InternalDisplayableClass
    public static class UVs {

        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        /**
         * current is searched for existing entries to reuse, and data receives the output; every
         * declared field is treated as a Vector2, and a null vector gets no entry in data.
         */
        public void saveData(List<SerializableShaderEntry> current, List<SerializableShaderEntry> data) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(f.getName(), "Vector2", current);
                try {
                    JAVARuntime.Vector2 v = (JAVARuntime.Vector2) f.get(this);
                    if (v != null) {
                        SerializableShaderEntry.setData(entry, v.instance);
                        data.add(entry);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Fields without a matching "Vector2" entry, or whose stored vector reads back as null,
         * keep their current value.
         */
        public void restoreData(List<SerializableShaderEntry> data) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                SerializableShaderEntry entry = SerializableShaderEntry.find(f.getName(), "Vector2", data);
                if (entry != null) {
                    com.valrerix.enginestable.Engines.Engine.Vector.Vector2 vector2 = SerializableShaderEntry.vec2FromData(entry);
                    if (vector2 != null) {
                        try {
                            f.set(this, vector2.toJAVARuntime());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Matches any declared field name in any case; an unknown name throws
         * EntryNotFoundException.
         */
        public Vector2 findVector2(String name) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        return ((JAVARuntime.Vector2) field.get(this)).instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + name);
        }

        /**
         * Replaces the field with the converted vector, so the previous vector object is no longer
         * referenced by this UVs.
         */
        public void setVector2(String name, Vector2 data) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        field.set(this, data.toJAVARuntime());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }
}
