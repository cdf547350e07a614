/*
 * Fills the shared appearance object with the text color the adapter then applies to one element's
 * row.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

import android.content.Context;

@SuppressWarnings("all")
public interface DrawInterface {

    void determineAppearance(TreeElement element, Context context, TextViewAppearance textViewAppearance);

}
