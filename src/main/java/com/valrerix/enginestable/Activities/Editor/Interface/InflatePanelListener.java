/*
 * Callback that receives a newly built Panel, such as one chosen from the panels menu.
 */
package com.valrerix.enginestable.Activities.Editor.Interface;

import com.valrerix.enginestable.Activities.Editor.Interface.Panel.Panel;

public interface InflatePanelListener {
    void inflatePanel(Panel panel);
}
