/*
 * Callback run by RendererConfigs once shader precision is computed.
 */
package com.valrerix.enginestable.Engines.Engine.Renders;

public interface OnConfigsGetted
{
    public void onLoaded();
}
