/*
 * Single-method callback, onCreate, that receives a View, a Context and an InsEntry for the
 * implementer to work on.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks;

import android.content.Context;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;

public interface CustomViewCallbacks {
    void onCreate(View gameobject_component, Context context, InsEntry entry);
}
