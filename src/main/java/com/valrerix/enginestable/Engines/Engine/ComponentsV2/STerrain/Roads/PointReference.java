/*
 * Pairs a game object with its RoadPoint component and three indices that start at -1; reset swaps
 * in a new pair and clears the indices, so one instance can be reused.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Roads;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class PointReference {

    @Expose
    public GameObject gameObject;
    @Expose
    public RoadPoint component;

    public int reverseIndex = -1;
    public int pointIndex = -1;
    public int forwardIndex = -1;

    public PointReference(GameObject gameObject){
        this.gameObject = gameObject;
    }

    public PointReference(GameObject gameObject, RoadPoint component){
        this.gameObject = gameObject;
        this.component = component;
    }

    public void reset(GameObject gameObject, RoadPoint component){
        this.gameObject = gameObject;
        this.component = component;

        this.reverseIndex = -1;
        this.pointIndex = -1;
        this.forwardIndex = -1;
    }
}
