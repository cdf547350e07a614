/*
 * Pairs a layout element object with the Android View that represents it.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts;

import android.view.View;

public class LayoutPack {
    public Object element;
    public View view;
}
