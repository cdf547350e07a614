/*
 * Gives a tree element access to its adapter: it can redraw its own row, get the context and read
 * the current selection.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import android.content.Context;

@SuppressWarnings("all")
public interface AdapterToTreeElement {

    void refresh(int position);

    Context getContext();

    TreeElement getSelectedElement();

}
