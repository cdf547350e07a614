/*
 * Decides whether the UV mapper's position gizmo may be shown. It allows this only when the 3D
 * panel's own axis gizmo is disabled, the mapper is in position mode, and the mapper's axis
 * display is switched on.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.UVMapper.Axis;

import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.Filters.EnableFilter;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Activities.Editor.Panels.UVMapper.UVMapper;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class UVMapper3dPositionEnableFilter extends EnableFilter {
    public UVMapper uvMapper;

    public UVMapper3dPositionEnableFilter(UVMapper uvMapper) {
        this.uvMapper = uvMapper;
    }

    @Override
    public boolean enable(GameObject axisMesh, Panel3DView panel3DView) {
        // The panel's own gizmo takes precedence, so any active panel axis hides this one.
        if (panel3DView.getAxis() != Panel3DView.AxisType.Disable) {
            return false;
        }
        if(uvMapper.axisType != UVMapper.AxisType.Position)return false;
        return uvMapper.showAxis;
    }
}
