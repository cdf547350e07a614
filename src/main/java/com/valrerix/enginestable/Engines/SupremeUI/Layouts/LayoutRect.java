/*
 * Views that measure a child's bounds into a Rect and expose their SUIRect and SUILayout.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts;

import android.graphics.Rect;
import android.view.View;

import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;

public interface LayoutRect {
    void measureChild(View view,Rect finalRect);
    SUIRect getRect();
    SUILayout getLayout();
}
