/*
 * Placeholder panel shown as a drop target, titled from an English and a Portuguese "drop here"
 * string. Its top bar and side bar inflate dedicated drop layouts and add them to the given panel
 * area. Each returns the view it also keeps in its own field. Selecting or unselecting it does
 * nothing.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Panel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Interface.Editor3DScreen;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.SimpleTittlePanel;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

public class DropPanel extends Panel {


    public DropPanel() {
        // The first argument to SimpleTittlePanel is null; only the title text is given.
        super(new SimpleTittlePanel(null, new MLString("Drop here", "Solte aqui").toString()));
    }

    @Override
    public LinearLayout attachTopbar(LinearLayout panelArea, Activity activity, Context context, LayoutInflater inflater, Editor3DScreen editor3DScreen, PanelToPanelArea panelToPanelArea) {
        // Inflating with a null root drops the layout's own root parameters, so addView gives the
        // view the panel area's default ones.
        topView = (LinearLayout) inflater.inflate(R.layout.editor_panel_tittle_drop, null);
        panelArea.addView(topView);

        tittleTV = (TextView) topView.findViewById(R.id.tittle);
        // If the drop layout has no view with id tittle, the title is skipped instead of failing.
        if (tittleTV != null) {
            tittleTV.setText(getTittle());
        }

        return topView;
    }

    @Override
    public LinearLayout attachHorizontalBar(LinearLayout panelArea, Activity activity, Context context, LayoutInflater inflater, Editor3DScreen editor3DScreen, PanelToPanelArea panelToPanelArea, boolean isLeft) {
        // isLeft picks the left or right variant of the drop side bar; unlike the top bar, no
        // title text is set on it.
        horizontalView = (LinearLayout) inflater.inflate(
                isLeft ? R.layout.editor_panel_tittle_drop_horizontal_left : R.layout.editor_panel_tittle_drop_horizontal_right
                , null);


        panelArea.addView(horizontalView);
        return horizontalView;
    }

    /**
     * The drop target has no selection state, so both callbacks are empty.
     */
    @Override
    public void selected(LinearLayout panelArea, Activity activity, Context context, LayoutInflater inflater, Editor3DScreen editor3DScreen) {

    }

    @Override
    public void unselected(LinearLayout panelArea, Activity activity, Context context, LayoutInflater inflater, Editor3DScreen editor3DScreen) {

    }




}
