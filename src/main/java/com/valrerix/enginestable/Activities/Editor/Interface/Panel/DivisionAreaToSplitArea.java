/*
 * Contract a split area's divider relies on: close a panel area, set or read the division
 * percentage, and report pixel size and controller listener.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Panel;

import android.content.Context;

import com.valrerix.enginestable.Activities.Editor.Interface.PanelsControllerListener;

public interface DivisionAreaToSplitArea {

    void setClosing(PanelArea panelArea);

    void setDivisionPercentage(float percentage, Context context);

    float getDivisionPercentage();

    PanelsControllerListener getPanelsControllerListener();

    int getSplitAreaSizeWidthInPixels();

    int getSplitAreaSizeHeightInPixels();

}
