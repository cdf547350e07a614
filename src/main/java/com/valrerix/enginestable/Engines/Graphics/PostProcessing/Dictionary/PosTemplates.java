/*
 * Builds the whole set of post-processing shader setups when a PosTemplates object is created,
 * through field initializers that run in declaration order. Each field calls a static build method
 * and keeps its own ShaderConstructor instance. The fields are public and not final, so any of
 * them can be replaced later.
 */
package com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary;

import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Assembly.Assembly;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Fill.Fill;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Light.Lightning;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.SSAO.SSAO;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.SSR.SSR;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Skybox.Atmos.AtmosCubemapSkybox;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.Skybox.Simple.SimpleCubemapSkybox;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.SkyboxFill.SkyboxFill;
import com.valrerix.enginestable.Engines.Graphics.PostProcessing.Dictionary.bufferClone.BufferClone;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class PosTemplates {

    /**
     * The six lighting variants share one builder and differ only in the fragment path suffix.
     */
    public ShaderConstructor noShadowsPointLightning = Lightning.build("NS_Point");
    public ShaderConstructor noShadowsSunLightning = Lightning.build("NS_Sun");
    public ShaderConstructor shadowsSunLightning = Lightning.build("S_Sun");
    public ShaderConstructor skyLightning = Lightning.build("S_SkyLight");
    public ShaderConstructor noShadowsSpotLightning = Lightning.build("NS_Spot");
    public ShaderConstructor shadowsSpotLightning = Lightning.build("S_Spot");

    public ShaderConstructor ssao = SSAO.build();

    public ShaderConstructor ssr = SSR.build();
    /**
     * ssr and ssrAssembly come from different builders with their own binders and paths.
     */
    public ShaderConstructor ssrAssembly = Assembly.buildSSRAssembly();

    public ShaderConstructor assembly = Assembly.build();

    public ShaderConstructor fill = Fill.build();

    public ShaderConstructor bufferClone = BufferClone.build();

    public ShaderConstructor simpleSkybox = SimpleCubemapSkybox.build();
    public ShaderConstructor atmosSkybox = AtmosCubemapSkybox.build();
    public ShaderConstructor skyboxFill = SkyboxFill.build();
    /**
     * liteSkybox calls the same builder as simpleSkybox, so it holds a separate instance with the
     * same settings, and changing one leaves the other as it was.
     */
    public ShaderConstructor liteSkybox = SimpleCubemapSkybox.build();
}
