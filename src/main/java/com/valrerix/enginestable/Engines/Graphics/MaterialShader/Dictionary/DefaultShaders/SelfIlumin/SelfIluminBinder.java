/*
 * Implements a material shader binder for a self-illuminated surface. Its public fields hold the
 * material settings, parallelPreRender turns them into deferred-pass conditions, and bindDeffered
 * uploads textures and uniforms for each draw. saveData and restoreData convert the same settings
 * to and from a list of named, typed SerializableShaderEntry values. The find and set methods give
 * access by name, partly through reflection over the declared Texture fields. The nested UVs class
 * holds the tiling and offset vectors and is saved, restored and looked up by its own field names,
 * so renaming a UVs field changes its stored key.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.SelfIlumin;

import JAVARuntime.Color;
import JAVARuntime.Hide;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;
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
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SelfIluminBinder extends ShaderBinder {
    //Conditions
    private static final String hasAlbedoCondition = "hasAlbedo";
    /**
     * These condition names are switched on or off on the deferred pass in parallelPreRender, each
     * derived from one or two of the fields below.
     */
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String hasHeightCondition = "hasHeight";
    private static final String discardEdgesCondition = "discardEdges";
    private static final String enableFogCondition = "enableFog";

    /**
     * Only read by requireForwardRenderer, saveData and clone; true asks for the forward renderer
     * instead of the deferred path.
     */
    public @Order(idx = -2)
    boolean transparent = false;
    /**
     * Any value above 0 turns on the alpha cutout condition; parallelPreRender then clamps the
     * stored value between 0 and 1, and that clamped value is what later gets uploaded and saved.
     */
    public @Order(idx = -1)
    float alphaCutout = .05f;
    /**
     * Uploaded as four float channels; clone gives the copy its own Color via copy(), unlike the
     * two textures, which are shared by reference.
     */
    public @Order(idx = 0)
    Color diffuse = new Color(255, 255, 255);

    /**
     * When this is null or not renderable, bindDeffered binds the white texture instead, so the
     * sampler never goes unbound.
     */
    public @Order(idx = 1)
    Texture albedo;

    /**
     * When this is null or not renderable, the black texture is bound in its place; its lookup key
     * for the find and set methods is the field name "height", while saveData stores it under
     * "heightMap".
     */
    public @Order(idx = 6)
    Texture height;
    /**
     * A value of 0 disables the height condition even when a height texture is set; the shader
     * receives this value divided by 100, so the default 1 arrives as 0.01.
     */
    public @Order(idx = 7)
    float heightIntensity = 1;

    /**
     * Passed straight through as the discardEdges condition each pre-render.
     */
    public @Order(idx = 8)
    boolean discardEdges = false;
    /**
     * Shares Order index 8 with discardEdges; it is passed straight through as the enableFog
     * condition.
     */
    public @Order(idx = 8)
    boolean enableFog = false;

    /**
     * Tiling and offset vectors for the two textures; clone copies them through a save and restore
     * round trip rather than by sharing.
     */
    public @Order(idx = 10)
    UVs uv = new UVs();
    /**
     * Set only by the constructor or clone and reported by isDrawInFront; saveData does not write
     * it, so a restored binder keeps whatever value its constructor gave.
     */
    public @Hide
    boolean drawInFront = false;

    //Cached attributes
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    /**
     * The shader-side uniform name, which is distinct from the "heightMap" key used when saving;
     * each attribute below is checked with present(shader) before its location is used.
     */
    private final ShaderAttribute heightAttribute = new ShaderAttribute("heigthMap");
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");
    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");

    private final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling");
    private final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset");

    private final ShaderAttribute heightTillingAttribute = new ShaderAttribute("u_heightTilling");
    private final ShaderAttribute heightOffsetAttribute = new ShaderAttribute("u_heightOffset");
    private final ShaderAttribute heightIntensityAttribute = new ShaderAttribute("u_heightIntensity");

    /**
     * Filled lazily with this class's declared fields on the first texture lookup by name and
     * reused afterwards; only fields typed Texture (albedo and height) can match a name.
     */
    private Field[] fields = null;

    /**
     * Lets the caller fix drawInFront at creation; every other field keeps its default.
     */
    public SelfIluminBinder(boolean drawInFront) {
        this.drawInFront = drawInFront;
    }

    public SelfIluminBinder() {
    }

    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public void parallelPreRender(ParallelPreRenderArgument parallelPreRenderArgument) {
        super.parallelPreRender(parallelPreRenderArgument);
        parallelPreRenderArgument.deferredPass.setCondition(hasAlbedoCondition, albedo != null);
        parallelPreRenderArgument.deferredPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0);
        parallelPreRenderArgument.deferredPass.setCondition(hasHeightCondition, height != null && heightIntensity != 0);
        parallelPreRenderArgument.deferredPass.setCondition(discardEdgesCondition, discardEdges);
        parallelPreRenderArgument.deferredPass.setCondition(enableFogCondition, enableFog);

        // The clamp runs after the conditions are set, so the condition sees the raw value while
        // bindDeffered, saveData and findFloat see the clamped one.
        alphaCutout = Mathf.clamp(0, alphaCutout, 1);
    }

    @Override
    public int bindDeffered(Material mat, Shader shader, int boundTextures, ShaderAttributes localShaderAttributes) {
        boundTextures = super.bindDeffered(mat, shader, boundTextures, localShaderAttributes);

        if (albedoAttribute.present(shader)) {
            if (Texture.isRenderable(albedo)) {
                boundTextures = SceneRenderer.bindTexture(boundTextures, albedo.instance, albedoAttribute.get());
            } else {
                boundTextures = SceneRenderer.bindTexture(boundTextures, TextureManager.whiteTexture, albedoAttribute.get());
            }
        }

        if (heightAttribute.present(shader)) {
            if (Texture.isRenderable(height)) {
                boundTextures = SceneRenderer.bindTexture(boundTextures, height.instance, heightAttribute.get());
            } else {
                boundTextures = SceneRenderer.bindTexture(boundTextures, TextureManager.blackTexture, heightAttribute.get());
            }
        }

        if (heightIntensityAttribute.present(shader)) {
            // Scaled down by 100; for example, heightIntensity 50 is sent as 0.5.
            OGLES.glUniform1f(heightIntensityAttribute.get(), heightIntensity / 100.0f);
        }

        if (diffuseAttribute.present(shader)) {
            // Colour channels go up as floats from the Color getters, with alpha as the fourth
            // component.
            OGLES.glUniform4f(
                    diffuseAttribute.get(),
                    diffuse.getFloatRed(),
                    diffuse.getFloatGreen(),
                    diffuse.getFloatBlue(),
                    diffuse.getFloatAlpha()
            );
        }

        if (albedoTillingAttribute.present(shader)) {
            // Tiling and offset pairs read the x and y of each UVs vector's underlying instance.
            OGLES.glUniform2f(albedoTillingAttribute.get(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);
        }
        if (albedoOffsetAttribute.present(shader)) {
            OGLES.glUniform2f(albedoOffsetAttribute.get(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);
        }
        if (heightTillingAttribute.present(shader)) {
            OGLES.glUniform2f(heightTillingAttribute.get(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        }
        if (heightOffsetAttribute.present(shader)) {
            OGLES.glUniform2f(heightOffsetAttribute.get(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);
        }
        if (alphaCutoutAttribute.present(shader)) {
            // Uploads the value that parallelPreRender has already clamped between 0 and 1.
            OGLES.glUniform1f(alphaCutoutAttribute.get(), alphaCutout);
        }

        return boundTextures;
    }

    @Override
    public int bindPos(Material mat, Shader shader, int boundTextures, ShaderAttributes localShaderAttributes) {
        return super.bindPos(mat, shader, boundTextures, localShaderAttributes);
    }

    @Override
    public int bindDepth(Material mat, Shader shader, int boundTextures, ShaderAttributes localShaderAttributes) {
        return super.bindDepth(mat, shader, boundTextures, localShaderAttributes);
    }

    @Override
    public int bindShadow(Material mat, Shader shader, int boundTextures, ShaderAttributes localShaderAttributes) {
        return super.bindShadow(mat, shader, boundTextures, localShaderAttributes);
    }

    @Override
    public void saveData(List<SerializableShaderEntry> list) {
        // Only the entries written here are kept in the list
        List<SerializableShaderEntry> result = new ArrayList<>();

        SerializableShaderEntry discardEdgesEntry = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", list);
        result.add(discardEdgesEntry);
        SerializableShaderEntry.setData(discardEdgesEntry, discardEdges);

        SerializableShaderEntry enableFogEntry = SerializableShaderEntry.findOrCreate("enableFog", "Boolean", list);
        result.add(enableFogEntry);
        SerializableShaderEntry.setData(enableFogEntry, enableFog);

        SerializableShaderEntry transparentEntry = SerializableShaderEntry.findOrCreate("transparent", "Boolean", list);
        result.add(transparentEntry);
        SerializableShaderEntry.setData(transparentEntry, transparent);

        SerializableShaderEntry alphaCutoutEntry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", list);
        result.add(alphaCutoutEntry);
        SerializableShaderEntry.setData(alphaCutoutEntry, alphaCutout);

        SerializableShaderEntry diffuseEntry = SerializableShaderEntry.findOrCreate("diffuse", "Color", list);
        result.add(diffuseEntry);
        // The colour is stored through its underlying ColorINT instance, the same type restoreData
        // decodes with colorFromData.
        SerializableShaderEntry.setData(diffuseEntry, diffuse.instance);

        SerializableShaderEntry albedoEntry = SerializableShaderEntry.findOrCreate("albedo", "Texture", list);
        result.add(albedoEntry);
        // The texture reference is written even when it is null; restoreData then finds the entry
        // but sets nothing if textureFromData gives null.
        SerializableShaderEntry.setData(albedoEntry, this.albedo);

        SerializableShaderEntry heightMapEntry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", list);
        result.add(heightMapEntry);
        SerializableShaderEntry.setData(heightMapEntry, this.height);

        SerializableShaderEntry heightIntensityEntry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", list);
        result.add(heightIntensityEntry);
        SerializableShaderEntry.setData(heightIntensityEntry, this.heightIntensity);

        // UVs entries are looked up in the original list and appended to result, so they survive
        // the replacement below.
        uv.saveData(list, result);

        // Clearing must come after every findOrCreate call, since those calls search this same
        // list.
        list.clear();
        list.addAll(result);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> list) {
        SerializableShaderEntry discardEdgesEntry = SerializableShaderEntry.find("discardEdges", "Boolean", list);
        if (discardEdgesEntry != null) {
            discardEdges = SerializableShaderEntry.booleanFromData(discardEdgesEntry);
        }
        SerializableShaderEntry alphaCutoutEntry = SerializableShaderEntry.find("alphaCutout", "Float", list);
        if (alphaCutoutEntry != null) {
            alphaCutout = SerializableShaderEntry.floatFromData(alphaCutoutEntry);
        }
        SerializableShaderEntry enableFogEntry = SerializableShaderEntry.find("enableFog", "Boolean", list);
        if (enableFogEntry != null) {
            enableFog = SerializableShaderEntry.booleanFromData(enableFogEntry);
        }
        SerializableShaderEntry transparentEntry = SerializableShaderEntry.find("transparent", "Boolean", list);
        if (transparentEntry != null) {
            transparent = SerializableShaderEntry.booleanFromData(transparentEntry);
        }
        SerializableShaderEntry diffuseEntry = SerializableShaderEntry.find("diffuse", "Color", list);
        if (diffuseEntry != null) {
            ColorINT colorINT = SerializableShaderEntry.colorFromData(diffuseEntry);
            if (colorINT != null) {
                diffuse = colorINT.toJAVARuntime();
            }
        } else {
            // The "color" key is tried only when no "diffuse" entry exists at all; a "diffuse"
            // entry whose colour decodes to null does not fall back.
            SerializableShaderEntry colorEntry = SerializableShaderEntry.find("color", "Color", list);
            if (colorEntry != null) {
                ColorINT colorINT = SerializableShaderEntry.colorFromData(colorEntry);
                if (colorINT != null) {
                    diffuse = colorINT.toJAVARuntime();
                }
            }
        }
        SerializableShaderEntry albedoEntry = SerializableShaderEntry.find("albedo", "Texture", list);
        if (albedoEntry != null) {
            TextureInstance tex = SerializableShaderEntry.textureFromData(albedoEntry);
            if (tex != null) albedo = tex.toJAVARuntime();
        } else {
            //Try to use texture pass name
            SerializableShaderEntry nAlbedoEntry = SerializableShaderEntry.find("texture", "Texture", list);
            // Used only when no "albedo" entry exists, mirroring the "color" fallback above.
            if (nAlbedoEntry != null) {
                TextureInstance tex = SerializableShaderEntry.textureFromData(nAlbedoEntry);
                if (tex != null) albedo = tex.toJAVARuntime();
            }
        }
        SerializableShaderEntry heightMapEntry = SerializableShaderEntry.find("heightMap", "Texture", list);
        if (heightMapEntry != null) {
            TextureInstance val = SerializableShaderEntry.textureFromData(heightMapEntry);
            if (val != null) height = val.toJAVARuntime();
        }
        SerializableShaderEntry heightIntensityEntry = SerializableShaderEntry.find("heightIntensity", "Float", list);
        if (heightIntensityEntry != null) {
            heightIntensity = SerializableShaderEntry.floatFromData(heightIntensityEntry);
        }

        uv.restoreData(list);
    }

    @Override
    public float findFloat(String name) {
        if (name.equalsIgnoreCase("alphaCutout")) {
            return alphaCutout;
        } else if (name.equalsIgnoreCase("heightIntensity")) {
            return heightIntensity;
        } else {
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public void setFloat(String name, float value) {
        if (name.equalsIgnoreCase("alphaCutout")) {
            alphaCutout = value;
        } else if (name.equalsIgnoreCase("heightIntensity")) {
            heightIntensity = value;
        } else {
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public ColorINT findColor(String name) {
        // "color" is accepted as an alias for diffuse, matching the fallback key in restoreData.
        if (name.equalsIgnoreCase("diffuse") || name.equalsIgnoreCase("color")) {
            return diffuse.instance;
        } else {
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public void setColor(String name, ColorINT value) {
        if (name.equalsIgnoreCase("diffuse") || name.equalsIgnoreCase("color")) {
            // Replaces diffuse with a new Color built from the given ColorINT rather than changing
            // the existing one.
            diffuse = value.toJAVARuntime();
        } else {
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public Vector2 findVector2(String name) {
        return uv.findVector2(name);
    }

    @Override
    public void setVector2(String name, Vector2 value) {
        uv.setVector2(name, value);
    }

    @Override
    public TextureInstance findTexture(String name) {
        if (name.equalsIgnoreCase("texture")) {
            if (albedo != null) {
                return albedo.instance;
            } else return null;
        } else {
            if (fields == null) fields = SelfIluminBinder.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field fi = fields[i];
                if (fi.getType() == Texture.class && fi.getName().equalsIgnoreCase(name)) {
                    try {
                        Texture texture = (Texture) fi.get(this);
                        if (texture != null) return texture.instance;
                        return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public void setTexture(String name, TextureInstance value) {
        if (name.equalsIgnoreCase("texture")) {
            if (value != null) {
                albedo = value.toJAVARuntime();
            } else {
                albedo = null;
            }
        } else {
            if (fields == null) fields = SelfIluminBinder.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field fi = fields[i];
                if (fi.getType() == Texture.class && fi.getName().equalsIgnoreCase(name)) {
                    try {
                        if (value != null) {
                            fi.set(this, value.toJAVARuntime());
                        } else {
                            fi.set(this, null);
                        }
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public String findTextureFile(String name) {
        if (name.equalsIgnoreCase("texture")) {
            if (albedo != null) {
                if (albedo.instance instanceof FileTexture) {
                    return ((FileTexture) albedo.instance).getFile();
                } else throw new NotAFileTextureException("The texture on entry \"" + name + "\" is not from a file");
            } else return null;
        } else {
            if (fields == null) fields = SelfIluminBinder.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field fi = fields[i];
                if (fi.getType() == Texture.class && fi.getName().equalsIgnoreCase(name)) {
                    try {
                        Texture texture = (Texture) fi.get(this);
                        if (texture != null && texture.instance instanceof FileTexture) {
                            return ((FileTexture) texture.instance).getFile();
                        } else return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public void setTextureFile(String name, String value) {
        if (name.equalsIgnoreCase("texture")) {
            try {
                albedo = TextureManager.loadTexture(value).toJAVARuntime();
                return;
            } catch (TextureException e) {
                e.printStackTrace();
                throw e;
            }
        }

        if (fields == null) fields = SelfIluminBinder.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field fi = fields[i];
            if (fi.getType() == Texture.class && fi.getName().equalsIgnoreCase(name)) {
                try {
                    if (value != null && !value.isEmpty()) {
                        // Only IllegalAccessException is caught around this call, so a failure
                        // from loadTexture leaves the method without reaching the not-found throw.
                        fi.set(this, TextureManager.loadTexture(value).toJAVARuntime());
                    } else {
                        fi.set(this, null);
                    }
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public Class getInspectorClass() {
        return SelfIluminBinder.class;
    }

    /**
     * Driven solely by the transparent field.
     */
    public boolean requireForwardRenderer() {
        return transparent;
    }

    @Override
    public boolean isDrawInFront() {
        return drawInFront;
    }

    @Override
    public ShaderBinder clone() {
        SelfIluminBinder binder = new SelfIluminBinder();
        binder.albedo = albedo;
        binder.height = height;
        binder.alphaCutout = alphaCutout;
        binder.heightIntensity = heightIntensity;
        binder.discardEdges = discardEdges;
        binder.enableFog = enableFog;
        binder.drawInFront = drawInFront;
        binder.transparent = transparent;
        binder.diffuse = diffuse.copy();
        List<SerializableShaderEntry> uvEntries = new ArrayList<>();
        // Entries are created fresh because the first list is empty, and the second list collects
        // each one whose vector is non-null, ready for restoreData on the copy.
        uv.saveData(new ArrayList<SerializableShaderEntry>(), uvEntries);
        binder.uv.restoreData(uvEntries);

        return binder;
    }

    @InternalDisplayableClass
    public static class UVs {
        public @Order(idx = 0)
        JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1f);
        public @Order(idx = 1)
        JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        public @Order(idx = 3)
        JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1f);
        public @Order(idx = 4)
        JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Each field's entry is found in or added to res under its name with type "Vector2". Only
         * fields holding a non-null vector have their data written and their entry added to
         * selected.
         */
        public void saveData(List<SerializableShaderEntry> res, List<SerializableShaderEntry> selected) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                SerializableShaderEntry file = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", res);
                try {
                    JAVARuntime.Vector2 vec2 = (JAVARuntime.Vector2) field.get(this);
                    if (vec2 != null) {
                        SerializableShaderEntry.setData(file, vec2.instance);
                        selected.add(file);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A field is overwritten only when its entry exists and decodes to a non-null vector;
         * otherwise it keeps its current value.
         */
        public void restoreData(List<SerializableShaderEntry> list) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                SerializableShaderEntry file = SerializableShaderEntry.find(field.getName(), "Vector2", list);
                if (file != null) {
                    Vector2 vector2 = SerializableShaderEntry.vec2FromData(file);
                    if (vector2 != null) {
                        try {
                            field.set(this, vector2.toJAVARuntime());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Matches field names case-insensitively and returns the underlying vector instance, not a
         * copy wrapper.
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
         * Replaces the matching field with a new JAVARuntime vector built from the argument; an
         * unknown name throws EntryNotFoundException.
         */
        public void setVector2(String name, Vector2 vector2) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (field.getName().equalsIgnoreCase(name)) {
                    try {
                        field.set(this, vector2.toJAVARuntime());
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
