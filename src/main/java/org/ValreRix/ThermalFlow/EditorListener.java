/*
 * Declares what the ThermalFlow editor offers its parts: the panel and camera, spawning and
 * destroying game objects, registering and removing flow components and connectable points,
 * looking points up, and reaching the theme, Android activity and context, script and language
 * provider.
 */
package org.ValreRix.ThermalFlow;

import android.app.Activity;
import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.FlowComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.ThermalFlowCamera;
import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.ThermalFlowEditor;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Language.LanguageProvider;
import org.ValreRix.ThermalFlow.Theme.ThermalFlowTheme;

public interface EditorListener {
    ThermalFlowEditor getPanel();

    ThermalFlowCamera getCamera();

    void spawn(GameObject gameObject);

    void destroy(GameObject gameObject);

    void addFlowComponent(FlowComponent flowComponent);

    void removeFlowComponent(FlowComponent flowComponent);

    void addConnectablePoint(ConnectablePoint connectablePoint);

    void removeConnectablePoint(ConnectablePoint connectablePoint);

    /**
     * Looks a point up by path; the overload below searches by position within a radius, and what
     * either returns without a match is left to the implementation.
     */
    ConnectablePoint findConnectablePoint(OHString path);

    ConnectablePoint findConnectablePoint(float x, float y, float radius);

    ThermalFlowTheme getTheme();

    Activity getActivity();

    Context getContext();

    ThermalFlowScript getScript();

    LanguageProvider getProvider();
}
