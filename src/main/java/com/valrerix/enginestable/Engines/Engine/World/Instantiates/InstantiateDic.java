package com.valrerix.enginestable.Engines.Engine.World.Instantiates;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;

public class InstantiateDic {
    public GameObject gameObject, parent;
    public int index;
    public boolean useIndex;
    public InstantiateObj instantiateObj;

    public InstantiateDic(GameObject g, GameObject parent){
        gameObject = g;
        this.parent = parent;
        useIndex = false;
    }
    /**
     * Only this constructor sets useIndex, so index is meaningful only for entries built here.
     */
    public InstantiateDic(GameObject g, GameObject parent, int idx){
        gameObject = g;
        this.parent = parent;
        index = idx;
        useIndex = true;
    }
    /**
     * Entries built from an InstantiateObj leave gameObject and parent null and useIndex false.
     */
    public InstantiateDic(InstantiateObj instantiateObj){
        this.instantiateObj = instantiateObj;
    }

    /**
     * Releases everything this entry holds: the object is turned to garbage, the parent (already
     * in the world) is only detached, and all three references are nulled, so the entry cannot be
     * used afterwards.
     */
    public void turnGarbage(){
        if(gameObject != null){
            gameObject.turnGarbage();
        }
        gameObject = null;

        parent = null;
        instantiateObj = null;
    }
}
