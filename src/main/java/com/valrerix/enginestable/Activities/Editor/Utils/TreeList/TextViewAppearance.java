/*
 * Mutable holder for the text color a DrawInterface picks for a single row.
 */
package com.valrerix.enginestable.Activities.Editor.Utils.TreeList;

@SuppressWarnings("all")
public class TextViewAppearance {

    public int color;

}
