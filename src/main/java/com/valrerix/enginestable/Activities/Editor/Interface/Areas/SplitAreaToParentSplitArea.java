/*
 * Callbacks a SplitArea makes on its parent for toggling, close and split direction, panel changes
 * and swiping.
 */
package com.valrerix.enginestable.Activities.Editor.Interface.Areas;

public interface SplitAreaToParentSplitArea {
    void toggle();
    SplitArea.CloseDirection getCloseDirection();
    SplitArea.SplitDirection getSplitDirection();
    boolean isClosed();
    void onPanelChange();
    void swipe(SplitArea splitAreaToCollapse);
}
