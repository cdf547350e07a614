/*
 * Hooks the selector list calls back into; Adapter uses filter to color titles, select on icon or
 * name taps and openClose on arrow or indent taps.
 */
package com.valrerix.enginestable.Utils.ObjectSelectorUtil;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface Callbacks {
    boolean filter(final GameObject object);
    void select(final GameObject object);
    void openClose(final GameObject object);
    void refreshObject(final GameObject object);
    void enableDisableObject(final GameObject object, boolean insideActiveParents);
    void destroy(int position);
}
