/*
 * Single-method callback that returns a yes or no verdict for a ShaderBinder.
 */
package com.valrerix.enginestable.Engines.Graphics.Renderers.Lite;

import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;

public interface DrawListener {
    boolean filterMaterial(ShaderBinder shaderBinder);
}
