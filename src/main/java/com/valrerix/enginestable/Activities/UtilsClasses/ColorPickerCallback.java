/*
 * Single-method callback that receives a selected ColorINT value.
 */
package com.valrerix.enginestable.Activities.UtilsClasses;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;

public interface ColorPickerCallback {
    void onColorSelected(ColorINT color);
}
