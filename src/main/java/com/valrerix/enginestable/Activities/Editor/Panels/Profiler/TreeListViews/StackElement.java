/*
 * Wraps a Stack as a tree-list element so a profiler tree row leads back to its Stack via
 * getStack.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Profiler.TreeListViews;

import com.valrerix.enginestable.Activities.Editor.Panels.Profiler.Stack;
import com.valrerix.enginestable.Activities.Editor.Utils.TreeList.TreeElement;
import com.valrerix.enginestable.Utils.FileExplorer.IconDrawers.HideIconDrawer;

public class StackElement extends TreeElement {

    public String text;
    private Stack stack;

    public StackElement(String text, Stack stack) {
        super(text, new HideIconDrawer());
        this.text = text;
        this.stack = stack;
    }

    @Override
    public String getDisplayName() {
        // Returns the mutable public field, so a later assignment to text renames the row.
        return text;
    }

    public Stack getStack() {
        return stack;
    }
}
