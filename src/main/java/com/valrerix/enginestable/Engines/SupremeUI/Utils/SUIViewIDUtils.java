/*
 * Finds the view ID for a game object by scanning its components in two passes. The first pass
 * looks for an ElementLayout and the second for an SUIRect. The first component that is
 * hierarchy-active wins, and 0 is returned when neither pass finds one.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Utils;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Implementations.ElementLayout;

public class SUIViewIDUtils {
    /**
     * The layout pass runs fully before the rect pass, so an active ElementLayout anywhere in the
     * list beats an active SUIRect earlier in it. With an inactive ElementLayout and an active
     * SUIRect, the SUIRect's ID is returned.
     */
    public static int determineViewID(GameObject gameObject) {

        for (int c = 0; c < gameObject.componentCount(); c++) {
            Component component = gameObject.componentAt(c);
            if (component instanceof ElementLayout) {
                ElementLayout layoutComponent = (ElementLayout) component;
                if (component.isHierarchyActive()) {
                    return layoutComponent.getViewID();
                }
            }
        }

        for (int c = 0; c < gameObject.componentCount(); c++) {
            Component component = gameObject.componentAt(c);
            if (component instanceof SUIRect) {
                SUIRect rectComponent = (SUIRect) component;
                if (component.isHierarchyActive()) {
                    return rectComponent.getViewID();
                }
            }
        }

        // Reached for an object with no components, or with only inactive or unrelated ones.
        return 0;
    }
}
