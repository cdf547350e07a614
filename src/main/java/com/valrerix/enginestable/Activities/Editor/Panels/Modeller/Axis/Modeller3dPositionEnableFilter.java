/*
 * Shows the modeller's position gizmo for an object only when the viewer's own axis gizmo is off,
 * the modeller is in position mode, and its axis display is switched on.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Axis;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Filters.EnableFilter;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.Modeller.Modeller3D;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class Modeller3dPositionEnableFilter extends EnableFilter {

    public Modeller3dPositionEnableFilter(Modeller3D modeller3D){
        this.modeller3D = modeller3D;
    }

    public Modeller3D modeller3D;

    @Override
    public boolean enable(GameObject gameObject, Panel3DView viewer) {
        // All three conditions must hold, so the two gizmos are never enabled together.
        return viewer.getAxis() == Panel3DView.AxisType.Disable && modeller3D.axisType == Modeller3D.AxisType.Position && modeller3D.showAxis;
    }
}
