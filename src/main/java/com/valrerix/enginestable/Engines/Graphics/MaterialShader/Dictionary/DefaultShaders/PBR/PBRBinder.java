/*
 * Turns a physically based material's settings into deferred-pass shader conditions and uniforms,
 * and stores, restores and exposes those settings by name. The settings are texture maps, a
 * diffuse color, an alpha cutout, height, a UV source and per-map tiling and offset values.
 * parallelPreRender sets the pass conditions from which maps are present and whether light is
 * received, and it is the only place that clamps alphaCutout. bindDeffered then binds each map (or
 * a white or black fallback) and uploads a uniform only when the current shader declares it.
 * saveData and restoreData move the same state to and from SerializableShaderEntry lists under
 * fixed keys; the nested UVs class handles the Vector2 pairs by reflection. The texture accessors
 * search a lazily cached array of this class's declared fields, and clone copies the UV values
 * through a save-and-restore round trip.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR;

import JAVARuntime.Color;
import JAVARuntime.FloatSlider;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Engine;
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

/**
 * Holds the editable material state as public fields; the binding, serialization and accessor
 * methods below all read and write these same fields.
 */
public class PBRBinder extends ShaderBinder {
    /**
     * Condition names handed to deferredPass.setCondition in parallelPreRender, one per switch the
     * deferred shader is given.
     */
    private static final String hasAlbedoCondition = "hasAlbedo";
    private static final String hasNormalCondition = "hasNormal";
    private static final String hasRoughnessCondition = "hasRoughness";
    private static final String hasMetallicCondition = "hasMetallic";
    private static final String hasAOCondition = "hasAO";
    private static final String hasEmissiveCondition = "hasEmissive";
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String receiveLightCondition = "receiveLight";
    private static final String hasHeightCondition = "hasHeight";
    private static final String discardEdgesCondition = "discardEdges";
    private static final String disableTransparencyCondition = "disableTransparency";
    private static final String useWorldUVCondition = "useWorldUV";

    /**
     * Chooses the UV source. World turns on the useWorldUV condition. The value is saved as the
     * constant's name and read back with UV.valueOf, so the stored text must be exactly Vertex or
     * World.
     */
    public enum UV {Vertex, World}

    @Order(idx = 1)
    public Texture albedo;

    @Order(idx = 2)
    public Texture normal;

    @Order(idx = 3)
    public Texture roughness;

    /**
     * Its value is uploaded as the roughnessIntensity uniform in bindDeffered and is saved and
     * restored under the key specular, not through findFloat or setFloat.
     */
    @Order(idx = 4)
    public FloatSlider specular = new FloatSlider(1, 0, 1);

    @Order(idx = 5)
    public Texture metallic;

    @Order(idx = 6)
    public Texture ao;

    @Order(idx = 7)
    public Texture height;

    /**
     * Uploaded divided by 100, so the default 1.0 reaches the shader as 0.01 and 50 reaches it as
     * 0.5. A value of exactly 0 also turns off the hasHeight condition, even when a height map is
     * set.
     */
    @Order(idx = 8)
    public float heightIntensity = 1.0f;

    /**
     * Only forwarded as the discardEdges condition; no uniform is uploaded for it.
     */
    @Order(idx = 9)
    public boolean discardEdges = false;

    @Order(idx = 10)
    public Texture emissive;

    @Order(idx = 11)
    public UV uvSource = UV.Vertex;

    /**
     * Uploaded unchanged as u_uvSize when the shader declares it.
     */
    @Order(idx = 12)
    public float uvSize = 1.0f;

    /**
     * Uploaded as four float components to the diffuse uniform. The accessors and restoreData also
     * accept the older name color for it.
     */
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);

    /**
     * A value above 0 enables the alphaCutout condition. parallelPreRender clamps it into 0..1
     * after setting that condition, so values restored or set through setFloat stay unclamped
     * until that method runs.
     */
    @Order(idx = -1)
    public float alphaCutout = 0.05f;

    /**
     * When false, it also forces the hasNormal, hasRoughness and hasMetallic conditions off, even
     * if those maps are assigned.
     */
    @Order(idx = -3)
    public boolean receiveLight = true;

    /**
     * Tiling and offset vectors for each map. They are uploaded in bindDeffered and serialized
     * through UVs.saveData and restoreData rather than field by field.
     */
    @Order(idx = 99)
    public UVs uv = new UVs();

    /**
     * Every method here walks UVs.class.getDeclaredFields(), so a field name serves as both its
     * serialized key (type "Vector2") and its lookup name. Adding a field of another type would
     * break the Vector2 casts in saveData and findVector2.
     */
    @InternalDisplayableClass
    public static class UVs{
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        @Order(idx = 2)
        public JAVARuntime.Vector2 normalTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 3)
        public JAVARuntime.Vector2 normalOffset = new JAVARuntime.Vector2();

        @Order(idx = 4)
        public JAVARuntime.Vector2 roughnessTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 5)
        public JAVARuntime.Vector2 roughnessOffset = new JAVARuntime.Vector2();

        @Order(idx = 6)
        public JAVARuntime.Vector2 metallicTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 7)
        public JAVARuntime.Vector2 metallicOffset = new JAVARuntime.Vector2();

        @Order(idx = 8)
        public JAVARuntime.Vector2 aoTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 9)
        public JAVARuntime.Vector2 aoOffset = new JAVARuntime.Vector2();

        @Order(idx = 10)
        public JAVARuntime.Vector2 emissiveTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 11)
        public JAVARuntime.Vector2 emissiveOffset = new JAVARuntime.Vector2();

        @Order(idx = 12)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 13)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * shaderEntries is only searched so that existing entries are reused; entryList receives
         * the entries actually written. PBRBinder.saveData relies on that split because it
         * replaces its list only after this call returns.
         */
        public void saveData(List<SerializableShaderEntry> shaderEntries, List<SerializableShaderEntry> entryList){
            Field[] fields = UVs.class.getDeclaredFields();

            for(int i = 0; i < fields.length; i++){
                Field f = fields[i];
                // The entry is looked up or created before the null check, but it is added to
                // entryList only when the field holds a vector.
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(f.getName(), "Vector2", shaderEntries);

                try {
                    JAVARuntime.Vector2 toSave = (JAVARuntime.Vector2) f.get(this);

                    // A null vector is skipped, so it is not written, and on restore that field
                    // keeps whatever value it had.
                    if(toSave != null) {
                        SerializableShaderEntry.setData(entry, toSave.instance);
                        entryList.add(entry);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * Each field takes its value only when an entry with its name and type "Vector2" exists
         * and decodes to a non-null Vector2; otherwise the current value stays.
         */
        public void restoreData(List<SerializableShaderEntry> shaderEntries){
            Field[] fields = UVs.class.getDeclaredFields();

            for(int i = 0; i < fields.length; i++){
                Field f = fields[i];
                SerializableShaderEntry instance = SerializableShaderEntry.find(f.getName(), "Vector2", shaderEntries);

                if(instance != null){
                    Vector2 data = SerializableShaderEntry.vec2FromData(instance);
                    if(data != null){
                        try {
                            // Stores the runtime wrapper built from the decoded engine vector; it
                            // does not write into the existing object.
                            f.set(this, data.toJAVARuntime());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        /**
         * Matches field names case-insensitively, so "ALBEDOTILLING" returns albedoTilling's
         * engine vector. A name that matches no field, such as "albedoTiling", falls through to
         * EntryNotFoundException.
         */
        public Vector2 findVector2(String name){
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0; i < fields.length; i++){
                Field f = fields[i];
                if(f.getName().equalsIgnoreCase(name)){
                    try {
                        JAVARuntime.Vector2 toReturn = (JAVARuntime.Vector2) f.get(this);
                        // Returns the wrapped engine Vector2 held by the field, so changes made
                        // through the result show up in the field.
                        return toReturn.instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Also reached when reading the matched field fails, because the exception is only
            // printed and the loop continues.
            throw new EntryNotFoundException("Entry not found: " + name);
        }
        /**
         * Same case-insensitive field match as findVector2; the field is replaced with a new
         * runtime wrapper built from vector, and unknown names throw EntryNotFoundException.
         */
        public void setVector2(String name, Vector2 vector){
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0; i < fields.length; i++){
                Field f = fields[i];
                if(f.getName().equalsIgnoreCase(name)){
                    try {
                        f.set(this, vector.toJAVARuntime());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    //Attributes
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    /**
     * Like albedoAttribute above, each attribute wraps a shader uniform name. bindDeffered asks
     * present(shader) before each bind or upload, so a shader that lacks a uniform simply gets
     * nothing for it.
     */
    private final ShaderAttribute normalAttribute = new ShaderAttribute("normalMap");
    private final ShaderAttribute roughnessAttribute = new ShaderAttribute("roughnessMap");
    private final ShaderAttribute metallicAttribute = new ShaderAttribute("metallicMap");
    private final ShaderAttribute emissiveAttribute = new ShaderAttribute("emissiveMap");
    private final ShaderAttribute aoAttribute = new ShaderAttribute("aoMap");
    private final ShaderAttribute heightAttribute = new ShaderAttribute("heigthMap");

    /**
     * Receives the specular slider value, not a texture.
     */
    private final ShaderAttribute roughnessIntensityAttribute = new ShaderAttribute("roughnessIntensity");

    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");
    /**
     * Receives alphaCutout as last clamped by parallelPreRender.
     */
    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");

    /**
     * Each Tilling/Offset pair below is fed from the matching UVs field's x and y.
     */
    private final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling");
    private final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset");

    private final ShaderAttribute normalTillingAttribute = new ShaderAttribute("u_normalTilling");
    private final ShaderAttribute normalOffsetAttribute = new ShaderAttribute("u_normalOffset");

    private final ShaderAttribute roughnessTillingAttribute = new ShaderAttribute("u_roughnessTilling");
    private final ShaderAttribute roughnessOffsetAttribute = new ShaderAttribute("u_roughnessOffset");

    private final ShaderAttribute metallicTillingAttribute = new ShaderAttribute("u_metallicTilling");
    private final ShaderAttribute metallicOffsetAttribute = new ShaderAttribute("u_metallicOffset");

    private final ShaderAttribute aoTillingAttribute = new ShaderAttribute("u_aoTilling");
    private final ShaderAttribute aoOffsetAttribute = new ShaderAttribute("u_aoOffset");

    private final ShaderAttribute emissiveTillingAttribute = new ShaderAttribute("u_emissiveTilling");
    private final ShaderAttribute emissiveOffsetAttribute = new ShaderAttribute("u_emissiveOffset");

    private final ShaderAttribute heightTillingAttribute = new ShaderAttribute("u_heightTilling");
    private final ShaderAttribute heightOffsetAttribute = new ShaderAttribute("u_heightOffset");
    private final ShaderAttribute heightIntensityAttribute = new ShaderAttribute("u_heightIntensity");
    /**
     * Receives uvSize; the condition that picks world UVs comes separately from uvSource.
     */
    private final ShaderAttribute uvSizeAttribute = new ShaderAttribute("u_uvSize");

    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public void parallelPreRender(ParallelPreRenderArgument args) {
        // The base class runs first; every condition below is then set again on each call from the
        // current field values, so the results follow later edits.
        super.parallelPreRender(args);

        //Defined that this material have a albedo texture if is contains one
        args.deferredPass.setCondition(hasAlbedoCondition, albedo != null);

        //Get if the normal texture exists and the material allow the lighting calculation
        args.deferredPass.setCondition(hasNormalCondition, normal != null && receiveLight);

        //Get if the roughness texture exists and the material allow the lighting calculation
        args.deferredPass.setCondition(hasRoughnessCondition, roughness != null && receiveLight);

        //Get if the metallic texture exists and the material allow the lighting calculation
        args.deferredPass.setCondition(hasMetallicCondition, metallic != null && receiveLight);

        //Defines if this materail will tell the sahder to use the ambient occlusion map in the rendering pipeline
        args.deferredPass.setCondition(hasAOCondition, ao != null);

        //Defines if this materail will tell the sahder to use the emissive map in the rendering pipeline
        args.deferredPass.setCondition(hasEmissiveCondition, emissive != null);

        //If the alpha cutout is greather than 0
        args.deferredPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0f);

        //Set if the shader should calculate light in this material
        args.deferredPass.setCondition(receiveLightCondition, receiveLight);

        //Get if there's a height texture and the intensity are not 0
        args.deferredPass.setCondition(hasHeightCondition, height != null && heightIntensity != 0f);

        // Passed straight through without any other field taking part.
        args.deferredPass.setCondition(discardEdgesCondition, discardEdges);

        //Disables the transparency calculation on screen
        args.deferredPass.setCondition(disableTransparencyCondition, true);

        // True only for UV.World; Vertex leaves it false.
        args.deferredPass.setCondition(useWorldUVCondition, uvSource == UV.World);

        // Clamps after enableAlphaCutout was set from the raw value. For -0.2 the condition is
        // false and the field becomes 0; for 1.5 the condition is true and the field becomes 1.
        alphaCutout = Mathf.clamp(0, alphaCutout, 1);
    }

    @Override
    public int bindDeffered(Material material, Shader shader, int texture, ShaderAttributes attributes) {
        // texture carries the slot value through the chain: the base class and each bindTexture
        // call return the value handed to the next call, and the final one is returned to the
        // caller.
        texture = super.bindDeffered(material, shader, texture, attributes);

        //Apply albedo texture
        if(albedoAttribute.present(shader)){
            // For each sampler the shader declares, one texture is bound in every case: the
            // assigned map when Texture.isRenderable accepts it, otherwise a fallback.
            if(Texture.isRenderable(albedo)) {
                texture = SceneRenderer.bindTexture(texture, albedo.instance, albedoAttribute.get());
            } else {
                // Albedo and ao fall back to the white texture; normal, roughness, metallic,
                // emissive and height fall back to the black one.
                texture = SceneRenderer.bindTexture(texture, TextureManager.whiteTexture, albedoAttribute.get());
            }
        }

        //Apply normal texture
        if(normalAttribute.present(shader)){
            if(Texture.isRenderable(normal)) {
                texture = SceneRenderer.bindTexture(texture, normal.instance, normalAttribute.get());
            } else {
                texture = SceneRenderer.bindTexture(texture, TextureManager.blackTexture, normalAttribute.get());
            }
        }

        //Apply roughness texture
        if(roughnessAttribute.present(shader)){
            if(Texture.isRenderable(roughness)) {
                texture = SceneRenderer.bindTexture(texture, roughness.instance, roughnessAttribute.get());
            } else {
                texture = SceneRenderer.bindTexture(texture, TextureManager.blackTexture, roughnessAttribute.get());
            }
        }

        //Apply metallic texture
        if(metallicAttribute.present(shader)){
            if(Texture.isRenderable(metallic)) {

                // Both the per-camera and the overall statistics of the active renderer count a
                // metallic bind only when a renderable metallic map is used, not for the black
                // fallback.
                Engine.graphicsEngine.getActiveRenderer().perCameraStatistics.metallicCount++;
                Engine.graphicsEngine.getActiveRenderer().statistics.metallicCount++;

                texture = SceneRenderer.bindTexture(texture, metallic.instance, metallicAttribute.get());
            } else {
                texture = SceneRenderer.bindTexture(texture, TextureManager.blackTexture, metallicAttribute.get());
            }
        }

        //Apply emissive texture
        if(emissiveAttribute.present(shader)){
            if(Texture.isRenderable(emissive)) {
                texture = SceneRenderer.bindTexture(texture, emissive.instance, emissiveAttribute.get());
            } else {
                texture = SceneRenderer.bindTexture(texture, TextureManager.blackTexture, emissiveAttribute.get());
            }
        }

        //Apply ao texture
        if(aoAttribute.present(shader)){
            if(Texture.isRenderable(ao)) {
                texture = SceneRenderer.bindTexture(texture, ao.instance, aoAttribute.get());
            } else {
                texture = SceneRenderer.bindTexture(texture, TextureManager.whiteTexture, aoAttribute.get());
            }
        }

        //Apply height texture
        if(heightAttribute.present(shader)){
            if(Texture.isRenderable(height)) {
                texture = SceneRenderer.bindTexture(texture, height.instance, heightAttribute.get());
            } else {
                texture = SceneRenderer.bindTexture(texture, TextureManager.blackTexture, heightAttribute.get());
            }
        }

        //Apply height intensity
        if(this.heightIntensityAttribute.present(shader)){
            // Scales by 1/100 before upload; see the heightIntensity field for worked values.
            OGLES.glUniform1f(heightIntensityAttribute.get(), heightIntensity / 100f);
        }

        //Apply the diffuse color;
        if(diffuseAttribute.present(shader)){
            // Uses the float accessors of the Color wrapper, so components go out as floats rather
            // than 0..255 integers.
            OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }

        if(albedoTillingAttribute.present(shader)){
            // Reads x and y from each UVs field's engine instance, so a UVs field left null by
            // restoreData or clone would fail here.
            OGLES.glUniform2f(albedoTillingAttribute.get(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);
        }
        if(albedoOffsetAttribute.present(shader)){
            OGLES.glUniform2f(albedoOffsetAttribute.get(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);
        }

        if(normalTillingAttribute.present(shader)){
            OGLES.glUniform2f(normalTillingAttribute.get(), uv.normalTilling.instance.x, uv.normalTilling.instance.y);
        }
        if(normalOffsetAttribute.present(shader)){
            OGLES.glUniform2f(normalOffsetAttribute.get(), uv.normalOffset.instance.x, uv.normalOffset.instance.y);
        }

        if(roughnessTillingAttribute.present(shader)){
            OGLES.glUniform2f(roughnessTillingAttribute.get(), uv.roughnessTilling.instance.x, uv.roughnessTilling.instance.y);
        }
        if(roughnessOffsetAttribute.present(shader)){
            OGLES.glUniform2f(roughnessOffsetAttribute.get(), uv.roughnessOffset.instance.x, uv.roughnessOffset.instance.y);
        }

        if(metallicTillingAttribute.present(shader)){
            OGLES.glUniform2f(metallicTillingAttribute.get(), uv.metallicTilling.instance.x, uv.metallicTilling.instance.y);
        }
        if(metallicOffsetAttribute.present(shader)){
            OGLES.glUniform2f(metallicOffsetAttribute.get(), uv.metallicOffset.instance.x, uv.metallicOffset.instance.y);
        }

        if(aoTillingAttribute.present(shader)){
            OGLES.glUniform2f(aoTillingAttribute.get(), uv.aoTilling.instance.x, uv.aoTilling.instance.y);
        }
        if(aoOffsetAttribute.present(shader)){
            OGLES.glUniform2f(aoOffsetAttribute.get(), uv.aoOffset.instance.x, uv.aoOffset.instance.y);
        }

        if(emissiveTillingAttribute.present(shader)){
            OGLES.glUniform2f(emissiveTillingAttribute.get(), uv.emissiveTilling.instance.x, uv.emissiveTilling.instance.y);
        }
        if(emissiveOffsetAttribute.present(shader)){
            OGLES.glUniform2f(emissiveOffsetAttribute.get(), uv.emissiveOffset.instance.x, uv.emissiveOffset.instance.y);
        }

        if(heightTillingAttribute.present(shader)){
            OGLES.glUniform2f(heightTillingAttribute.get(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        }
        if(heightOffsetAttribute.present(shader)){
            OGLES.glUniform2f(heightOffsetAttribute.get(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);
        }

        if(alphaCutoutAttribute.present(shader)){
            // The shader sees the clamped value only once parallelPreRender has run since
            // alphaCutout was last changed.
            OGLES.glUniform1f(alphaCutoutAttribute.get(), alphaCutout);
        }

        if(roughnessIntensityAttribute.present(shader)){
            // The slider value is sent as the roughness intensity.
            OGLES.glUniform1f(roughnessIntensityAttribute.get(), specular.getValue());
        }

        if(uvSizeAttribute.present(shader)){
            OGLES.glUniform1f(uvSizeAttribute.get(), uvSize);
        }

        // The caller uses this value as the next free slot for any further bindings.
        return texture;
    }

    @Override
    public void saveData(List<SerializableShaderEntry> entryList) {
        // New list of the entries written in this call. Each one is taken from entryList by
        // findOrCreate, so existing entries with the same key and type are reused rather than
        // duplicated.
        List<SerializableShaderEntry> entries = new ArrayList<>();

        //Discard edges
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.discardEdges);
        }
        //Receive light
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.receiveLight);
        }
        //Alpha cutout
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.alphaCutout);
        }
        //specular
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("specular", "Float", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.specular.getValue());
        }
        //Diffuse
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.diffuse.instance);
        }
        //Albedo
        {
            // Texture maps are written even when the field is null; setData decides how a null
            // texture is stored.
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("albedo", "Texture", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.albedo);
        }
        //Normal
        {
            // Serialized keys for maps end in Map (normalMap, aoMap and so on), unlike the field
            // names that findTexture and setTexture match.
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("normalMap", "Texture", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.normal);
        }
        //Roughness
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.roughness);
        }
        //Ao
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("aoMap", "Texture", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.ao);
        }
        //Metallic
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("metallicMap", "Texture", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.metallic);
        }
        //Emissive
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("emissiveMap", "Texture", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.emissive);
        }
        //Height
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.height);
        }
        //Height intensity
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.heightIntensity);
        }
        //uv Source
        {
            // Stored as the enum constant name, which restoreData turns back into a UV with
            // valueOf.
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("uvSource", "String", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.uvSource.toString());
        }
        //uv Size
        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("uvSize", "Float", entryList);
            entries.add(entry);
            SerializableShaderEntry.setData(entry, this.uvSize);
        }

        // Must run before entryList is cleared, because the UVs code looks up existing Vector2
        // entries in entryList; its results are appended to entries.
        uv.saveData(entryList, entries);

        //Apply the new list
        entryList.clear();
        entryList.addAll(entries);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> entryList) {
        //Discard edges
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("discardEdges", "Boolean", entryList);
            if (entry != null) {
                this.discardEdges = SerializableShaderEntry.booleanFromData(entry);
            }
        }
        //Receive light
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("receiveLight", "Boolean", entryList);
            if (entry != null) {
                this.receiveLight = SerializableShaderEntry.booleanFromData(entry);
            }
        }
        //Alpha cutout
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("alphaCutout", "Float", entryList);
            if (entry != null) {
                // Not clamped here; parallelPreRender brings it back into 0..1.
                this.alphaCutout = SerializableShaderEntry.floatFromData(entry);
            }
        }
        //Specular
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("specular", "Float", entryList);
            if (entry != null) {
                // Goes through the slider's setValue instead of replacing the slider object.
                this.specular.setValue(SerializableShaderEntry.floatFromData(entry));
            }
        }
        //Diffuse
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("diffuse", "Color", entryList);
            if (entry != null) {
                ColorINT data = SerializableShaderEntry.colorFromData(entry);
                if (data != null) {
                    this.diffuse = data.toJAVARuntime();
                }
            } else {
                // When no diffuse entry exists, a Color entry under the key color is used instead.
                // The fallback is not tried when a diffuse entry exists but decodes to null.
                SerializableShaderEntry entryFuck = SerializableShaderEntry.find("color", "Color", entryList);
                if (entryFuck != null) {
                    ColorINT data = SerializableShaderEntry.colorFromData(entryFuck);
                    if (data != null) {
                        this.diffuse = data.toJAVARuntime();
                    }
                }
            }
        }
        //Albedo
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("albedo", "Texture", entryList);
            if (entry != null) {
                TextureInstance data = SerializableShaderEntry.textureFromData(entry);
                if (data != null) {
                    this.albedo = data.toJAVARuntime();
                }
            } else {
                // Likewise, albedo falls back to a Texture entry named texture only when no albedo
                // entry is present.
                SerializableShaderEntry entryFuck = SerializableShaderEntry.find("texture", "Texture", entryList);
                if (entryFuck != null) {
                    TextureInstance data = SerializableShaderEntry.textureFromData(entryFuck);
                    if (data != null) {
                        this.albedo = data.toJAVARuntime();
                    }
                }
            }
        }
        //Normal
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("normalMap", "Texture", entryList);
            if (entry != null) {
                TextureInstance data = SerializableShaderEntry.textureFromData(entry);
                if (data != null) {
                    this.normal = data.toJAVARuntime();
                }
            }
        }
        //Roughness
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("roughnessMap", "Texture", entryList);
            if (entry != null) {
                TextureInstance data = SerializableShaderEntry.textureFromData(entry);
                if (data != null) {
                    this.roughness = data.toJAVARuntime();
                }
            }
        }
        //Ao
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("aoMap", "Texture", entryList);
            if (entry != null) {
                TextureInstance data = SerializableShaderEntry.textureFromData(entry);
                if (data != null) {
                    this.ao = data.toJAVARuntime();
                }
            }
        }
        //Metallic
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("metallicMap", "Texture", entryList);
            if (entry != null) {
                TextureInstance data = SerializableShaderEntry.textureFromData(entry);
                if (data != null) {
                    this.metallic = data.toJAVARuntime();
                }
            }
        }
        //Emissive
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("emissiveMap", "Texture", entryList);
            if (entry != null) {
                TextureInstance data = SerializableShaderEntry.textureFromData(entry);
                if (data != null) {
                    this.emissive = data.toJAVARuntime();
                }
            }
        }
        //height
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("heightMap", "Texture", entryList);
            if (entry != null) {
                TextureInstance data = SerializableShaderEntry.textureFromData(entry);
                if (data != null) {
                    this.height = data.toJAVARuntime();
                }
            }
        }
        //Height intensity
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("heightIntensity", "Float", entryList);
            if (entry != null) {
                this.heightIntensity = SerializableShaderEntry.floatFromData(entry);
            }
        }
        //uv Source
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("uvSource", "String", entryList);
            if (entry != null) {
                // valueOf needs an exact constant name; any other stored text throws
                // IllegalArgumentException.
                this.uvSource = UV.valueOf(SerializableShaderEntry.stringFromData(entry));
            }
        }
        //uv Size
        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("uvSize", "Float", entryList);
            if (entry != null) {
                this.uvSize = SerializableShaderEntry.floatFromData(entry);
            }
        }

        // UV vectors are restored last, from the same list, by their UVs field names.
        uv.restoreData(entryList);
    }

    @Override
    public float findFloat(String name) {
        if(name.equalsIgnoreCase("alphaCutout")){
            return alphaCutout;
        }
        if(name.equalsIgnoreCase("heightIntensity")){
            return heightIntensity;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setFloat(String name, float value) {
        if(name.equalsIgnoreCase("alphaCutout")){
            alphaCutout = value;
            return;
        }
        if(name.equalsIgnoreCase("heightIntensity")){
            heightIntensity = value;
            return;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public ColorINT findColor(String name) {
        if(name.equalsIgnoreCase("diffuse")){
            return diffuse.instance;
        }
        if(name.equalsIgnoreCase("color")){
            return diffuse.instance;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setColor(String name, ColorINT value) {
        if(name.equalsIgnoreCase("diffuse")){
            diffuse = value.toJAVARuntime();
            return;
        }
        if(name.equalsIgnoreCase("color")){
            diffuse = value.toJAVARuntime();
            return;
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public Vector2 findVector2(String name) {
        return uv.findVector2(name);
    }

    @Override
    public void setVector2(String name, Vector2 value) {
        uv.setVector2(name, value);
    }

    /**
     * Filled with PBRBinder's declared fields on the first texture lookup and then shared by
     * findTexture, setTexture, findTextureFile and setTextureFile.
     */
    private Field[] fields = null;
    @Override
    public TextureInstance findTexture(String name) {
        // The name texture is an alias for albedo and is checked before any field search.
        if(name.equalsIgnoreCase("texture")){
            return albedo != null ? albedo.instance : null;
        }

        if(fields == null){
            fields = PBRBinder.class.getDeclaredFields();
        }
        for(int i = 0; i < fields.length; i++){
            Field f = fields[i];

            // Only Texture fields are considered, so names are field names such as normal or ao.
            // For example, findTexture("NORMAL") returns the normal map, while "normalMap" matches
            // nothing and throws.
            if(f.getType() == Texture.class) {
                if(f.getName().equalsIgnoreCase(name)){
                    try {
                        Texture t = (Texture) f.get(this);
                        // An unassigned map yields null rather than an exception; only an unknown
                        // name throws.
                        return t != null ? t.instance : null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setTexture(String name, TextureInstance value) {
        // A null value clears albedo; otherwise albedo gets a new wrapper built from value.
        if(name.equalsIgnoreCase("texture")){
            if(value != null) {
                albedo = value.toJAVARuntime();
            } else {
                albedo = null;
            }
            return;
        }

        if(fields == null){
            fields = PBRBinder.class.getDeclaredFields();
        }
        for(int i = 0; i < fields.length; i++){
            Field f = fields[i];

            if(f.getType() == Texture.class) {
                if(f.getName().equalsIgnoreCase(name)){
                    try {
                        if(value != null) {
                            f.set(this, value.toJAVARuntime());
                        } else {
                            // Passing null clears the named map the same way the alias does for
                            // albedo.
                            f.set(this, null);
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
        // Through the alias, an albedo that is not file-backed throws NotAFileTextureException and
        // a missing albedo returns null.
        if(name.equalsIgnoreCase("texture")){
            if(albedo != null){
                if(albedo.instance instanceof FileTexture){
                    return ((FileTexture)albedo.instance).getFile();
                } else {
                    throw new NotAFileTextureException("The texture on entry \"" + name + "\" is not from a file");
                }
            } else {
                return null;
            }
        }

        if(fields == null){
            fields = PBRBinder.class.getDeclaredFields();
        }
        for(int i = 0; i < fields.length; i++){
            Field f = fields[i];

            if(f.getType() == Texture.class) {
                if(f.getName().equalsIgnoreCase(name)){
                    try {
                        Texture t = (Texture) f.get(this);
                        // Through a field name, both a missing map and one that is not a
                        // FileTexture return null instead of throwing.
                        if(t != null && t.instance instanceof FileTexture) {
                            return ((FileTexture) t.instance).getFile();
                        } else {
                            return null;
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public void setTextureFile(String name, String value) {
        // The alias passes value straight to loadTexture without the null or empty check used for
        // named fields. A TextureException is printed and then rethrown to the caller.
        if(name.equalsIgnoreCase("texture")){
            try {
                albedo = TextureManager.loadTexture(value).toJAVARuntime();
                return;
            } catch (TextureException e) {
                e.printStackTrace();
                throw e;
            }
        }

        if(fields == null){
            fields = PBRBinder.class.getDeclaredFields();
        }
        for(int i = 0; i < fields.length; i++){
            Field f = fields[i];

            if(f.getType() == Texture.class) {
                if(f.getName().equalsIgnoreCase(name)){
                    try {
                        // A null or empty path clears the map; any other path is loaded through
                        // TextureManager.
                        if(value != null && !value.isEmpty()) {
                            f.set(this, TextureManager.loadTexture(value).toJAVARuntime());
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

        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public Class getInspectorClass() {
        // The inspector reflects over this class, which is why the public fields carry Order
        // annotations and UVs is marked displayable.
        return PBRBinder.class;
    }

    @Override
    public ShaderBinder clone() {
        // Textures are shared by reference with the source, while diffuse is copied with copy()
        // and the slider value is copied into the new binder's own slider.
        PBRBinder clone = new PBRBinder();
        clone.albedo = this.albedo;
        clone.diffuse = this.diffuse.copy();
        clone.normal = this.normal;
        clone.roughness = this.roughness;
        clone.metallic = this.metallic;
        clone.ao = this.ao;
        clone.emissive = this.emissive;
        clone.height = this.height;
        clone.alphaCutout = this.alphaCutout;
        clone.heightIntensity = this.heightIntensity;
        clone.discardEdges = this.discardEdges;
        clone.receiveLight = this.receiveLight;
        clone.specular.setValue(this.specular.getValue());
        clone.uvSource = this.uvSource;
        clone.uvSize = this.uvSize;
        List<SerializableShaderEntry> uvEntries = new ArrayList<>();
        // The empty lookup list means no existing entry can be found and reused, so uvEntries
        // collects freshly made entries for each non-null vector. Restoring them gives the clone
        // its own UV values instead of sharing this UVs object.
        this.uv.saveData(new ArrayList<SerializableShaderEntry>(), uvEntries);
        clone.uv.restoreData(uvEntries);
        return clone;
    }

}
