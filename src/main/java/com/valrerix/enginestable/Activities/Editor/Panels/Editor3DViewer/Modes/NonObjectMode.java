/*
 * Supplies the toolbar contents for a 3D viewer mode that offers no object tools: its top bar
 * holds only a small gap and the shared cursor button, and its right bar a small gap and the
 * shared right-side button, while the left bar keeps the inherited contents.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes;

import android.app.Activity;

import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBElement;
import com.valrerix.enginestable.Activities.Editor.InterfaceComponents.TBSpace;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Modes.Utils.ViewUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Editor3DViewer.Panel3DView;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.util.List;

public class NonObjectMode extends ViewMode {

    @Override
    public String getTittle() {
        return "Object Mode";
    }

    @Override
    public void inflateTopBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView) {
        super.inflateTopBarElements(list, activity, panel3DView);

        // The gap is MICRO_SPACE_DP (2 dp) converted to pixels for the activity's display, so it
        // keeps the same physical size across screen densities.
        list.add(new TBSpace(Mathf.dpToPx(MICRO_SPACE_DP, activity)));

        ViewUtils.inflateCursorButton(list, activity, panel3DView);
    }

    @Override
    public void inflateLeftBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView) {
        super.inflateLeftBarElements(list, activity, panel3DView);
    }

    @Override
    public void inflateRightBarElements(List<TBElement> list, Activity activity, Panel3DView panel3DView) {
        super.inflateTopBarElements(list, activity, panel3DView);

        list.add(new TBSpace(Mathf.dpToPx(MICRO_SPACE_DP, activity)));

        ViewUtils.inflateRightSideButton(list, activity, panel3DView);
    }
}
