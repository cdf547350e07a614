/*
 * Callback taking a Context to set blending; ShaderRequests holds one.
 */
package com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2;

import android.content.Context;

public interface ChangeBlend
{
    public void SetBlendMode(Context context);
}
