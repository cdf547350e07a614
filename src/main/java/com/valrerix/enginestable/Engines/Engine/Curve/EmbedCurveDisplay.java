/*
 * Turns an EditGraphView into a non-editable preview of a Curve and keeps the two in step through
 * graph listener callbacks. Tapping the preview opens a floating curve editor, and when that
 * editor detaches the preview is redrawn from the curve. On a resize, the preview's points are
 * rebuilt from the curve, and point changes in the view are written back into it. The view's own
 * scaleX/scaleY, not the curve's internal scale, convert between view and unit coordinates.
 */
package com.valrerix.enginestable.Engines.Engine.Curve;

import android.graphics.PointF;
import android.view.View;

import com.valrerix.enginestable.Activities.Editor.Interface.FloatingPanel.FloatingPanelArea;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.OnDetachListener;
import com.valrerix.enginestable.Activities.Editor.Interface.Popups.PopupUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.ExtraPanels.CurveEditorPanel;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Curve.graphkit.EditGraphView;
import com.valrerix.enginestable.Engines.Engine.Curve.graphkit.GraphListener;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

public class EmbedCurveDisplay {

    /**
     * Shared by all displays and read in start(), so changing them affects only displays set up
     * afterwards.
     */
    public static ColorINT LINE_COLOR = new ColorINT("#10b178");
    public static ColorINT DOT_COLOR = new ColorINT("#10b178");
    public static ColorINT GRID_COLOR = new ColorINT(20, 20, 20);
    public static ColorINT BACKGROUND_COLOR = new ColorINT(0, 0, 0);
    public static ColorINT BORDER_COLOR = new ColorINT(30, 30, 30);

    private final Curve curve;
    private final EditGraphView curveView;
    private FloatingPanelArea floatingPanel;

    public EmbedCurveDisplay(Curve curve, EditGraphView curveView) {
        this.curve = curve;
        this.curveView = curveView;
        start();
    }

    private void start() {
        curveView.setLineThickness(4);
        // With zero touch tolerance and dot size and editing turned off, the view becomes a plain
        // line preview that only reacts to clicks.
        curveView.setTouchTolerance(0);
        curveView.setDotThickness(0);
        curveView.setInternalPadding(10);
        curveView.setEditable(false);
        curveView.setGridSpacing(25);

        curveView.setLineColor(LINE_COLOR.intColor);
        curveView.setDotColor(DOT_COLOR.intColor);
        curveView.setGridColor(GRID_COLOR.intColor);
        curveView.setBackColor(BACKGROUND_COLOR.intColor);
        curveView.setBorderColor(BORDER_COLOR.intColor);

        curveView.setListener(new GraphListener() {
            @Override
            public void onClickListener(View view) {
                // Only one editor panel is kept per display; any previous one is detached before a
                // new one opens.
                if (floatingPanel != null) {
                    floatingPanel.requestDetach();
                    floatingPanel = null;
                }

                final CurveEditorPanel panel = new CurveEditorPanel(curve);
                panel.setOnDetachListener(new OnDetachListener() {
                    @Override
                    public void onDetach() {
                        // After editing, the preview rebuilds its points from the curve; for
                        // example, curve x 0.25 on a view with scaleX 200 lands at 50.
                        if (curveView != null && curve != null) {
                            curveView.clearPoints();
                            for (int i = 0; i < curve.pointsCount(); i++) {
                                final Vector2 p = curve.pointAt(i);
                                curveView.addPoint(p.x * curveView.scaleX(), p.y * curveView.scaleY());
                            }
                            curveView.updatePath();
                            curveView.requestDraw();
                        }
                    }
                });

                floatingPanel = PopupUtils.inflateAnchoredFloatingPanel(view, panel, PopupUtils.AnchorSide.Left, 0.5f, 0.5f);
            }

            @Override
            public void onResized(float w, float h) {
                // Point positions depend on the view size, so they are recomputed from the curve
                // on every resize.
                curveView.clearPoints();
                for (int i = 0; i < curve.pointsCount(); i++) {
                    final Vector2 p = curve.pointAt(i);
                    curveView.addPoint(p.x * curveView.scaleX(), p.y * curveView.scaleY());
                }
                curveView.updatePath();
            }

            @Override
            public void onPointsChanged() {
                // Replaces the curve's points with the view's, clamped into 0..1 so
                // Curve.addPoint's range check passes; apply() then pins the ends and requires at
                // least four points.
                curve.clear();
                for (int i = 0; i < curveView.pointCount(); i++) {
                    final PointF p = curveView.pointAt(i);
                    float x = Mathf.clamp(0, p.x / curveView.scaleX(), 1);
                    float y = Mathf.clamp(0, p.y / curveView.scaleY(), 1);
                    curve.addPoint(x, y);
                }
                curve.apply();
            }
        });
    }

    public EditGraphView getView() {
        return curveView;
    }
}
