/*
 * Builds the shader description for the simple atlas material: its own deferred vertex and
 * fragment sources, the stock depth and shadow stages, and four deferred compile conditions, all
 * tied to an AtlasBinder.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Atlas;

import com.valrerix.enginestable.Engines.Graphics.RTCC.RTCCCondition;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

public class Atlas {
	public static ShaderConstructor simpleBuild() {
		ShaderConstructor s = new ShaderConstructor("MagicAtlas/Simple", new AtlasBinder());

		s.setDeferredVertex("Material/Atlas/SimpleVertex");
		s.setDeferredFragment("Material/Atlas/SimpleFragment");

		s.setPTDepthVertex();
		s.setPTDepthFragment();

		s.setBaseShadowsVertex();
		s.setBaseShadowsFragment();

		// These names must equal the keys AtlasBinder passes to setCondition.
		s.addDeferredCondition(new RTCCCondition("hasAlbedo"));
		s.addDeferredCondition(new RTCCCondition("enableAlphaCutout"));
		s.addDeferredCondition(new RTCCCondition("hasLight"));
		s.addDeferredCondition(new RTCCCondition("enableFog"));

		return s;
	}
}
