/*
 * Walks from a hierarchy node up through its parent links and collects the mask element of each
 * SUIMaskHierarchy it passes. It stops at a null parent, so the list holds the nearest mask first.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Utils;

import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIMaskElement;
import com.valrerix.enginestable.Engines.SupremeUI.Hierarchy.SUIMaskHierarchy;
import com.valrerix.enginestable.Engines.SupremeUI.Hierarchy.SUIRenderHierarchy;

import java.util.List;

public class SUIHierarchyUtils {
    public static void invertMasksSearch(SUIRenderHierarchy hierarchy, List<SUIMaskElement> masks) {
        //Stop when reach @NULL
        if (hierarchy == null) return;

        if (hierarchy instanceof SUIMaskHierarchy) {
            SUIMaskHierarchy maskHierarchy = (SUIMaskHierarchy) hierarchy;

            // Masks are appended while climbing, so masks.get(0) is the closest enclosing mask.
            masks.add(maskHierarchy.SUIMaskElement);
            invertMasksSearch(maskHierarchy.parent, masks);
        } else {
            //Check infinity looping
            if (hierarchy.parent == hierarchy) {
                throw new IllegalArgumentException("Parent pointer can't be == the same hierarchy object");
            }

            invertMasksSearch(hierarchy.parent, masks);
        }
    }
}
