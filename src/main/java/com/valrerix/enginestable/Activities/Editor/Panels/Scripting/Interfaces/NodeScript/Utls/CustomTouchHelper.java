/*
 * ItemTouchHelper whose callback allows dragging in all four directions and no swiping, bound to
 * the adapter from NodeScriptV2Editor.staticController. That controller must therefore be set
 * before this class is constructed.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;

public class CustomTouchHelper extends ItemTouchHelper {

    private RecyclerViewTouchHelperCallbacks callback;

    public CustomTouchHelper() {
        super(new RecyclerViewTouchHelperCallbacks(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                0, NodeScriptV2Editor.staticController.getAdapter()));
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        super.startDrag(viewHolder);
    }

}
