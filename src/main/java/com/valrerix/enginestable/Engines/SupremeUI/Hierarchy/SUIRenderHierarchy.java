/*
 * Node of a render tree: it holds child nodes and UI elements in chunked lists, and has a parent
 * link that can be set.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Hierarchy;

import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIElement;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ChunkedArrayList;

import java.util.List;

public class SUIRenderHierarchy {
    public final List<SUIRenderHierarchy> childHierarchies = new ChunkedArrayList<>();
    public final List<SUIElement> elements = new ChunkedArrayList<>();
    public SUIRenderHierarchy parent = null;

    public void setParent(SUIRenderHierarchy parent) {
        this.parent = parent;
    }

    /**
     * Clears only this node, so the parent fields of former children still point here.
     */
    public void reset() {
        parent = null;
        childHierarchies.clear();
        elements.clear();
    }

}
