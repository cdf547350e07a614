/*
 * Deprecated V1 area-trigger record; upgrade always returns a new AreaTrigger from its no-argument
 * constructor.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.AreaTrigger;

import java.io.Serializable;

@Deprecated
public class V1LoaderAreaTrigger implements Serializable {

    @Expose
    public boolean movable = false;

    public V1LoaderAreaTrigger() {

    }

    public AreaTrigger upgrade(){
        return new AreaTrigger();
    }
}
