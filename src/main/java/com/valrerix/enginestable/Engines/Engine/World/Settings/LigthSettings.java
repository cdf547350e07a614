/*
 * Holds a world's lighting and post-processing configuration: clear and ambient colours,
 * tonemapping, fog, the specular model, SSAO, skybox and atmosphere, and SSR, with each tuned
 * value marked @Expose for Gson. Some getters repair or bound fields on read. The skybox file path
 * and a cached TextureInstance are kept in step, and build packaging can rewrite that path.
 * toJAVARuntime hands out one cached LightSettings wrapper built over this object.
 */
package com.valrerix.enginestable.Engines.Engine.World.Settings;

import JAVARuntime.LightSettings;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDicFile;
import com.valrerix.enginestable.Core.Components.PackageBuilder.BuilderUtils.BuildDictionary;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.FileTextureHandler;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class LigthSettings implements Serializable {

    public enum Tonemap{
        Disabled, Uncharted2, ACES
    }
    public enum FogType{
        LinearSimple, LinearSqrt
    }
    public enum SpecularShader{
        Disabled, BRDF, GGX, BRDF_GGX
    }
    public enum SkyboxType{
        Cubic, Panorama, Atmospheric
    }

    /**
     * Holds one label per SpecularShader constant, in declaration order, so an enum ordinal
     * indexes its matching label.
     */
    public static final List<String> specularTittles = Arrays.asList("Disabled - Fastest", "BRDF - Fast", "GGX - Median", "BRDF + GGX - Slow");
    LightSettings run;

    //clear y ambient
    @Expose
    public ColorINT clearColor = new ColorINT(148, 203, 255);
    @Expose
    public ColorINT ambientColor = new ColorINT(42, 38, 51);
    @Expose
    public ColorINT lightColor = new ColorINT(0, 0, 0);

    //hdr/exposure/colors
    @Expose
    public boolean highDefinitionRendering = false;
    @Expose
    public Tonemap tonemap = Tonemap.Uncharted2;
    @Expose
    public float gamma = 0.9f;
    @Expose
    public float exposure = 5;
    @Expose
    public float slope = 0.88f;
    @Expose
    public float toe = 0.55f;
    @Expose
    public float shoulder = 0.26f;
    @Expose
    public float blackClip = 0;
    @Expose
    public float whiteClip = 0.04f;

    //fog
    @Expose
    public InspectorEditor fogEditor = new InspectorEditor();
    @Expose
    public boolean enableFog = false;
    @Expose
    public ColorINT fogColor = new ColorINT(197, 209, 227);
    @Expose
    public float fogStart = 50, fogEnd = 100;
    @Expose
    public FogType fogType = FogType.LinearSimple;

    //Specular
    @Expose
    public SpecularShader specularShader = SpecularShader.BRDF;

    //SSAO
    @Expose
    public InspectorEditor ssaoEditor = new InspectorEditor();
    @Expose
    public boolean enableSSAO = false;
    @Expose
    public float ssaoStrength = 0.5f;
    @Expose
    public float ssaoArea = 4f;
    @Expose
    public float ssaoBase = 0.01f;
    @Expose
    public float ssaoFalloff = 0.001f;
    @Expose
    public float ssaoRadius = 0.075f;
    @Expose
    public float ssaoBlur = 1f;

    //Skybox
    @Expose
    public InspectorEditor skyboxEditor = new InspectorEditor();
    @Expose
    public String skyboxTexture = "Files/Textures/Skybox.png";
    @Expose
    public ColorINT skyboxColor = new ColorINT();
    @Expose
    public SkyboxType skyboxType = SkyboxType.Atmospheric;
    @Expose
    public float skyboxRotationY = 0;
    @Expose
    public float skyboxRotationX = 0;
    @Expose
    public float skyboxRotationZ = 0;
    @Expose
    public boolean enableCumulusClouds = false;
    @Expose
    public boolean enableCirrusClouds = false;
    @Expose
    public ColorINT rayLeigh = new ColorINT(51, 102, 255);
    @Expose
    public float wetness = 0;
    @Expose
    public float atmosphereDensity = 0.07f;
    @Expose
    public float atmosphereDensityFalloff = 0.3f;
    @Expose
    public float atmosphereExtent = 80;
    @Expose
    public float skyboxSimulationSpeed = 2;
    @Expose
    public boolean enableSkyLight = false;
    @Expose
    public float skyLightIntensity = 0.4f;
    @Expose
    public float skyboxResolution = 0.4f;

    //SSR
    @Expose
    public InspectorEditor ssrEditor = new InspectorEditor();
    @Expose
    public boolean enableSSR = false;
    @Expose
    public boolean ssrIsBinarySearchEnabled = false;
    @Expose
    public boolean ssrIsAdaptiveStepEnabled = true;
    @Expose
    public boolean ssrIsExponentialStepEnabled = true;
    @Expose
    public boolean ssrIsSamplingEnabled = false;
    @Expose
    public float ssrRayStep = 0.2f;
    @Expose
    public int ssrIterationCount = 100;
    @Expose
    public float ssrDistanceBias = 0.05f;
    @Expose
    public int ssrSampleCount = 4;
    @Expose
    public float ssrSamplingCoefficient = 0.1f;

    private TextureInstance skyboxTextureInstance;
    public LigthSettings(){};
    /**
     * Sets the clear, ambient, skybox and fog values; every other field keeps its declared
     * default, such as Uncharted2 tonemapping and SSAO off.
     */
    public LigthSettings(ColorINT clearColor, ColorINT ambientColor, String skyboxTexture, boolean enableFog, ColorINT fogColor,
                         float fogStart, float fogEnd, FogType fogType){
        this.clearColor = clearColor;
        this.ambientColor = ambientColor;
        this.skyboxTexture = skyboxTexture;
        this.enableFog = enableFog;
        this.fogColor = fogColor;
        this.fogStart = fogStart;
        this.fogEnd = fogEnd;
        this.fogType = fogType;
    }
    public ColorINT getClearColor(){
        return (clearColor);
    }
    public float getFogStart() {
        return fogStart;
    }
    /**
     * Passes fogStart to Mathf.clampMin ahead of fogEnd, the same argument order getGamma uses for
     * its 0.01 floor; only the returned value is affected, not the stored fogEnd.
     */
    public float getFogEnd() {
        return Mathf.clampMin(fogStart, fogEnd);
    }
    public FogType getFogType() {
        // A null fogType is replaced in the field itself, not just in the return value, so later
        // direct reads of the field also see LinearSimple.
        if(fogType == null){
            fogType = FogType.LinearSimple;
        }
        return fogType;
    }
    public ColorINT getAmbientColor() {
        return ambientColor;
    }
    public ColorINT getSkyboxColor() {
        // Uses the same lazy repair as getFogType: a null colour becomes a fresh default ColorINT
        // that is stored back into the field.
        if(skyboxColor == null){
            skyboxColor = new ColorINT();
        }
        return skyboxColor;
    }
    public void setFogStart(float fogStart) {
        this.fogStart = fogStart;
    }
    public void setFogEnd(float fogEnd) {
        this.fogEnd = fogEnd;
    }
    public void setFogType(FogType fogType) {
        this.fogType = fogType;
    }

    public float getExposure() {
        return exposure;
    }

    public float getGamma() {
        // Floors the returned gamma at 0.01 through Mathf.clampMin, while the field keeps whatever
        // was stored.
        return Mathf.clampMin(0.01f, gamma);
    }

    public float getSkyboxResolution() {
        // Bounds the returned value to the range 0.01 to 1, so the default of 0.4 passes through
        // unchanged.
        return Mathf.clamp(0.01f, skyboxResolution, 1);
    }

    public void unloadTexture(){
        // Drops only the cached instance and keeps skyboxTexture, so the next getTexture call
        // starts again from the path with a null instance.
        skyboxTextureInstance = null;
    }
    public TextureInstance getTexture() {
        // Each call passes the current path and cached instance to
        // FileTextureHandler.abstractUpdate and stores whatever it returns as the new cache.
        skyboxTextureInstance = FileTextureHandler.abstractUpdate(this.skyboxTexture, skyboxTextureInstance);
        return skyboxTextureInstance;
    }

    public void setSkyboxTextureInstance(TextureInstance skyboxTextureInstance) {
        this.skyboxTextureInstance = skyboxTextureInstance;

        // Keeps the path in step with the instance: only a FileTexture supplies a file path, and
        // any other instance, or null, clears skyboxTexture.
        if(skyboxTextureInstance instanceof FileTexture){
            skyboxTexture = ((FileTexture) skyboxTextureInstance).getFile();
        }else{
            skyboxTexture = null;
        }
    }

    public void reloadFilesPaths(BuildDictionary dictionary){
        // Null or empty paths are skipped, and a path with no match in the build dictionary is
        // left as it is; a matched path is logged and replaced by the file's new name.
        if(skyboxTexture != null && !skyboxTexture.isEmpty()){
            BuildDicFile file = dictionary.findFile(skyboxTexture);
            if(file != null){
                dictionary.log("REPLACING " + skyboxTexture + " TO " + file.getNewName());
                skyboxTexture = file.getNewName();
            }
        }
    }

    public LightSettings toJAVARuntime() {
        // Created once per settings object with this passed in, so every later call returns the
        // same wrapper.
        if(run == null)
            run = new LightSettings(this);
        return run;
    }
}
