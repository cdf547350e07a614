/*
 * Declares one callback that receives the GameObject list, an Android Context, the SceneHierarchy
 * holder and the Panel3DView, giving an implementation everything it needs to set up a camera.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Utils;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.util.List;

public interface CustomConstructor {
    void createCamera(List<GameObject> gameObjectList, Context context, SceneHierarchy sceneHierarchy, Panel3DView panel3DView);
}
