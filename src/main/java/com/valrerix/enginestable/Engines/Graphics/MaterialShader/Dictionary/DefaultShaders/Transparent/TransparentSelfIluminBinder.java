/*
 * Holds the editable values of the self-illuminated transparent material and uploads them when the
 * forward pass binds the shader. parallelPreRender first sets the hasAlbedo and enableAlphaCutout
 * conditions from the current albedo and cutout. bindForward then selects the blend mode, binds
 * the albedo or a white fallback, and uploads whichever of the diffuse, UV tiling/offset and
 * cutout uniforms the active shader exposes. saveData and restoreData move the same values to and
 * from lists of named SerializableShaderEntry objects. The find/set accessors read or write them
 * by case-insensitive name, and the nested UVs class handles every Vector2 through reflection.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TransparentSelfIluminBinder extends ShaderBinder {

    /**
     * Chooses the blend state in bindForward: Normal calls BlendUtils.setNormalBlend and Additive
     * calls BlendUtils.setAdditiveBlend.
     */
    public enum Transparency {
        Normal,
        Additive;
    }


    /**
     * These condition names are set in parallelPreRender and match those that
     * Transparent.selfIluminBuild registers as forward conditions.
     */
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String hasAlbedoCondition = "hasAlbedo";


    @Order(idx = 1)
    public Texture albedo;
    /**
     * setFloat and restoreData store this value without bounds. parallelPreRender decides the
     * cutout condition from it, where any value at or below zero disables cutout, and then clamps
     * it with bounds 0 and 1.
     */
    @Order(idx = -2)
    public float alphaCutout = 0f;
    @Order(idx = -1)
    //Transparency type of the material
    public Transparency transparency = Transparency.Normal;

    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);


    /**
     * UVs.saveData casts every declared field of UVs to JAVARuntime.Vector2, so any field added
     * there must have that type or saving and cloning will throw ClassCastException.
     */
    @Order(idx = 10)
    public UVs uv = new UVs();

    @InternalDisplayableClass
    public static class UVs {
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        @Order(idx = 3)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 4)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Walks every declared field and writes each non-null vector into an entry named after the
         * field with type Vector2, found in or created from cur. Only those entries are appended
         * to est, so a null field produces no output entry.
         */
        public void saveData(List<SerializableShaderEntry> cur, List<SerializableShaderEntry> est) {
            final Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                final Field f = fields[i];
                final SerializableShaderEntry e = SerializableShaderEntry.findOrCreate(f.getName(), "Vector2", cur);

                try {
                    final JAVARuntime.Vector2 vec2 = (JAVARuntime.Vector2) f.get(this);
                    if (vec2 != null) {
                        SerializableShaderEntry.setData(e, vec2.instance);
                        est.add(e);
                    }
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Fields with no matching entry, or whose entry yields no vector, keep their current
         * value, so a partial list overwrites only what it contains.
         */
        public void restoreData(List<SerializableShaderEntry> list) {
            final Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                final Field f = fields[i];

                final SerializableShaderEntry e = SerializableShaderEntry.find(f.getName(), "Vector2", list);
                if (e != null) {
                    final com.valrerix.enginestable.Engines.Engine.Vector.Vector2 vec2 = SerializableShaderEntry.vec2FromData(e);
                    if (vec2 != null) {
                        try {
                            f.set(this, vec2.toJAVARuntime());
                        } catch (IllegalAccessException exc) {
                            exc.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Field names are matched ignoring case, so "ALBEDOTILLING" finds albedoTilling. A null
         * field throws NullPointerException on .instance. An unmatched name, or an access failure
         * that falls out of the loop, ends in EntryNotFoundException.
         */
        public com.valrerix.enginestable.Engines.Engine.Vector.Vector2 findVector2(String name) {
            final Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                final Field f = fields[i];
                if (f.getName().equalsIgnoreCase(name)) {
                    try {
                        return ((JAVARuntime.Vector2) f.get(this)).instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + name);
        }

        /**
         * Uses the same case-insensitive match as findVector2 and stops at the first match. A null
         * vec2 throws only if some field matches; with no match the method ends in
         * EntryNotFoundException.
         */
        public void setVector2(String name, com.valrerix.enginestable.Engines.Engine.Vector.Vector2 vec2) {
            final Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                final Field f = fields[i];
                if (f.getName().equalsIgnoreCase(name)) {
                    try {
                        f.set(this, vec2.toJAVARuntime());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    /**
     * Each uniform upload in bindForward is guarded by present(shader), so a uniform that the
     * current shader lacks is simply skipped.
     */
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute heightAttribute = new ShaderAttribute("heigthMap");
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");
    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");


    private final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling");
    private final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset");
    private final ShaderAttribute heightTillingAttribute = new ShaderAttribute("u_heightTilling");
    private final ShaderAttribute heightOffsetAttribute = new ShaderAttribute("u_heightOffset");
    private final ShaderAttribute heightIntensityAttribute = new ShaderAttribute("u_heightIntensity");

    /**
     * Lazily filled cache of this class's declared fields, shared by findTexture, setTexture,
     * findTextureFile and setTextureFile.
     */
    private Field[] fields = null;


    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public void parallelPreRender(ShaderBinder.ParallelPreRenderArgument args) {
        super.parallelPreRender(args);

        // Both conditions are read before the clamp below, so they reflect the value as stored;
        // for example, any positive alphaCutout turns cutout on.
        args.forwardPass.setCondition(hasAlbedoCondition, albedo != null);
        args.forwardPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0);
        alphaCutout = Mathf.clamp(0, alphaCutout, 1);
    }

    /**
     * Runs after parallelPreRender, so the cutout value uploaded here is the clamped one.
     */
    @Override
    public int bindForward(Material material, Shader shader, int startTexture, ShaderAttributes attributes, Camera ignored) {
        // The base call returns the next free texture unit. Each bindTexture below takes this
        // counter and returns the updated one, and the final value goes back to the caller.
        int tCount = super.bindDeffered(material, shader, startTexture, attributes);

        // There is no default branch, and a null transparency makes this switch throw
        // NullPointerException.
        switch (transparency) {
            case Normal: {
                BlendUtils.setNormalBlend();
                break;
            }
            case Additive: {
                BlendUtils.setAdditiveBlend();
                break;
            }
        }

        if (albedoAttribute.present(shader)) {
            // When albedo can't be rendered, TextureManager.whiteTexture is bound in its place, so
            // the sampler still has a texture.
            if (Texture.isRenderable(albedo)) {
                tCount = SceneRenderer.bindTexture(tCount, albedo.instance, albedoAttribute.get());
            } else {
                tCount = SceneRenderer.bindTexture(tCount, TextureManager.whiteTexture, albedoAttribute.get());
            }
        }
        if (diffuseAttribute.present(shader)) {
            OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }

        // Each uniform reads the vector's underlying instance, so a null UV vector throws here
        // whenever the shader exposes that uniform.
        if (albedoTillingAttribute.present(shader)) {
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

        // Uploaded even when the cutout condition is off.
        if (alphaCutoutAttribute.present(shader)) {
            OGLES.glUniform1f(alphaCutoutAttribute.get(), alphaCutout);
        }

        return tCount;
    }

    /**
     * Gathers exactly the entries this binder writes, in the order alphaCutout, diffuse, albedo,
     * then the UV vectors. Each one is found in or created from the incoming list. The
     * transparency mode is not written.
     */
    @Override
    public void saveData(List<SerializableShaderEntry> entries) {
        final List<SerializableShaderEntry> output = new ArrayList<>();

        {
            final SerializableShaderEntry e = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", entries);

            output.add(e);
            SerializableShaderEntry.setData(e, alphaCutout);
        }

        {
            final SerializableShaderEntry e = SerializableShaderEntry.findOrCreate("diffuse", "Color", entries);

            output.add(e);
            SerializableShaderEntry.setData(e, diffuse.instance);
        }

        {
            final SerializableShaderEntry e = SerializableShaderEntry.findOrCreate("albedo", "Texture", entries);

            output.add(e);
            SerializableShaderEntry.setData(e, albedo);
        }

        // UV entries are looked up in entries but appended to output.
        uv.saveData(entries, output);

        // The list is cleared only after every lookup because findOrCreate searches it. Replacing
        // its contents drops any entry this binder did not write.
        entries.clear();
        entries.addAll(output);
    }

    /**
     * Each value is read only when its entry exists, and otherwise keeps its current value.
     * alphaCutout is restored unclamped until the next parallelPreRender.
     */
    @Override
    public void restoreData(List<SerializableShaderEntry> entries) {
        {
            final SerializableShaderEntry e = SerializableShaderEntry.find("alphaCutout", "Float", entries);
            if (e != null) {
                alphaCutout = SerializableShaderEntry.floatFromData(e);
            }
        }

        {
            final SerializableShaderEntry e = SerializableShaderEntry.find("diffuse", "Color", entries);
            if (e != null) {
                final ColorINT col = SerializableShaderEntry.colorFromData(e);
                if (col != null) {
                    diffuse = col.toJAVARuntime();
                }
            } else {
                // The entry named color is consulted only when no diffuse entry exists; it is the
                // same alias that findColor and setColor accept.
                final SerializableShaderEntry e2 = SerializableShaderEntry.find("color", "Color", entries);
                if (e2 != null) {
                    final ColorINT col = SerializableShaderEntry.colorFromData(e2);
                    if (col != null) {
                        diffuse = col.toJAVARuntime();
                    }
                }
            }
        }

        {
            final SerializableShaderEntry e = SerializableShaderEntry.find("albedo", "Texture", entries);

            if (e != null) {
                final TextureInstance tex = SerializableShaderEntry.textureFromData(e);
                if (tex != null) {
                    albedo = tex.toJAVARuntime();
                }
            } else {
                // The albedo gets the same fallback, under the name texture, which is the alias
                // the texture accessors accept.
                final SerializableShaderEntry e2 = SerializableShaderEntry.find("texture", "Texture", entries);
                if (e2 != null) {
                    final TextureInstance tex = SerializableShaderEntry.textureFromData(e2);
                    if (tex != null) {
                        albedo = tex.toJAVARuntime();
                    }
                }
            }
        }

        uv.restoreData(entries);
    }

    @Override
    public float findFloat(String name) {
        if (name.equalsIgnoreCase("alphaCutout")) {
            return alphaCutout;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setFloat(String name, float value) {
        if (name.equalsIgnoreCase("alphaCutout")) {
            alphaCutout = value;
            return;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public ColorINT findColor(String name) {
        // diffuse and color are aliases for the same field.
        if (name.equalsIgnoreCase("diffuse") || name.equalsIgnoreCase("color")) {
            return diffuse.instance;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setColor(String name, ColorINT color) {
        if (name.equalsIgnoreCase("diffuse") || name.equalsIgnoreCase("color")) {
            diffuse = color.toJAVARuntime();
            return;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.Vector.Vector2 findVector2(String name) {
        return uv.findVector2(name);
    }

    @Override
    public void setVector2(String name, com.valrerix.enginestable.Engines.Engine.Vector.Vector2 vector2) {
        uv.setVector2(name, vector2);
    }

    /**
     * The alias texture maps straight to albedo. Any other name is matched, ignoring case, against
     * the declared Texture-typed fields, and albedo is the only one. So "albedo" and "texture"
     * reach the same field, and every other name throws EntryNotFoundException.
     */
    @Override
    public TextureInstance findTexture(String name) {
        if (name.equalsIgnoreCase("texture")) {
            if (albedo != null) {
                return albedo.instance;
            }

            return null;
        }

        if (fields == null) {
            fields = TransparentSelfIluminBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            final Field f = fields[i];

            if (f.getType() == Texture.class) {
                if (f.getName().equalsIgnoreCase(name)) {
                    {
                        try {
                            final Texture texture = (Texture) f.get(this);

                            if (texture != null) {
                                return texture.instance;
                            } else {
                                return null;
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    /**
     * Whichever path is taken, a null texture clears the field.
     */
    @Override
    public void setTexture(String name, TextureInstance texture) {
        if (name.equalsIgnoreCase("texture")) {
            if (texture != null) {
                albedo = texture.toJAVARuntime();
            } else {
                albedo = null;
            }

            return;
        }

        if (fields == null) {
            fields = TransparentSelfIluminBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            final Field f = fields[i];

            if (f.getType() == Texture.class) {
                if (f.getName().equalsIgnoreCase(name)) {
                    {
                        try {
                            if (texture != null) {
                                f.set(this, texture.toJAVARuntime());
                            } else {
                                f.set(this, null);
                            }
                            return;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    /**
     * The alias path throws NotAFileTextureException when albedo is not a FileTexture, while the
     * field path below returns null in that case. Both paths return null when no texture is set.
     */
    @Override
    public String findTextureFile(String name) {
        if (name.equalsIgnoreCase("texture")) {
            if (albedo != null) {
                if (albedo.instance instanceof FileTexture) {
                    return ((FileTexture) albedo.instance).getFile();
                } else {
                    throw new NotAFileTextureException("The texture on entry \"" + name + "\" is not from a file");
                }
            }

            return null;
        }

        if (fields == null) {
            fields = TransparentSelfIluminBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            final Field f = fields[i];

            if (f.getType() == Texture.class) {
                if (f.getName().equalsIgnoreCase(name)) {
                    {
                        try {
                            final Texture texture = (Texture) f.get(this);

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
        }


        throw new EntryNotFoundException("Entry not found: " + name);
    }

    /**
     * The alias path always calls loadTexture and rethrows TextureException after printing it. The
     * field path below treats a null or empty file as clearing the texture instead.
     */
    @Override
    public void setTextureFile(String name, String file) {
        if (name.equalsIgnoreCase("texture")) {
            try {
                albedo = TextureManager.loadTexture(file).toJAVARuntime();
                return;
            } catch (TextureException e) {
                e.printStackTrace();
                throw e;
            }
        }

        if (fields == null) {
            fields = TransparentSelfIluminBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            final Field f = fields[i];

            if (f.getType() == Texture.class) {
                if (f.getName().equalsIgnoreCase(name)) {
                    {
                        try {
                            if (file != null && !file.isEmpty()) {
                                f.set(this, TextureManager.loadTexture(file).toJAVARuntime());
                            } else {
                                f.set(this, null);
                            }
                            return;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public Class getInspectorClass() {
        return TransparentSelfIluminBinder.class;
    }

    /**
     * The clone shares albedo by reference and gets diffuse through copy(). The UV vectors are
     * carried over by saving them into a scratch list and restoring that list on the clone.
     */
    @Override
    public ShaderBinder clone() {
        final TransparentSelfIluminBinder clone = new TransparentSelfIluminBinder();

        clone.albedo = this.albedo;
        clone.alphaCutout = this.alphaCutout;
        clone.transparency = this.transparency;
        clone.diffuse = this.diffuse.copy();
        final List<SerializableShaderEntry> uvEntries = new ArrayList<>();
        // An empty search list makes findOrCreate create new entries, leaving other lists
        // untouched.
        this.uv.saveData(new ArrayList<SerializableShaderEntry>(), uvEntries);
        clone.uv.restoreData(uvEntries);

        return clone;
    }

    @Override
    public boolean isOrderedByZ() {
        return true;
    }
}
