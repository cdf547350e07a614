/*
 * Binds a transparent, lit material to a shader. parallelPreRender picks shader variant conditions
 * from the material's textures and the loaded world's light settings. bindForward then sets the
 * blend mode, binds textures on consecutive texture units and uploads colour, UV, tone-mapping and
 * sun-light uniforms. saveData and restoreData persist the same properties as named, typed
 * entries, and the find/set methods reach them by case-insensitive name, resolving textures by
 * reflection over Texture-typed fields. The nested UVs holder keeps tiling and offset pairs and
 * handles them the same way through reflection on its own fields.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

import JAVARuntime.Color;
import JAVARuntime.FloatSlider;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.Material.EntryNotFoundException;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.World.Settings.LigthSettings;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttribute;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributeArray;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributes;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.GraphicsEngine;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Material.NotAFileTextureException;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Graphics.Utils.BlendUtils;
import com.valrerix.enginestable.Engines.Graphics.Utils.GPUPlatform;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.jme3.math.Vector4f;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TransparentStandardBinder extends ShaderBinder {
    /**
     * Names of shader compile conditions toggled in parallelPreRender; each is set on every call,
     * so a variant follows the current field values rather than keeping an earlier state.
     */
    private final static String hasAlbedoCondition = "hasAlbedo";
    private final static String hasRoughnessCondition = "hasRoughness";
    private final static String discardEdgesCondition = "discardEdges";
    private final static String enableAlphaCutoutCondition = "enableAlphaCutout";
    private final static String ggxCondition = "enableGGX";
    private final static String brdfCondition = "enableBRDF";
    private final static String enableUncharted2Condition = "enableUncharted2";
    private final static String enableACESCondition = "enableACES";
    private final static String hasHeightCondition = "hasHeight";
    /**
     * Kept between 0 and 1 by parallelPreRender; any value above 0 switches the alpha cutout
     * condition on, and 0 leaves it off.
     */
    @Order(idx = -2)
    public float alphaCutout = 0;
    /**
     * Selects the blend function in bindForward: Normal uses the normal blend and Additive uses
     * the additive blend.
     */
    @Order(idx = -1)
    public Transparency transparency = Transparency.Normal;
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);
    @Order(idx = 1)
    public Texture albedo;
    @Order(idx = 2)
    public Texture roughness;
    @Order(idx = 3)
    public JAVARuntime.FloatSlider specular = new JAVARuntime.FloatSlider(1, 0, 1);
    @Order(idx = 6)
    public Texture height;
    /**
     * Uploaded divided by 100, so the default 1 reaches the shader as 0.01; a value of 0 switches
     * the height condition off even when a height texture is set.
     */
    @Order(idx = 7)
    public float heightIntensity = 1;
    @Order(idx = 8)
    public boolean discardEdges = false;
    @Order(idx = 10)
    public UVs uv = new UVs();
    /**
     * Uniform handles looked up by name per shader; every upload first checks present(shader), so
     * a shader variant that lacks a uniform simply skips it.
     */
    private ShaderAttribute
            albedoAttribute = new ShaderAttribute("albedo"),
            roughnessAttribute = new ShaderAttribute("roughnessMap"),
            heightAttribute = new ShaderAttribute("heigthMap"),
            roughnessIntensityAttribute = new ShaderAttribute("roughnessIntensity"),
            diffuseAttribute = new ShaderAttribute("diffuse"),
            alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout"),
            albedoTillingAttribute = new ShaderAttribute("u_albedoTilling"),
            albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset"),
            roughnessTillingAttribute = new ShaderAttribute("u_roughnessTilling"),
            roughnessOffsetAttribute = new ShaderAttribute("u_roughnessOffset"),
            heightTillingAttribute = new ShaderAttribute("u_heightTilling"),
            heightOffsetAttribute = new ShaderAttribute("u_heightOffset"),
            heightIntensityAttribute = new ShaderAttribute("u_heightIntensity"),
            exposureAttribute = new ShaderAttribute("u_exposure"),
            ambientColorAttribute = new ShaderAttribute("u_ambientColor"),
            ambientLightColorAttribute = new ShaderAttribute("u_lightColor"),
            gammaAttribute = new ShaderAttribute("u_gamma"),
            enableToneMapAttribute = new ShaderAttribute("u_enableToneMap");
    /**
     * Per-light uniform arrays indexed by the packed sun count k from bindForward, not by the
     * engine's light index.
     */
    private ShaderAttributeArray
            lightPos = new ShaderAttributeArray("u_lightPosition"),
            lightColor = new ShaderAttributeArray("u_lightColor");
    private ShaderAttribute lightsCount = new ShaderAttribute("u_lightsCount");
    /**
     * Scratch vector reused for every light's direction, so the light loop creates no vectors.
     */
    private Vector4f tmpVector4 = new Vector4f();
    /**
     * Declared fields of this class, filled on the first texture lookup by name and reused by
     * every later one.
     */
    private Field[] fields = null;

    public TransparentStandardBinder() {

    }

    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public void parallelPreRender(ParallelPreRenderArgument e) {
        super.parallelPreRender(e);
        // Conditions are derived from the material's current fields and the loaded world's light
        // settings, so the chosen variant matches what bindForward uploads next.
        LigthSettings l = WorldController.loadedWorld.getLigthSettings();
        e.forwardPass.setCondition(hasAlbedoCondition, albedo != null);
        e.forwardPass.setCondition(hasRoughnessCondition, roughness != null);
        e.forwardPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0);
        e.forwardPass.setCondition(hasHeightCondition, height != null && heightIntensity != 0);
        e.forwardPass.setCondition(discardEdgesCondition, discardEdges);

        // BRDF_GGX turns on both the GGX and BRDF conditions; GGX alone turns on only GGX, BRDF
        // alone only BRDF, and any other shader turns on neither.
        e.forwardPass.setCondition(ggxCondition,
                l.specularShader == LigthSettings.SpecularShader.GGX ||
                        l.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        e.forwardPass.setCondition(brdfCondition,
                l.specularShader == LigthSettings.SpecularShader.BRDF ||
                        l.specularShader == LigthSettings.SpecularShader.BRDF_GGX);

        e.forwardPass.setCondition(enableUncharted2Condition, l.tonemap == LigthSettings.Tonemap.Uncharted2);
        e.forwardPass.setCondition(enableACESCondition, l.tonemap == LigthSettings.Tonemap.ACES);

        // The light limit scales with the device's uniform budget; if the platform helper returns
        // 2, MaxLights is 20.
        int u = GPUPlatform.getDeviceUniformsBased256() * 10;
        e.forwardPass.setInteger("MaxLights", u);

        // Clamping runs after the cutout condition is set, so a stored 1.5 still enables the
        // condition and is then uploaded as 1.
        alphaCutout = Mathf.clamp(0, alphaCutout, 1);

    }

    @Override
    public int bindForward(Material material, Shader shader, int currentTextureIndex, ShaderAttributes attributes, Camera camera) {
        // Texture units continue from the index returned by the base binder, and every bind below
        // returns the next free unit, which is finally returned to the caller.
        int index = super.bindDeffered(material, shader, currentTextureIndex, attributes);
        int i = 0, k = 0;

        LigthSettings l = WorldController.loadedWorld.getLigthSettings();

        // The blend state is set before any uniform upload and applies to the draw that follows.
        switch (transparency) {
            case Normal:
                BlendUtils.setNormalBlend();
                break;
            case Additive:
                BlendUtils.setAdditiveBlend();
                break;
        }

        // Albedo, roughness and height bind in that order whenever their sampler exists; a texture
        // that is not renderable is replaced by the white texture for albedo and the black texture
        // for the other two, so a sampler is never left unbound.
        if (albedoAttribute.present(shader)) {
            if (Texture.isRenderable(albedo)) {
                index = SceneRenderer.bindTexture(index, albedo.instance, albedoAttribute.get());
            } else {
                index = SceneRenderer.bindTexture(index, TextureManager.whiteTexture, albedoAttribute.get());
            }
        }

        if (this.roughnessAttribute.present(shader)) {
            if (Texture.isRenderable(roughness)) {
                index = SceneRenderer.bindTexture(index, roughness.instance, this.roughnessAttribute.get());
            } else {
                index = SceneRenderer.bindTexture(index, TextureManager.blackTexture, roughnessAttribute.get());
            }
        }

        if (this.heightAttribute.present(shader)) {
            if (Texture.isRenderable(height)) {
                index = SceneRenderer.bindTexture(index, height.instance, this.heightAttribute.get());
            } else {
                index = SceneRenderer.bindTexture(index, TextureManager.blackTexture, heightAttribute.get());
            }
        }

        if (this.heightIntensityAttribute.present(shader)) {
            OGLES.glUniform1f(heightIntensityAttribute.get(), heightIntensity / 100);
        }

        if (diffuseAttribute.present(shader)) {
            OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }

        if (albedoTillingAttribute.present(shader)) {
            OGLES.glUniform2f(albedoTillingAttribute.get(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);
        }

        if (albedoOffsetAttribute.present(shader)) {
            OGLES.glUniform2f(albedoOffsetAttribute.get(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);
        }

        if (roughnessTillingAttribute.present(shader)) {
            OGLES.glUniform2f(roughnessTillingAttribute.get(), uv.roughnessTilling.instance.x, uv.roughnessTilling.instance.y);
        }

        if (roughnessOffsetAttribute.present(shader)) {
            OGLES.glUniform2f(roughnessOffsetAttribute.get(), uv.roughnessOffset.instance.x, uv.roughnessOffset.instance.y);
        }

        if (heightTillingAttribute.present(shader)) {
            OGLES.glUniform2f(heightTillingAttribute.get(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        }

        if (heightOffsetAttribute.present(shader)) {
            OGLES.glUniform2f(heightOffsetAttribute.get(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);
        }

        if (alphaCutoutAttribute.present(shader)) {
            OGLES.glUniform1f(alphaCutoutAttribute.get(), alphaCutout);
        }

        if (roughnessIntensityAttribute.present(shader)) {
            OGLES.glUniform1f(roughnessIntensityAttribute.get(), specular.getValue());
        }

        // Tone mapping is flagged 1 only when the camera enables it and the world tonemap is not
        // Disabled; either condition failing uploads 0.
        if (enableToneMapAttribute.present(shader)) {
            int v = 0;

            if (camera.enableTonemap()) {
                if (l.tonemap != LigthSettings.Tonemap.Disabled) {
                    v = 1;
                }
            }

            OGLES.glUniform1f(enableToneMapAttribute.get(), v);
        }

        // Under ACES the ambient colour is doubled, so an ambient red of 0.25 is uploaded as 0.5;
        // other tonemaps upload it unchanged.
        if (ambientColorAttribute.present(shader)) {
            ColorINT c = l.ambientColor;
            float r = c.getFRed();
            float g = c.getFGreen();
            float b = c.getFBlue();
            if (l.tonemap == LigthSettings.Tonemap.ACES) {
                r *= 2;
                g *= 2;
                b *= 2;
            }

            OGLES.glUniform3f(ambientColorAttribute.get(), r, g, b);
        }

        if (ambientLightColorAttribute.present(shader)) {
            ColorINT c = l.lightColor;
            OGLES.glUniform3f(ambientLightColorAttribute.get(), c.getFRed(), c.getFGreen(), c.getFBlue());
        }

        if (exposureAttribute.present(shader)) {
            // Camera and world exposure multiply, and the product is clamped at a minimum of 0, so
            // 2 times -0.5 uploads 0 instead of -1.
            OGLES.glUniform1f(exposureAttribute.get(), Mathf.clampMin(0, camera.getExposure() * l.getExposure()));
        }

        if (gammaAttribute.present(shader)) {
            // Camera and world gamma multiply with no clamping, so 1.2 times 2 uploads 2.4.
            OGLES.glUniform1f(gammaAttribute.get(), camera.getGamma() * l.getGamma());
        }

        // i walks every engine light while k counts only the suns that pass, packing them into
        // uniform slots 0, 1, 2 and so on with no gaps.
        for (i = 0, k = 0; i < GraphicsEngine.lightCount(); i++) {
            Light light = GraphicsEngine.lightAt(i);

            // Only Sun lights that the camera both filters in and reports as visible take part;
            // every other light type is ignored here.
            if (light.type == Light.Type.Sun && camera.filterLight(light) && camera.isLightVisible(light)) {
                // A sun whose intensity times colour alpha is zero or negative is skipped without
                // advancing k; intensity 3 with alpha 0 takes no slot.
                if (light.intensity * light.color.getFAlpha() <= 0) continue;

                if (lightPos.present(shader, k)) {
                    // The direction is normalised and negated before upload, with w fixed at 1.
                    light.getLightDirection().fillOut(tmpVector4);
                    tmpVector4.normalizeLocal();
                    OGLES.glUniform4f(lightPos.get(k), -tmpVector4.x, -tmpVector4.y, -tmpVector4.z, 1);
                }

                if (lightColor.present(shader, k)) {
                    // The fourth component carries intensity times colour alpha; intensity 2 with
                    // alpha 0.5 gives 1, and under ACES the intensity is first multiplied by 10,
                    // giving 10.
                    float i1 = light.intensity;

                    if (l.tonemap == LigthSettings.Tonemap.ACES) {
                        i1 *= 10;
                    }

                    OGLES.glUniform4f(lightColor.get(k), light.color.getFRed(), light.color.getFGreen(), light.color.getFBlue(), i1 * light.color.getFAlpha());
                }

                // k advances for each qualifying sun whether or not its uniform slots exist, so
                // the uploaded count equals the number of qualifying suns.
                k++;
            }
        }

        // The light count is sent as a float uniform.
        if (lightsCount.present(shader)) {
            OGLES.glUniform1f(lightsCount.get(), k);
        }

        return index;
    }

    @Override
    public void saveData(List<SerializableShaderEntry> entries) {
        // Entries are collected here in a fixed order, and the incoming list is replaced by this
        // cache at the end, so keys not written by this method or by the UVs are dropped from the
        // stored list.
        List<SerializableShaderEntry> cache = new ArrayList<>();
        SerializableShaderEntry e;

        // Each property is found by name and type in the incoming list or created, then its
        // current value is written into that entry.
        e = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", entries);
        cache.add(e);
        SerializableShaderEntry.setData(e, discardEdges);

        e = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", entries);
        cache.add(e);
        SerializableShaderEntry.setData(e, alphaCutout);

        e = SerializableShaderEntry.findOrCreate("specular", "Float", entries);
        cache.add(e);
        SerializableShaderEntry.setData(e, specular.getValue());

        e = SerializableShaderEntry.findOrCreate("diffuse", "Color", entries);
        cache.add(e);
        // The colour is stored through the ColorINT behind the diffuse wrapper.
        SerializableShaderEntry.setData(e, diffuse.instance);

        e = SerializableShaderEntry.findOrCreate("albedo", "Texture", entries);
        cache.add(e);
        SerializableShaderEntry.setData(e, albedo);

        e = SerializableShaderEntry.findOrCreate("roughness", "Texture", entries);
        cache.add(e);
        SerializableShaderEntry.setData(e, roughness);

        // The height texture is stored under the key heightMap, not the field name height.
        e = SerializableShaderEntry.findOrCreate("heightMap", "Texture", entries);
        cache.add(e);
        SerializableShaderEntry.setData(e, height);

        e = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", entries);
        cache.add(e);
        SerializableShaderEntry.setData(e, heightIntensity);

        // UV entries are looked up in the incoming list but appended to the cache, so they survive
        // the clear below.
        uv.saveData(entries, cache);

        // Clear and refill replace the list's contents with exactly the cached entries, in the
        // order they were added.
        entries.clear();
        entries.addAll(cache);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> entries) {
        SerializableShaderEntry e;

        // Every key is optional: a missing entry leaves the field at its current value, so
        // restoring a partial list only overwrites what it contains.
        e = SerializableShaderEntry.find("discardEdges", "Boolean", entries);
        if (e != null) {
            discardEdges = SerializableShaderEntry.booleanFromData(e);
        }

        e = SerializableShaderEntry.find("alphaCutout", "Float", entries);
        if (e != null) {
            alphaCutout = SerializableShaderEntry.floatFromData(e);
        }

        e = SerializableShaderEntry.find("specular", "Float", entries);
        if (e != null) {
            specular.setValue(SerializableShaderEntry.floatFromData(e));
        }

        // The colour falls back to the key color when diffuse is absent; a null decoded colour
        // leaves diffuse unchanged.
        e = SerializableShaderEntry.find("diffuse", "Color", entries);
        if (e != null) {
            ColorINT c = SerializableShaderEntry.colorFromData(e);
            if (c != null) diffuse = c.toJAVARuntime();
        } else {//try find color
            e = SerializableShaderEntry.find("color", "Color", entries);
            if (e != null) {
                ColorINT c = SerializableShaderEntry.colorFromData(e);
                if (c != null) diffuse = c.toJAVARuntime();
            }
        }

        // The albedo texture falls back to the key texture when albedo is absent; a null decoded
        // texture keeps the current albedo.
        e = SerializableShaderEntry.find("albedo", "Texture", entries);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null) albedo = t.toJAVARuntime();
        } else {
            e = SerializableShaderEntry.find("texture", "Texture", entries);
            if (e != null) {//try find texture
                TextureInstance t = SerializableShaderEntry.textureFromData(e);
                if (t != null) albedo = t.toJAVARuntime();
            }
        }

        e = SerializableShaderEntry.find("roughness", "Texture", entries);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null) roughness = t.toJAVARuntime();
        } else {
            e = SerializableShaderEntry.find("roughness", "Texture", entries);
            if (e != null) {
                TextureInstance t = SerializableShaderEntry.textureFromData(e);
                if (t != null) roughness = t.toJAVARuntime();
            }
        }

        // Height is read back from the heightMap key used by saveData.
        e = SerializableShaderEntry.find("heightMap", "Texture", entries);
        if (e != null) {
            TextureInstance t = SerializableShaderEntry.textureFromData(e);
            if (t != null) height = t.toJAVARuntime();
        }

        e = SerializableShaderEntry.find("heightIntensity", "Float", entries);
        if (e != null) {
            heightIntensity = SerializableShaderEntry.floatFromData(e);
        }

        // UVs restore last, and each of their vectors is also optional.
        uv.restoreData(entries);
    }

    /**
     * Only alphaCutout and heightIntensity are readable as floats, matched case-insensitively; any
     * other name throws EntryNotFoundException.
     */
    @Override
    public float findFloat(String entry) {
        if (entry.equalsIgnoreCase("alphaCutout")) {
            return alphaCutout;
        }

        if (entry.equalsIgnoreCase("heightIntensity")) {
            return heightIntensity;
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * The value is stored as given; alphaCutout is brought back into 0..1 by the next
     * parallelPreRender call, not here.
     */
    @Override
    public void setFloat(String entry, float value) {
        if (entry.equalsIgnoreCase("alphaCutout")) {
            alphaCutout = value;
            return;
        }

        if (entry.equalsIgnoreCase("heightIntensity")) {
            heightIntensity = value;
            return;
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * Both diffuse and color name the same colour, and the returned ColorINT is the instance held
     * by the diffuse wrapper.
     */
    @Override
    public ColorINT findColor(String entry) {
        if (entry.equalsIgnoreCase("diffuse") ||
                entry.equalsIgnoreCase("color")) {
            return diffuse.instance;
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * The colour must be non-null because it is converted straight away; diffuse and color both
     * replace the diffuse wrapper.
     */
    @Override
    public void setColor(String entry, ColorINT color) {
        if (entry.equalsIgnoreCase("diffuse") ||
                entry.equalsIgnoreCase("color")) {
            diffuse = color.toJAVARuntime();
            return;
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * UV vectors are resolved entirely by the nested UVs holder, which throws for unknown names.
     */
    @Override
    public Vector2 findVector2(String entry) {
        return uv.findVector2(entry);
    }

    @Override
    public void setVector2(String entry, Vector2 v2) {
        uv.setVector2(entry, v2);
    }

    /**
     * The alias texture means albedo; every other name is matched case-insensitively against
     * fields whose type is exactly Texture, so albedo, roughness and height are reachable by their
     * field names.
     */
    @Override
    public TextureInstance findTexture(String entry) {
        if (entry.equalsIgnoreCase("texture")) {
            return albedo != null ? albedo.instance : null;
        }

        if (fields == null) {
            fields = TransparentStandardBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];

            // Non-Texture fields are skipped, so a name such as diffuse or alphaCutout does not
            // match here and ends in EntryNotFoundException.
            if (f.getType() != Texture.class) continue;

            if (f.getName().equalsIgnoreCase(entry)) {
                try {
                    Texture tex = (Texture) f.get(this);
                    return tex != null ? tex.instance : null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * A null instance clears the chosen field; otherwise it is wrapped through toJAVARuntime and
     * stored.
     */
    @Override
    public void setTexture(String entry, TextureInstance textureInstance) {
        if (entry.equalsIgnoreCase("texture")) {
            if (textureInstance != null) {
                albedo = textureInstance.toJAVARuntime();
            } else {
                albedo = null;
            }
            return;
        }

        if (fields == null) {
            fields = TransparentStandardBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];

            if (f.getType() != Texture.class) continue;

            if (f.getName().equalsIgnoreCase(entry)) {
                try {
                    if (textureInstance != null) {
                        f.set(this, textureInstance.toJAVARuntime());
                    } else {
                        f.set(this, null);
                    }
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * For the alias texture, a null albedo returns null and a non-file albedo throws
     * NotAFileTextureException, while a named field holding a non-file texture returns null
     * instead.
     */
    @Override
    public String findTextureFile(String entry) {
        if (entry.equalsIgnoreCase("texture")) {
            if (albedo == null) return null;
            if (!(albedo.instance instanceof FileTexture)) {
                throw new NotAFileTextureException("The texture on entry \"" + entry + "\" is not from a file");
            }
            return ((FileTexture) albedo.instance).getFile();
        }

        if (fields == null) {
            fields = TransparentStandardBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];

            if (f.getType() != Texture.class) continue;

            if (f.getName().equalsIgnoreCase(entry)) {
                try {
                    Texture tex = (Texture) f.get(this);
                    if (tex != null && (tex.instance instanceof FileTexture)) {
                        return ((FileTexture) tex.instance).getFile();
                    } else {
                        return null;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * The alias texture loads the file into albedo, and a TextureException is logged and rethrown
     * to the caller.
     */
    @Override
    public void setTextureFile(String entry, String file) {
        if (entry.equalsIgnoreCase("texture")) {
            try {
                albedo = TextureManager.loadTexture(file).toJAVARuntime();
                return;
            } catch (TextureException e) {
                e.printStackTrace();
                throw e;
            }
        }

        if (fields == null) {
            fields = TransparentStandardBinder.class.getDeclaredFields();
        }

        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];

            if (f.getType() != Texture.class) continue;

            if (f.getName().equalsIgnoreCase(entry)) {
                try {
                    // For named fields, a null or empty file clears the field instead of loading.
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

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public Class getInspectorClass() {
        return TransparentStandardBinder.class;
    }

    /**
     * The notice is inserted at position 0, so it comes before the entries built by the base
     * class.
     */
    @Override
    public List<InsEntry> getInspectorEntries(Context context, InflateListener inflateListener) {
        List<InsEntry> base = super.getInspectorEntries(context, inflateListener);
        base.add(0, new InsEntry("At the moment, this shader only supports Sun lights. Working in progress.", 12, R.color.colorAccent));
        return base;
    }

    /**
     * Textures are assigned by reference, so the clone shares texture objects with this binder;
     * diffuse goes through copy().
     */
    @Override
    public ShaderBinder clone() {
        TransparentStandardBinder c = new TransparentStandardBinder();
        c.albedo = albedo;
        c.roughness = roughness;
        c.diffuse = diffuse.copy();
        c.specular.setValue(specular.getValue());
        c.transparency = transparency;
        // UVs are copied by saving into a throwaway base list and a fresh cache, then restoring
        // that cache into the clone's UVs.
        List<SerializableShaderEntry> uvEntries = new ArrayList<>();
        uv.saveData(new ArrayList<SerializableShaderEntry>(), uvEntries);
        c.uv.restoreData(uvEntries);
        c.height = height;
        c.alphaCutout = alphaCutout;
        c.heightIntensity = heightIntensity;
        c.discardEdges = discardEdges;
        return c;
    }

    @Override
    public boolean isOrderedByZ() {
        return true;
    }

    /**
     * Chooses the blend function used by bindForward.
     */
    public enum Transparency {Normal, Additive}

    /**
     * Tiling and offset pairs for the albedo, roughness and height maps, uploaded as the matching
     * uniforms in bindForward; tiling defaults to new Vector2(1) and offset to new Vector2().
     */
    @InternalDisplayableClass
    public static class UVs {
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();
        @Order(idx = 4)
        public JAVARuntime.Vector2 roughnessTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 5)
        public JAVARuntime.Vector2 roughnessOffset = new JAVARuntime.Vector2();
        @Order(idx = 3)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 4)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Each declared field becomes a Vector2 entry named after that field, found or created in
         * baseList; only entries whose vector is non-null are added to cache.
         */
        public void saveData(List<SerializableShaderEntry> baseList, List<SerializableShaderEntry> cache) {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                SerializableShaderEntry e = SerializableShaderEntry.findOrCreate(f.getName(), "Vector2", baseList);

                try {
                    // Every declared field of UVs is cast to a Vector2 here, so this loop relies
                    // on UVs declaring only Vector2 fields.
                    JAVARuntime.Vector2 vec = (JAVARuntime.Vector2) f.get(this);

                    if (vec != null) {
                        SerializableShaderEntry.setData(e, vec.instance);
                        cache.add(e);
                    }
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Entries that are missing or decode to null leave the matching field at its current
         * value.
         */
        public void restoreData(List<SerializableShaderEntry> baseList) {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                SerializableShaderEntry e = SerializableShaderEntry.find(f.getName(), "Vector2", baseList);

                if (e == null) continue;

                Vector2 vec = SerializableShaderEntry.vec2FromData(e);

                if (vec != null) {
                    try {
                        f.set(this, vec.toJAVARuntime());
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        /**
         * Matches a field name case-insensitively and returns the engine vector behind it; no
         * match throws EntryNotFoundException.
         */
        public Vector2 findVector2(String entry) {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];

                if (f.getName().equalsIgnoreCase(entry)) {
                    try {
                        return ((JAVARuntime.Vector2) f.get(this)).instance;
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + entry);
        }

        /**
         * The value must be non-null, since it is converted before being stored in the matching
         * field; an unknown name throws EntryNotFoundException.
         */
        public void setVector2(String entry, Vector2 value) {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];

                if (f.getName().equalsIgnoreCase(entry)) {
                    try {
                        f.set(this, value.toJAVARuntime());
                        return;
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + entry);
        }
    }
}
