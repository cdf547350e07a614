package com.valrerix.enginestable.Engines.SupremeUI.Utils;

import com.valrerix.enginestable.Engines.Engine.ComponentUtils.ObjectReference;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;

import java.io.Serializable;

/**
 * Object reference that also caches the SUIRect found on the referenced object.
 */
public class SUIObjectReference extends ObjectReference implements Serializable {
    private SUIRect rect;

    public SUIObjectReference() {
    }

    public SUIObjectReference(OHString guid) {
        super(guid);
    }

    public SUIObjectReference(OHString guid, GameObject object) {
        super(guid, object);
    }

    /**
     * Re-resolves the reference first, then reuses the cached rect only while it still belongs to
     * the current object. Otherwise it searches again, and the result is null if the object has no
     * SUIRect.
     */
    public SUIRect searchUIRect() {
        update();

        if(rect != null){
            // Drop the cached rect when the reference now points to another object
            if(rect.gameObject != getObject()){
                rect = null;
            }
        }

        if (rect == null && getObject() != null) {
            rect = (SUIRect) getObject().findComponent(Component.Type.SUIRect);
        }

        return rect;
    }

    /**
     * The referenced object's first component of that type, or null when there is no object.
     */
    public Component searchComp(Component.Type type) {
        update();
        GameObject object = getObject();
        return object != null ? object.findComponent(type) : null;
    }

    /**
     * The layout view id of the referenced object's SUIRect, or View.NO_ID (-1) when the object or
     * its rect is missing, so constraint anchors to it are skipped.
     */
    public int getViewID() {
        update();
        if (getObject() == null) return android.view.View.NO_ID;
        SUIRect found = searchUIRect();
        return found != null ? found.getViewID() : android.view.View.NO_ID;
    }

    /**
     * The copy carries only the guid, not the resolved object or the cached rect.
     */
    @Override
    public SUIObjectReference clone() {
        return new SUIObjectReference(guid);
    }
}
