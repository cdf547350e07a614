/*
 * Edits a Curve through an editable graph view, converting between the curve's 0..1 values and the
 * view's pixel coordinates by the view's scaleX and scaleY. When the view is resized, its points
 * are rebuilt from the curve. When the user changes the points, the curve is cleared, refilled
 * from the view and applied. The graph view exists only between onAttach and onDetach.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels;

import android.graphics.PointF;
import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Interface.Objects.EditorPanel;
import com.valrerix.enginestable.Engines.Engine.Curve.Curve;
import com.valrerix.enginestable.Engines.Engine.Curve.EmbedCurveDisplay;
import com.valrerix.enginestable.Engines.Engine.Curve.graphkit.EditGraphView;
import com.valrerix.enginestable.Engines.Engine.Curve.graphkit.GraphListener;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

/**
 * Floating editor of a Curve, opened from its inspector preview: the same graph, editable. Every
 * finished drag or deleted point writes the graph back into the curve (values kept in 0..1).
 */
public class CurveEditorPanel extends EditorPanel {

    /**
     * The curve being edited; it is shared with whoever opened the panel, so every write-back
     * changes that same object.
     */
    private final Curve curve;
    /**
     * Set in onAttach and cleared in onDetach; the listener reads it through this field, not
     * through a captured local.
     */
    private EditGraphView graphView;

    public CurveEditorPanel(Curve curve) {
        super(null, "Curve editor");
        this.curve = curve;
    }

    @Override
    public View onAttach() {
        LinearLayout layout = new LinearLayout(context);
        // The view fills the whole panel, so its size and its scale factors follow the panel's
        // size.
        graphView = new EditGraphView(context, null);
        layout.addView(graphView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        graphView.setLineThickness(6);
        graphView.setDotThickness(12);
        graphView.setInternalPadding(20);
        graphView.setEditable(true);
        graphView.setGridSpacing(50);
        // Colours come from EmbedCurveDisplay, so the editor looks the same as the inspector
        // preview it was opened from.
        graphView.setLineColor(EmbedCurveDisplay.LINE_COLOR.intColor);
        graphView.setDotColor(EmbedCurveDisplay.DOT_COLOR.intColor);
        graphView.setGridColor(EmbedCurveDisplay.GRID_COLOR.intColor);
        graphView.setBackColor(EmbedCurveDisplay.BACKGROUND_COLOR.intColor);
        graphView.setBorderColor(EmbedCurveDisplay.BORDER_COLOR.intColor);

        graphView.setListener(new GraphListener() {
            @Override
            public void onPointsChanged() {
                // The curve is rebuilt from scratch rather than patched, so deleted and reordered
                // points need no separate handling.
                curve.clear();
                for (int i = 0; i < graphView.pointCount(); i++) {
                    final PointF p = graphView.pointAt(i);
                    // Pixels become curve values by dividing by the scale, and are then clamped.
                    // For example, with scaleX 400, x 200 gives 0.5, and a point dragged to x 450
                    // gives 1.125, which is stored as 1.
                    curve.addPoint(Mathf.clamp(0, p.x / graphView.scaleX(), 1), Mathf.clamp(0, p.y / graphView.scaleY(), 1));
                }
                // apply runs once, after all points are added, not once per point.
                curve.apply();
            }

            @Override
            public void onClickListener(View view) {
            }

            @Override
            public void onResized(float w, float h) {
                // Clearing first keeps a second resize from duplicating points. The points are
                // then placed with the new scale: with a scale of 400 by 200, the curve point
                // (0.5, 0.25) lands at (200, 50).
                graphView.clearPoints();
                for (int i = 0; i < curve.pointsCount(); i++) {
                    final Vector2 p = curve.pointAt(i);
                    graphView.addPoint(p.x * graphView.scaleX(), p.y * graphView.scaleY());
                }
                // The path is redrawn once after all points are added.
                graphView.updatePath();
            }
        });
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The next onAttach builds a new view.
        graphView = null;
    }

    @Override
    public EditorPanel copy() {
        // The copy edits the same Curve instance, not a clone of it.
        return new CurveEditorPanel(curve);
    }
}
