/*
 * Mutable settings for one light; reset nulls the three vectors and zeroes diameter and intensity
 * so the object can be reused.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class LightConfig {
    public Vector3 objPos;
    public Vector3 lightPos;
    public Vector3 lightDirection;
    public float diameter;
    public float intensity;

    public void reset(){
        objPos = null;
        lightPos = null;
        lightDirection = null;
        diameter = 0;
        intensity = 0;
    }

}
