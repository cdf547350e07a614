package com.valrerix.enginestable.Core.Components.Editor;

import com.valrerix.enginestable.Activities.Editor.Panels.AnimationTimeLine.AnimationTimeLine;

/**
 * Holds the two editor configs; destroy and project swaps are forwarded to both of them. A
 * project swap also forgets the animations edited in the last project.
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
        AnimationTimeLine.editedAnimations.clear();
    }
}
