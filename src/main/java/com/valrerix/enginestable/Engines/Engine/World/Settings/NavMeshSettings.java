/*
 * Inspector-displayable navigation mesh settings: an ordered list of NavAgent entries, followed by
 * a button that asks Engine.worldNavMesh to regenerate everything. When the button is clicked, any
 * exception has its stack trace printed instead of being propagated. toJAVARuntime lazily builds a
 * single WorldPathFinder over this object and reuses it.
 */
package com.valrerix.enginestable.Engines.Engine.World.Settings;

import JAVARuntime.InspectorMemory;
import JAVARuntime.Order;
import JAVARuntime.PropertiesButton;
import JAVARuntime.PropertiesButtonListener;
import JAVARuntime.WorldPathFinder;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.NavMesh.NavAgent;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

@InternalDisplayableClass
public class NavMeshSettings extends InspectorMemory implements Serializable {
    @Expose @Order(idx = 0)
    public List<NavAgent> agentList = new LinkedList<>();

    @Expose @Order(idx = 1)
    public PropertiesButton regenerateAll = new PropertiesButton(new PropertiesButtonListener() {
        @Override
        public void onClicked() {
            try {
                Engine.worldNavMesh.regenerateAll();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }, false);

    WorldPathFinder run;

    public WorldPathFinder toJAVARuntime() {
        if(run == null){
            run = new WorldPathFinder(this);
        }
        return run;
    }
}
