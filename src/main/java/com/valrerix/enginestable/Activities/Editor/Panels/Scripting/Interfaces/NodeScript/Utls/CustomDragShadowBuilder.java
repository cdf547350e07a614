/*
 * Drag shadow that paints the dragged view itself and keeps the canvas it was last given, so
 * redraw can paint the view onto that canvas again.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class CustomDragShadowBuilder extends View.DragShadowBuilder {
    private View itemView;
    private Canvas canvas;
    int width, height;

    public CustomDragShadowBuilder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
        super.onProvideShadowMetrics(shadowSize, touchPoint);
        // Read after super has set the shadow size and touch point from the view.
        width = itemView.getWidth();
        height = itemView.getHeight();
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        this.canvas = canvas;
        itemView.draw(canvas);
    }

    /**
     * Needs onDrawShadow to have run first, because until then the stored canvas is null.
     */
    public void redraw() {
        onDrawShadow(canvas);
    }
}
