/*
 * Builds an inspector entry that inflates the curve layout and, once its view exists, labels it
 * with the given title and binds the stored curve to the layout's graph view as a read-only
 * preview.
 */
package com.valrerix.enginestable.Engines.Engine.Curve;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.CustomViewCallbacks;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.Curve.graphkit.EditGraphView;
import com.valrerix.enginestable.R;

public class CurveInspector {

    public static InsEntry inflate(String tittle, Curve curve, Context context) {

        return new InsEntry(new CustomViewCallbacks() {

            @Override
            public void onCreate(View layout, Context context, InsEntry entry) {
                // The curve is read back from the entry rather than captured, so it is the object
                // the entry was created with.
                Curve slCurve = (Curve) entry.object;
                EditGraphView curveView = layout.findViewById(R.id.curveView);

                ((TextView) layout.findViewById(R.id.tittle)).setText(tittle);

                new EmbedCurveDisplay(slCurve, curveView);
            }

        }, R.layout.inspector_component_slcurve, curve);

    }
}
