/*
 * Contract a panel area offers its split area: report panel changes, read or toggle closing, and
 * give its own and parent directions.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Panel;

import com.valrerix.enginestable.Activities.Editor.Interface.Areas.SplitArea;

public interface PanelAreaToSplitArea {

    void panelChange();
    boolean isClosed();
    void toggle();

    SplitArea.SplitDirection getSplitDirection();
    SplitArea.SplitDirection getParentSplitDirection();
    SplitArea.CloseDirection getCloseDirection();
    SplitArea.CloseDirection getParentCloseDirection();

}
