/*
 * Operations a panel controller offers its panels: dragging a panel, adding floating panels,
 * maximizing and minimizing a panel area, adding, removing and reordering panels, and building the
 * panels menu. DivisionArea calls isTouchInsideAnyFloatingPanel so that a touch over a floating
 * panel does not start a division drag.
 */
package com.valrerix.enginestable.Activities.Editor.Interface;

import android.graphics.Point;

import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.Panel;
import com.valrerix.enginestable.Activities.Editor.Interface.Panel.PanelArea;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;

import java.util.List;

public interface PanelsControllerListener {
    void startDragging(Panel draggingPanel);
    void addFloating(FloatingPanelArea floatingPanel);
    Point getDragPosition();
    Panel getDraggingPanel();
    void maximize(PanelArea panelArea);
    void minimize();
    boolean hasMaximizedPanel();
    boolean compareMaximizedPanel(PanelArea panelArea);
    void onPanelRemoved();
    void onPanelAdded();
    void removePanel(PanelArea panelArea);
    void reOrderViews();
    boolean isTouchInsideAnyFloatingPanel(Touch touch);
    List<MenuItem> listPanelsMenu(InflatePanelListener inflatePanelListener);
}
