/*
 * Callbacks EditGraphView raises after a point edit, a tap, or a resize.
 */
package com.valrerix.enginestable.Engines.Engine.Curve.graphkit;

import android.view.View;

public interface GraphListener {
    void onPointsChanged();

    void onClickListener(View view);

    void onResized(float w, float h);
}
