/*
 * Checks whether one holder is attached, directly or through intermediate holders, to another by
 * following fixedTo links.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;

public class NS2EditorUtils {

    //determine if holder is subordinated to parent;
    public static boolean isHierarchyFixed(NS2AdapterHolder holder, NS2AdapterHolder parent) {

        if(holder == null) return false;
        if(holder.fixedTo() == null) return false;
        if(parent == null) return false;

        // The holder itself is never compared, only its ancestors; for example, with A fixed to B
        // and B fixed to C, asking about A and C returns true.
        while(true) {
            if((holder = holder.fixedTo()) == parent) {
                return true;
            }
            else {
                if(holder == null) {
                    return false;
                }
            }
        }

    }

}
