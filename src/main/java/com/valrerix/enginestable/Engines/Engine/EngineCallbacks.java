/*
 * Declares one callback that receives a World instance.
 */
package com.valrerix.enginestable.Engines.Engine;

import com.valrerix.enginestable.Engines.Engine.World.World;

public interface EngineCallbacks {
    void loadWord(World w);
}
