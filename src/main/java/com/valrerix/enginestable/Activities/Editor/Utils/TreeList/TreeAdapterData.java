/*
 * Per-element tree state: whether it is expanded, and its children, which may be null.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import java.util.List;

@SuppressWarnings("all")
public class TreeAdapterData {
    public boolean open;
    public List<TreeElement> children;
}
