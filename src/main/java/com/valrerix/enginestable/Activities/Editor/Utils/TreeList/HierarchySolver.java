/*
 * Recursive helpers that work on the flattened row list of a tree.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import java.util.List;

@SuppressWarnings("all")
public class HierarchySolver {

    /**
     * Removes every descendant, not just the direct children, so collapsing a node hides its whole
     * subtree. The element itself stays in the list.
     */
    public static void removeHierarchy(TreeElement element, List<TreeElement> elements) {
        if (element.adapterData.children != null && !element.adapterData.children.isEmpty()) {
            elements.removeAll(element.adapterData.children);

            for (TreeElement children : element.adapterData.children) {
                removeHierarchy(children, elements);
            }
        }
    }

    /**
     * Follows the last child down to the deepest last descendant, whatever each node's open flag
     * says, and returns that row's index. For A with children B and C, where C has child D, it
     * returns D's index. If that row is missing from the list, the result is -1.
     */
    public static int determineLastVisible(TreeElement element, List<TreeElement> elements) {
        if (element.adapterData.children != null && !element.adapterData.children.isEmpty()) {
            return determineLastVisible(element.adapterData.children.get(element.adapterData.children.size() - 1), elements);
        }

        return elements.indexOf(element);
    }

}
