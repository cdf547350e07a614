/*
 * Deprecated V1 static-body record; upgrade returns a new Staticbody from its no-argument
 * constructor.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Staticbody;

import java.io.Serializable;

@Deprecated
public class V1LoaderStaticbody implements Serializable {

    @Expose
    public boolean movable=false;

    public V1LoaderStaticbody(){

    }

    public Staticbody upgrade(){
        return new Staticbody();
    }
}
