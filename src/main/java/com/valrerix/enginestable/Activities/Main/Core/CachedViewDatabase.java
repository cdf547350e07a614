/*
 * Keeps views in a public HashMap keyed by name. Storing under an existing name replaces the old
 * view, and unknown names return null.
 */
package com.valrerix.enginestable.Activities.Main.Core;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CachedViewDatabase {

    public Map<String,View> viewsMap = new HashMap<>();

    public void storeView(String name, View view){
        viewsMap.put(name,view);
    }

    public View findView(String name){
        return viewsMap.get(name);
    }

}
