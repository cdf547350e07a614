/*
 * Contract for an element layout: flags that mark update and pre-update as run, checks for whether
 * each may run, a view id and the layout.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Implementations;

import com.valrerix.enginestable.Engines.SupremeUI.Layouts.SUILayout;

public interface ElementLayout {
    void setUpdateRunned();
    boolean allowUpdate();
    void setPreUpdateRunned();
    boolean allowPreUpdate();
    int getViewID();
    SUILayout getLayout();
}
