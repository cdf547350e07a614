package com.valrerix.enginestable.Core.Components.Editor;

/**
 * Holds the two editor configs; destroy and project swaps are forwarded to both of them.
 */
public class Editor {
    public final WorldViewConfig worldViewConfig = new WorldViewConfig();
    public final InspectorConfig inspectorConfig = new InspectorConfig();

    public void destroy(){
        worldViewConfig.destroy();
        inspectorConfig.destroy();
    }

    public void onSwapProject(){
        worldViewConfig.onSwapProject();
        inspectorConfig.onSwapProject();
    }
}
