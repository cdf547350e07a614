/*
 * Base for UI components that caches the SUIRect on its own game object and refreshes the cache on
 * each parallelUpdate. A cached rect is dropped when its object is garbage or is not this
 * component's object, then looked up again.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;

/**Component extension para componentes que estão em UI. A UI utilizada atualmente eh SUI*/
public class SUIComponent extends Component {

    public SUIRect myRect;

    public SUIComponent(String name) {
        super(name);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean inEditor) {
        super.parallelUpdate(gameObject, inEditor);
        searchUIRect();
    }

    /**
     * Returns null when the game object has no SUIRect; callers must handle that.
     */
    public SUIRect searchUIRect(){

        //Check garbage
        if(myRect != null && ObjectUtils.isGarbage(myRect.gameObject)){
            myRect = null;
        }

        //Check same object
        if(myRect != null && myRect.gameObject != gameObject){
            myRect = null;
        }

        if(myRect == null){
            myRect = (SUIRect) gameObject.findComponent(Type.SUIRect);
        }

        return myRect;
    }
}
