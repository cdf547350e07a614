/*
 * Render hierarchy node that also carries the mask element passed to its constructor, in a public
 * field that can be reassigned.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Hierarchy;

import com.valrerix.enginestable.Engines.SupremeUI.Element.SUIMaskElement;

public class SUIMaskHierarchy extends SUIRenderHierarchy {

    public SUIMaskElement SUIMaskElement;
    public SUIMaskHierarchy(SUIMaskElement SUIMaskElement) {
        this.SUIMaskElement = SUIMaskElement;
    }
}
