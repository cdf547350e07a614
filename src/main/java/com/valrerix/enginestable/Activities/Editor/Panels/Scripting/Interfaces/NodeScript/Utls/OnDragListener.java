/*
 * Dragger calls onStart on long press, then at drag end either onDragFinish with the matched
 * holder and its neighbours, or onDragFinishWithoutResult.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;

public interface OnDragListener {
    void onDragFinish(NS2AdapterHolder above, NS2AdapterHolder holder, NS2AdapterHolder below);
    void onDragFinishWithoutResult();
    void onStart();
}
