/*
 * Base class for editor axis tools that subclasses extend by overriding its hooks. The two update
 * hooks and onDetach do nothing here, and hideDefaultAxis and freezeCamera both return false, so a
 * subclass only overrides what it needs. The listener handed to the constructor is kept in a
 * public field.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.CustomAxis;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Editor3DGlobalConfigs;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EngineUpdateData;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Main.Core.Main;

public class CustomAxis {

    public AxisTopBarListener axisTopBarListener;

    public CustomAxis(AxisTopBarListener axisTopBarListener) {
        this.axisTopBarListener = axisTopBarListener;
    }

    public void engineUpdate(Context context) {

    }

    public void engineUpdateFromEditor3D(Panel3DView editor3DViewer, EngineUpdateData engineUpdateData) {

    }

    public void onDetach() {

    }

    /**
     * Passes null to Editor3DGlobalConfigs.setCustomAxis and changes nothing on this instance.
     */
    public void close() {
        Editor3DGlobalConfigs.setCustomAxis(null);
    }

    /**
     * The context comes from the static Main.pageToMainListener, so callers need not pass one in.
     */
    public Context getContext() {
        return Main.pageToMainListener.getContext();
    }

    public boolean hideDefaultAxis() {
        return false;
    }

    public boolean freezeCamera() {
        return false;
    }
}
