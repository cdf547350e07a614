/*
 * Contract with one method that takes an output list of holders, the last depth, a parent holder
 * and a Context.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces;

import android.content.Context;

import java.util.List;

public interface NS2NonParentalGenerator {
    void generateNonParental(List<NS2AdapterHolder> out, int lastDepth, NS2AdapterHolder parent, Context context);

}
