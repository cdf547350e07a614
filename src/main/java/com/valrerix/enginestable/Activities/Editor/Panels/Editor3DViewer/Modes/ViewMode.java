/*
 * Base class for the 3D viewer's modes: a mode supplies its title, appends elements to the list
 * for each of the four bars, and has hooks for engine updates, being selected and being closed.
 * Every default here does nothing, except that mouse picking is enabled and no pick filter is
 * given.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes;

import android.app.Activity;

import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElement;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Axis.MousePicker.MousePicker;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.R;

import java.util.List;

public class ViewMode {

    public static final int BUTTONS_COLOR = R.color.editor3d_v2_semi_panel;
    public static final int PRESSED_BUTTONS_COLOR = R.color.editor3d_v2_panel_tittle;
    public static final int MICRO_SPACE_DP = 2;

    /**
     * Has no default: a subclass that does not override it throws a RuntimeException naming its
     * own class when asked for a title.
     */
    public String getTittle(){
        throw new RuntimeException("stub! at " + getClass().getName());
    }

    public boolean enableMousePicker(){
        return true;
    };

    public void inflateTopBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView){

    }

    public void inflateRightBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView){

    }

    public void inflateLeftBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView){

    }

    public void inflateBottomBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView){

    }

    public void engineUpdate(){

    }

    public MousePicker.FilterListener getMousePickFilter(){
        return null;
    }

    public void onSelected(Activity activity, Panel3DView panel3DView){

    }

    public void onClose(Activity activity, Panel3DView panel3DView){

    }
}
