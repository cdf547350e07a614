/*
 * A floating panel area that serves as a drop target. It inflates the drop layout with a
 * two-language label. On each UI update it runs the base update, then asks the controller to
 * remove it once no panel is being dragged.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Interface.Editor3DScreen;
import com.valrerix.enginestable.Activities.Editor.Interface.PanelsControllerListener;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

public class FloatingDropPanelLocation extends FloatingPanelArea {

    public FloatingDropPanelLocation(float fx, float fy, float fw, float fh) {
        super(fx, fy, fw, fh);
        this.fx = fx;
        this.fy = fy;
        this.fw = fw;
        this.fh = fh;
    }

    @Override
    public void updateFloatingUI(FrameLayout frameLayout, Activity activity, Context context, LayoutInflater layoutInflater, Editor3DScreen script, PanelsControllerListener controller) {
        // The base update runs before the drag check, so removal follows this pass's normal
        // update.
        super.updateFloatingUI(frameLayout, activity, context, layoutInflater, script, controller);
        // The drop location only exists while a panel is being dragged
        if (controller.getDraggingPanel() == null) {
            controller.removePanel(this);
        }
    }

    @Override
    public View inflate(FrameLayout frameLayout, Activity activity, Context context, LayoutInflater layoutInflater, Editor3DScreen screen) {

        View view = super.inflate(frameLayout, activity, context, layoutInflater, screen, R.layout.editor_floating_panel_drop, false);
        TextView txt = view.findViewById(R.id.dropText);
        // The label is set only when the inflated layout contains dropText; otherwise the view is
        // returned unlabelled.
        if (txt != null) {
            // The label text is given as an English and a Portuguese variant.
            txt.setText(new MLString("Split panel", "Repartir painel").toString());
        }
        return view;

    }
}
