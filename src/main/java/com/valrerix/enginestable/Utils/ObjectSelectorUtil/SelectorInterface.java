/*
 * Single-method callback that receives the GameObject a selection produces.
 */
package com.valrerix.enginestable.Utils.ObjectSelectorUtil;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public interface SelectorInterface {
    void select(GameObject object);
}
