/*
 * Component predicate with a display title, stored by ObjectSelector as its active search.
 */
package com.valrerix.enginestable.Utils.ObjectSelectorUtil;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;

public interface ComponentSearch {
    boolean match(final Component component);
    String getTittle();
}
